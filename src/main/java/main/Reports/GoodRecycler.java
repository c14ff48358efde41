/*
 * Builds a report from DataCentre.repGoodRecycleData() in two forms: a one-page PDF made with
 * iText, and a filled copy of an .xls template made with Apache POI. Both forms use the same
 * eight-column layout: a running number, three text fields, and four money columns that are added
 * up into a totals row. ReportShow and setDateExcel each store the given Context first, because
 * titlePage and colNames read that field. colCount, posSumm, the hand-sized width array and the
 * GoodRecyclerColTitle string array must change together whenever a column is added or removed.
 */
package main.Reports;

import android.content.Context;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import main.DataCentre;
import main.Library.AppConstants;
import main.R;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * context, FileName, PageWidth, the fonts, borders, cSymbol and the helpers CellSetParam,
 * setNextLine and copyRow are not declared in this class, so they come from BaseReportData or its
 * ancestors.
 */
public class GoodRecycler extends BaseReportData {

    /**
     * Sets the PdfPTable column count, the size of the totals array and the range of the
     * totals-row loops; the width array below has a fixed length of 8, so it must be changed along
     * with this value.
     */
    private Integer colCount = 8; // количество колонок
    /**
     * Entries are 1-based column positions. Position p adds rowData.get(p-2) into ColSumm[p-1];
     * the offset of 2 comes from the 1-based count plus the leading row-number column. For
     * example, 5 totals rowData.get(3) into table column 4, and the last entry, 8, totals
     * rowData.get(6) into column 7.
     */
    private Integer posSumm[] = {5, 6, 7, colCount}; // позиции для расчёта итогов

    /**
     * Fills the header format string with the begin and end dates, both formatted by
     * AppConstants.frmDate. context must already be assigned before this runs.
     */
    private String titlePage() {
        return String.format(context.getString(R.string.GoodRecyclerRepHeader),
                AppConstants.frmDate.format(DataCentre.mDateBegin),
                AppConstants.frmDate.format(DataCentre.mDateEnd)
        );
    }

    /**
     * Supplies the titles for the Excel header row. The array should hold colCount entries, one
     * for each template cell in that row.
     */
    private String[] colNames() {
        return context.getResources().getStringArray(R.array.GoodRecyclerColTitle);
    }

