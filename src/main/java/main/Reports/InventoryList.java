/*
 * Builds an inventory report for the document id held in IdDoc, using the rows from
 * DataCentre.repInventoryData(IdDoc), either as a one-page PDF made with iText or by filling an
 * .xls template with Apache POI. Both outputs share a seven-column layout: a running number, three
 * text fields, and three money columns that are added up into a totals row. IdDoc has to be set
 * before ReportShow or setDateExcel is called, and each of those methods stores the Context first
 * because titlePage and colNames depend on it.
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

public class InventoryList extends BaseReportData {

    /**
     * Defaults to 0; both outputs pass it to DataCentre.repInventoryData when fetching rows.
     */
    public Integer IdDoc = 0;

    /**
     * Sets the table column count and the size of the totals array, and bounds the totals-row
     * loops; the width array below is sized 7 by hand to match.
     */
    private Integer colCount = 7; // количество колонок
    /**
     * Positions are 1-based: 5 adds rowData.get(3) into ColSumm[4], 6 adds rowData.get(4) into
     * ColSumm[5], and 7 (colCount) adds rowData.get(5) into ColSumm[6].
     */
    private Integer posSumm[] = {5, 6, colCount}; // позиции для расчёта итогов

    /**
     * The header string gets a single argument, the end date formatted by AppConstants.frmDate,
     * and context must already be assigned.
     */
    private String titlePage() {
        return String.format(context.getString(R.string.InventoryListRepHeader),
                AppConstants.frmDate.format(DataCentre.mDateEnd)
        );
    }

    /**
     * Titles for the Excel header row, which should hold colCount entries.
     */
    private String[] colNames() {
        return context.getResources().getStringArray(R.array.InventoryListColTitle);
    }

    /**
     * Builds the title, header, data and totals tables, sizes one page to fit their combined
     * height and writes the PDF to FileNameA. It returns FileName on success; on any exception it
     * shows a Toast and returns "".
     */
    @Override
    public String ReportShow(final Context contextA, String FileNameA) {
        context = contextA;
        FileName = FileNameA;
        SetFont();

        Document document = new Document();

        try {

            // colWidth is PageWidth / 14. The widths below add up to 2/3 + 7 + 1 + 1 + 3 × 1.5 ≈
            // 14.17 colWidth; for example, PageWidth 420 gives colWidth 30 and about 425 points of
            // columns.
            Float colWidth = PageWidth / colCount / 2.0F; // PageWidth / 14;

            // ширины колонок
            float[] columnWidths = new float[7];
            // setTotalWidth(float[]) takes one width per column, so this array has to keep
            // colCount entries.
            columnWidths[0] = colWidth / 3 * 2;
            columnWidths[1] = colWidth * 7;
            columnWidths[2] = colWidth;
            columnWidths[3] = colWidth;
            columnWidths[4] = (float) (colWidth * 1.5);
            columnWidths[5] = (float) (colWidth * 1.5);
            columnWidths[6] = (float) (colWidth * 1.5);


            // Таблица по заголовку отчёта
            PdfPTable tab1 = new PdfPTable(1);
            tab1.setHorizontalAlignment(Element.ALIGN_LEFT);
            tab1.setTotalWidth(new float[]{PageWidth});
            // Locked widths make iText use the absolute widths, which is what lets getTotalHeight
            // be read before the document opens.
            tab1.setLockedWidth(true);

            tab1.addCell(CellSetParam(titlePage(), russianTitle, BorderNoFrame, 1, Element.ALIGN_CENTER));
            setNextLine();

            tab1.addCell(CellSetParam("", russianTitle, BorderNoFrame, 1, Element.ALIGN_CENTER)); // Пустая строка
            setNextLine();


            // Таблица заголовка таблицы данных
            PdfPTable tab2a = new PdfPTable(colCount);
            tab2a.setHorizontalAlignment(Element.ALIGN_LEFT);
            tab2a.setTotalWidth(columnWidths);
            tab2a.setLockedWidth(true);

            // Gives one header cell per title, so exactly colCount titles make one complete header
            // row.
            String[] colTitle = context.getResources().getStringArray(R.array.InventoryListColTitle);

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
            // The Double[] starts out full of nulls; each total is set to 0.0 so the += below does
            // not unbox a null.
            for (int j = 0; j < colCount; j++) {
                ColSumm[j] = 0.0;
            }

            // Выборка данных по отчёту
            int i = 1;
            // Each rowData needs at least six elements: elements 0–2 are printed with toString,
            // and elements 3–5 are formatted with AppConstants.frmDecimal and followed by cSymbol.
            // Because i starts at 1, the first row is numbered "1.".
            for (final List<Object> rowData : DataCentre.repInventoryData(IdDoc)) {
                tab2.addCell(CellSetParam(i + "." , russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));
                tab2.addCell(CellSetParam(rowData.get(0).toString(), russianBody, BorderFrame, 1, Element.ALIGN_LEFT));
                tab2.addCell(CellSetParam(rowData.get(1).toString(), russianBody, BorderFrame, 1, Element.ALIGN_CENTER));
                tab2.addCell(CellSetParam(rowData.get(2).toString(), russianBody, BorderFrame, 1, Element.ALIGN_CENTER));
                tab2.addCell(CellSetParam(AppConstants.frmDecimal.format(rowData.get(3)) + cSymbol, russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));
                tab2.addCell(CellSetParam(AppConstants.frmDecimal.format(rowData.get(4)) + cSymbol, russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));
                tab2.addCell(CellSetParam(AppConstants.frmDecimal.format(rowData.get(5)) + cSymbol, russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));
                i++;
                setNextLine();

                // Casting an Object to double requires a Double, so a money value of any other
                // type throws ClassCastException, which ends in the Toast and an empty result.
                for (Integer j : posSumm) {
                    ColSumm[j-1] = ColSumm[j-1] + (double)rowData.get(j-2);
                }
            }

            // Добавление итогов в таблицу
            PdfPTable tab3 = new PdfPTable(colCount);
            tab3.setHorizontalAlignment(Element.ALIGN_LEFT);
            tab3.setTotalWidth(columnWidths);
            tab3.setLockedWidth(true);
            // Adds colCount cells to tab2 after the data rows. Cell 0 is blank, cell 1 is
            // TotalsName, and cell j shows ColSumm[j] when posSumm contains j+1. For example, j=6
            // matches 7 and shows the total of rowData.get(5), while j=2 and j=3 stay blank.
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
            // The writer must be bound before open(). Opening the stream here creates or truncates
            // the file at FileNameA even if a later step throws.
            PdfWriter.getInstance(document, new FileOutputStream(FileNameA));

            //устанавливаем поля
            document.setMargins(russianBig.getSize(), russianBig.getSize(), russianBig.getSize(), russianBig.getSize());

            // All four margins equal russianBig's point size. The page height is the margins plus
            // the tables' heights, so the report fits on a single page, and this size must be set
            // before open() to apply to it.
            document.setPageSize(new Rectangle(
                    document.leftMargin() + document.rightMargin() + PageWidth,
                    document.topMargin() + document.bottomMargin() + tab1.getTotalHeight() + tab2a.getTotalHeight() + tab2.getTotalHeight() + tab3.getTotalHeight()
            ));

            document.open();

            document.add(tab1);
            document.add(tab2a);
            document.add(tab2);
            document.add(tab3);

            // close() completes the PDF and closes the output; skipping it leaves the file
            // unfinished.
            document.close();

            return FileName;

        } catch (Exception e) {
            // Shows the exception's toString() after a leading space.
            Toast.makeText(context, " " + e, Toast.LENGTH_LONG).show();
            return "";
        }

    }

    /**
     * Fills the template workbook stored in file and saves it over that same file. Sheet 0 must
     * define row 0 with cell 0, and rows 1 and 2 with their column cells, since POI returns null
     * for missing rows or cells and none are checked. Returns true on success and false on
     * IOException; a NullPointerException or ClassCastException is not caught here.
     */
    @Override
    Boolean setDateExcel(Context context, File file) {
        this.context = context;
        try {
            FileInputStream fs = new FileInputStream(file);

            HSSFWorkbook wb = new HSSFWorkbook(fs);
            final HSSFSheet sheet = wb.getSheetAt(0);

            // The title uses row 0 and the column titles use row 1, after which rowCount stays at
            // 2 as the base of the data rows.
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
            // Data row i is written to sheet row rowCount + i, so rows go to 2, 3, 4 and onward,
            // numbered i+1 because i starts at 0.
            for (final List<Object> rowData : DataCentre.repInventoryData(IdDoc)) {

                // Only the first data row uses template row 2 directly; each later row is copied
                // from rowCount to rowCount + i before getRow reads it.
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
                // Money values go in as text with cSymbol, not as numbers.
                cell.setCellValue(AppConstants.frmDecimal.format(rowData.get(3)) + cSymbol);
                colNo++;

                cell = row.getCell(colNo);
                cell.setCellValue(AppConstants.frmDecimal.format(rowData.get(4)) + cSymbol);
                colNo++;

                cell = row.getCell(colNo);
                cell.setCellValue(AppConstants.frmDecimal.format(rowData.get(5)) + cSymbol);
                colNo++;

                i++;

                // ColSumm[p-1] += rowData.get(p-2) for each posSumm entry, exactly as in the PDF
                // path.
                for (Integer j : posSumm) {
                    ColSumm[j-1] = ColSumm[j-1] + (double)rowData.get(j-2);
                }

            }

            // Итоги
            if (i > 0) {
                // The template row is copied again below the data for the totals; two data rows
                // place the totals on row 4. With no data, no totals row is written.
                copyRow(wb, sheet, rowCount, (rowCount + i));
                row = sheet.getRow(rowCount + i);

                // Column 0 is blanked, column 1 gets TotalsName, columns 4, 5 and 6 get the sums
                // from posSumm, and columns 2 and 3 are blanked.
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

            // Overwrites the file that was read; try-with-resources closes the stream even if
            // write fails.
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
        return R.raw.inventory_list;
    }
}