    /**
     * Lays the report out as PdfPTables, sizes a single page to fit their combined height and
     * writes the PDF to FileNameA. It returns the file name on success. On any exception it shows
     * a Toast and returns "", so callers must check for an empty result.
     */
    @Override
    public String ReportShow(final Context contextA, String FileNameA) {
        context = contextA;
        FileName = FileNameA;
        SetFont();

        Document document = new Document();

        try {

            // colWidth is PageWidth / 16. The widths below add up to 2/3 + 7.3 + 1 + 1 + 4 × 1.5 ≈
            // 15.97 colWidth; for example, PageWidth 480 gives colWidth 30 and about 479 points in
            // total.
            Float colWidth = PageWidth / colCount / 2.0F; // PageWidth / 16;

            // ширины колонок
            float[] columnWidths = new float[8];
            // setTotalWidth(float[]) takes one width per column, so this array's length has to
            // equal colCount.
            columnWidths[0] = colWidth / 3 * 2;
            columnWidths[1] = (float) (colWidth * 7.3);
            columnWidths[2] = colWidth;
            columnWidths[3] = colWidth;
            columnWidths[4] = (float) (colWidth * 1.5);
            columnWidths[5] = (float) (colWidth * 1.5);
            columnWidths[6] = (float) (colWidth * 1.5);
            columnWidths[7] = (float) (colWidth * 1.5);


            // Таблица по заголовку отчёта
            PdfPTable tab1 = new PdfPTable(1);
            tab1.setHorizontalAlignment(Element.ALIGN_LEFT);
            tab1.setTotalWidth(new float[]{PageWidth});
            // With locked widths, iText uses the absolute widths given here instead of a page
            // percentage, and that lets getTotalHeight be computed before the document is opened.
            tab1.setLockedWidth(true);

            tab1.addCell(CellSetParam(titlePage(), russianTitle, BorderNoFrame, 1, Element.ALIGN_CENTER));
            tab1.addCell(CellSetParam("", russianTitle, BorderNoFrame, 1, Element.ALIGN_CENTER)); // Пустая строка

            setNextLine();

            // Таблица заголовка таблицы данных
            PdfPTable tab2a = new PdfPTable(colCount);
            tab2a.setHorizontalAlignment(Element.ALIGN_LEFT);
            tab2a.setTotalWidth(columnWidths);
            tab2a.setLockedWidth(true);

            // Each title becomes one header cell; an array of exactly colCount titles fills
            // exactly one header row.
            String[] colTitle = context.getResources().getStringArray(R.array.GoodRecyclerColTitle);

            for (String ColTitle : colTitle) {
                tab2a.addCell(CellSetParam(ColTitle, russianBody, BorderFrame, 1, Element.ALIGN_CENTER));
            }

            setNextLine();

            // таблица данных
            PdfPTable tab2 = new PdfPTable(colCount);
            tab2.setHorizontalAlignment(Element.ALIGN_LEFT);
            tab2.setTotalWidth(columnWidths);
            tab2.setLockedWidth(true);

            // Массив итогов
            Double[] ColSumm = new Double[colCount];
            // A new Double[] holds nulls, so each total is set to 0.0 first; otherwise the +=
            // below would throw when it unboxes a null.
            for (int j = 0; j < colCount; j++) {
                ColSumm[j] = 0.0;
            }

            // Выборка данных по отчёту
            int i = 1;
            // Each rowData needs at least seven elements. Elements 0–2 are printed with toString,
            // and elements 3–6 are formatted with AppConstants.frmDecimal and followed by cSymbol.
            // Because i starts at 1, the first row is numbered "1.".
            for (final List<Object> rowData : DataCentre.repGoodRecycleData()) {
                tab2.addCell(CellSetParam(i + "." , russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));
                tab2.addCell(CellSetParam(rowData.get(0).toString(), russianBody, BorderFrame, 1, Element.ALIGN_LEFT));
                tab2.addCell(CellSetParam(rowData.get(1).toString(), russianBody, BorderFrame, 1, Element.ALIGN_CENTER));
                tab2.addCell(CellSetParam(rowData.get(2).toString(), russianBody, BorderFrame, 1, Element.ALIGN_CENTER));
                tab2.addCell(CellSetParam(AppConstants.frmDecimal.format(rowData.get(3)) + cSymbol, russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));
                tab2.addCell(CellSetParam(AppConstants.frmDecimal.format(rowData.get(4)) + cSymbol, russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));
                tab2.addCell(CellSetParam(AppConstants.frmDecimal.format(rowData.get(5)) + cSymbol, russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));
                tab2.addCell(CellSetParam(AppConstants.frmDecimal.format(rowData.get(6)) + cSymbol, russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));
                i++;

                setNextLine();

                // Casting an Object to double unboxes a Double, so a money value of any other
                // type, such as Integer, throws ClassCastException; the catch below turns that
                // into a Toast and an empty result.
                for (Integer j : posSumm) {
                    ColSumm[j-1] = ColSumm[j-1] + (double)rowData.get(j-2);
                }
            }

            // Добавление итогов в таблицу
            PdfPTable tab3 = new PdfPTable(colCount);
            tab3.setHorizontalAlignment(Element.ALIGN_LEFT);
            tab3.setTotalWidth(columnWidths);
            tab3.setLockedWidth(true);
            // Fills one full row of colCount cells. Cell 0 is blank, cell 1 holds the TotalsName
            // text, and any later cell j shows ColSumm[j] when some posSumm entry equals j+1,
            // otherwise it stays blank. For example, j=4 matches 5 and shows the sum of
            // rowData.get(3), while j=2 and j=3 match nothing. These cells are appended to tab2
            // right after its data rows.
            for (Integer j = 0; j < colCount; j++) {
                if (j == 0) {
                    tab2.addCell(CellSetParam("", russianTitle, BorderNoFrame, 1, Element.ALIGN_LEFT));
                } else if (j == 1) {
                    tab2.addCell(CellSetParam(context.getString(R.string.TotalsName), russianTitle, BorderNoFrame, 1, Element.ALIGN_LEFT));
                } else {
                    Boolean isSumm = false;
                    for (Integer k : posSumm) {
                        if ((k-1) == j) {
                            tab2.addCell(CellSetParam(AppConstants.frmDecimal.format(ColSumm[k-1]) + cSymbol, russianBody, BorderNoFrame, 1, Element.ALIGN_RIGHT));
                            isSumm = true;
                            break;
                        }
                    }
                    if (!isSumm) {
                        tab2.addCell(CellSetParam("", russianTitle, BorderNoFrame, 1, Element.ALIGN_LEFT));
                    }
                }
            }

            setNextLine(); // the totals row ends its text line too
            // The writer has to be bound before document.open(). Creating the stream here creates
            // or truncates the file at FileNameA, even if a later step fails.
            PdfWriter.getInstance(document, new FileOutputStream(FileNameA));

            //устанавливаем поля
            document.setMargins(russianBig.getSize(), russianBig.getSize(), russianBig.getSize(), russianBig.getSize());

            // Margins equal russianBig's point size on every side. The page is PageWidth plus the
            // left and right margins wide, and the table heights plus the top and bottom margins
            // tall, so the whole report fits on one page. setPageSize must run before open() to
            // apply to that first page.
            document.setPageSize(new Rectangle(
                    document.leftMargin() + document.rightMargin() + PageWidth,
                    document.topMargin() + document.bottomMargin() + tab1.getTotalHeight() + tab2a.getTotalHeight() + tab2.getTotalHeight() + tab3.getTotalHeight()
            ));

            document.open();

            document.add(tab1);
            document.add(tab2a);
            document.add(tab2);
            document.add(tab3);

            // close() finishes the PDF structure and closes the writer's output; without it the
            // file is left incomplete.
            document.close();

            return FileName;

        } catch (Exception e) {
            // The message is a space followed by the exception's toString().
            Toast.makeText(context, " " + e, Toast.LENGTH_LONG).show();
            return "";
        }

    }

    /**
     * Fills the template workbook already stored in file and writes it back over that same file.
     * Sheet 0 must already define row 0 with cell 0, and rows 1 and 2 with their column cells,
     * because POI's getRow and getCell return null for undefined rows or cells and the code uses
     * them without checks. Returns true on success and false on IOException; other exceptions,
     * such as a NullPointerException or a ClassCastException from the sums, are not caught here.
     */
    @Override
    Boolean setDateExcel(Context context, File file) {
        this.context = context;
        try {
            FileInputStream fs = new FileInputStream(file);

            HSSFWorkbook wb = new HSSFWorkbook(fs);
            final HSSFSheet sheet = wb.getSheetAt(0);

            // rowCount is 0 for the title row and 1 for the column titles, then stays at 2 as the
            // base row of the data block.
            int rowCount = 0;

            // Шапка
            HSSFRow row = sheet.getRow(rowCount);
            HSSFCell cell = row.getCell(0);

            cell.setCellValue(titlePage());
            rowCount++;

            // Заголовок таблицы
            row = sheet.getRow(rowCount);

            int colNo = 0;
            for (String ColTitle : colNames()) {
                cell = row.getCell(colNo);
                cell.setCellValue(ColTitle);
                colNo++;
            }

            rowCount++;

            // Массив итогов
            Double[] ColSumm = new Double[this.colCount];
            for (int j = 0; j < this.colCount; j++) {
                ColSumm[j] = 0.0;
            }

            // Таблица данных; первая строка данных шаблона служит образцом для следующих
            int i = 0;
            // Data row i goes to sheet row rowCount + i, so three rows land on rows 2, 3 and 4;
            // i+1 is printed as the row number because i starts at 0 here.
            for (final List<Object> rowData : DataCentre.repGoodRecycleData()) {

                // Row 2 comes from the template; for every later row, copyRow is called with
                // source rowCount and target rowCount + i, and the getRow that follows expects
                // that target row to exist.
                if (i > 0) copyRow(wb, sheet, rowCount, (rowCount + i));

                row = sheet.getRow(rowCount + i);

                colNo = 0;
                cell = row.getCell(colNo);
                cell.setCellValue((i + 1) + ".");
                colNo++;

                cell = row.getCell(colNo);
                cell.setCellValue((rowData.get(0).toString().isEmpty() ? "" : rowData.get(0).toString()));
                colNo++;

                cell = row.getCell(colNo);
                cell.setCellValue((rowData.get(1).toString().isEmpty() ? "" : rowData.get(1).toString()));
                colNo++;

                cell = row.getCell(colNo);
                cell.setCellValue((rowData.get(2).toString().isEmpty() ? "" : rowData.get(2).toString()));
                colNo++;

                cell = row.getCell(colNo);
                // Money values are stored as text that includes cSymbol, not as numeric cell
                // values.
                cell.setCellValue(AppConstants.frmDecimal.format(rowData.get(3)) + cSymbol);
                colNo++;

                cell = row.getCell(colNo);
                cell.setCellValue(AppConstants.frmDecimal.format(rowData.get(4)) + cSymbol);
                colNo++;

                cell = row.getCell(colNo);
                cell.setCellValue(AppConstants.frmDecimal.format(rowData.get(5)) + cSymbol);
                colNo++;

                cell = row.getCell(colNo);
                cell.setCellValue(AppConstants.frmDecimal.format(rowData.get(6)) + cSymbol);
                colNo++;

                i++;

                // Uses the same posSumm rule as the PDF: ColSumm[p-1] += rowData.get(p-2), with
                // the same requirement that the value be a Double.
                for (Integer j : posSumm) {
                    ColSumm[j-1] = ColSumm[j-1] + (double)rowData.get(j-2);
                }

            }

            // Итоги
            if (i > 0) {
                // The template row is copied once more to hold the totals, so three data rows put
                // the totals on row 5. With no data, no totals row is written and row 2 keeps its
                // template contents.
                copyRow(wb, sheet, rowCount, (rowCount + i));
                row = sheet.getRow(rowCount + i);

                // Fills cells in the same pattern as the PDF totals row: column 1 gets TotalsName,
                // columns whose position is in posSumm get their sums, and every other column is
                // blanked.
                for (Integer j = 0; j < this.colCount; j++) {

                    cell = row.getCell(j);

                    if (j == 0) {
                        cell.setCellValue("");
                    } else

                    if (j == 1) {
                        cell.setCellValue(context.getString(R.string.TotalsName));
                    } else {
                        Boolean isSumm = false;
                        for (Integer k : posSumm) {
                            if ((k-1) == j) {
                                cell.setCellValue(AppConstants.frmDecimal.format(ColSumm[k-1]) + cSymbol);
                                isSumm = true;
                                break;
                            }
                        }
                        if (!isSumm) {
                            cell.setCellValue("");
                        }

                    }

                }
            }

            // Replaces the file's previous contents; try-with-resources closes the output stream
            // even if write throws.
            try (OutputStream out = new FileOutputStream(file)) {
                wb.write(out);
                out.flush();
            }

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Overrides the base class hook with this report's raw resource id.
     */
    @Override
    protected int shablonResource() {
        return R.raw.good_recycler;
    }
}
