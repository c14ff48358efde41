/*
 * Renders one stock report from DataCentre.repGoodOstData() in two forms: ReportShow lays it out
 * as a single-page PDF with iText, and setDateExcel fills a copy of the good_ost .xls template
 * with POI. Both write the same layout: a title with the end date, seven column headers, one
 * numbered line per data item, then a totals line for the columns listed in posSumm. While the PDF
 * is built, each cell's text also passes through CellSetParam into ReportData as
 * semicolon-separated lines closed by setNextLine. setDateExcel works on the file that the
 * inherited fileExcelFill has already copied from shablonResource.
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
import java.util.List;

import main.DataCentre;
import main.Library.AppConstants;
import main.R;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class GoodOst extends BaseReportData {
    private Integer colCount = 7;
    /**
     * 1-based numbers of the columns that get totals, here 5 and 7. Column c shows rep.get(c - 2),
     * so 5 sums rep.get(3) into totals[4] and 7 sums rep.get(5) into totals[6].
     */
    private Integer[] posSumm = new Integer[]{5, colCount};

    /**
     * GoodOstRepHeader is used as a format string, and its placeholder gets DataCentre.mDateEnd
     * formatted by frmDate.
     */
    private String titlePage() {
        return String.format(context.getString(R.string.GoodOstRepHeader), AppConstants.frmDate.format(DataCentre.mDateEnd));
    }

    /**
     * The PDF adds one header cell per entry, and the Excel path writes each entry into the next
     * cell of template row 1.
     */
    private String[] colNames() {
        return context.getResources().getStringArray(R.array.GoodOstColTitle);
    }

    @Override
    public String ReportShow(Context _context, String _FileName) {
        context = _context;
        FileName = _FileName;
        // Fonts must be loaded before any cell is built, because every CellSetParam call below
        // uses them.
        SetFont();

        Document document = new Document();
        try {
            // With PageWidth 600 and 7 columns, col1 is about 42.86 and col2 about 28.57. The
            // widths scale to 13.97 × col1, about 598.6 in total, just under the page width.
            float col1CellWidth = PageWidth / colCount / 2;
            float col2CellWidth = col1CellWidth / 3 * 2;
            float[] columnWidths = {col2CellWidth, (float)(col1CellWidth * 6.3), (float)(col1CellWidth * 1.5), col1CellWidth, col1CellWidth, (float)(col1CellWidth * 1.5), col1CellWidth * 2};

            PdfPTable table0 = new PdfPTable(1);
            table0.setHorizontalAlignment(Element.ALIGN_LEFT);
            table0.setTotalWidth(new float[]{PageWidth});
            table0.setLockedWidth(true);

            table0.addCell(CellSetParam(titlePage(), russianTitle, BorderNoFrame, 1, Element.ALIGN_CENTER));
            // The empty cell fills a second row of the one-column table, giving a blank line under
            // the title; the text line becomes "title;;".
            table0.addCell(CellSetParam("", russianTitle, BorderNoFrame, 1, Element.ALIGN_CENTER));
            setNextLine();

            PdfPTable table1 = new PdfPTable(colCount);
            table1.setHorizontalAlignment(Element.ALIGN_LEFT);
            table1.setTotalWidth(columnWidths);
            table1.setLockedWidth(true);

            String[] colTitle = colNames();
            for (String colName: colTitle) {
                table1.addCell(CellSetParam(colName, russianBody, BorderFrame, 1,  Element.ALIGN_CENTER));
            }
            setNextLine();

            PdfPTable table2 = new PdfPTable(colCount);
            table2.setHorizontalAlignment(Element.ALIGN_LEFT);
            table2.setTotalWidth(columnWidths);
            table2.setLockedWidth(true);

            double[] totals = new double[colCount];
            for (int i = 0; i < colCount; i++)
                totals[i] = 0;

            int itemRow = 0;
            for (List<Object> rep: DataCentre.repGoodOstData()) {
                // The pre-increment numbers the rows from 1, as "1.", "2." and so on.
                table2.addCell(CellSetParam(++itemRow + ".", russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));
                table2.addCell(CellSetParam(rep.get(0).toString(), russianBody, BorderFrame, 1, Element.ALIGN_LEFT));
                table2.addCell(CellSetParam(rep.get(1).toString(), russianBody, BorderFrame, 1,  Element.ALIGN_CENTER));
                table2.addCell(CellSetParam(rep.get(2).toString(), russianBody, BorderFrame, 1,  Element.ALIGN_CENTER));
                table2.addCell(CellSetParam(AppConstants.frmDecimal.format(rep.get(3)) + cSymbol, russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));
                table2.addCell(CellSetParam(AppConstants.frmDecimal.format(rep.get(4)) + cSymbol, russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));
                table2.addCell(CellSetParam(AppConstants.frmDecimal.format(rep.get(5)) + cSymbol, russianBody, BorderFrame, 1, Element.ALIGN_RIGHT));

                setNextLine();

                // The cast needs rep.get(3) and rep.get(5) to be Double. Any other type throws,
                // and the catch below turns that into a toast and an empty result.
                for (Integer aPosSumm : posSumm)
                    totals[aPosSumm - 1] += (Double) rep.get(aPosSumm - 2);

            }

            PdfPTable table3 = new PdfPTable(colCount); // Итого
            table3.setHorizontalAlignment(Element.ALIGN_LEFT);
            table3.setTotalWidth(columnWidths);
            table3.setLockedWidth(true);
            boolean isSumm;
            // The totals row goes into table2 after the data rows. Column 0 is blank and column 1
            // holds the TotalsName label. A column whose number matches a posSumm entry minus one
            // gets that total: colPos 4 matches 5 and shows totals[4]. All other columns are
            // blank.
            for (Integer colPos = 0; colPos < colCount ; colPos++) {
                if (colPos == 0)
                    table2.addCell(CellSetParam("", russianTitle, BorderNoFrame, 1, Element.ALIGN_LEFT));
                else {
                    if (colPos == 1) // Название
                        table2.addCell(CellSetParam(context.getString(R.string.TotalsName), russianTitle, BorderNoFrame, 1, Element.ALIGN_LEFT));
                    else {
                        isSumm = false;
                        for (Integer item: posSumm) {
                            if (item - 1 == colPos) {
                                table2.addCell(CellSetParam(AppConstants.frmDecimal.format(totals[item - 1]) + cSymbol, russianBody, BorderNoFrame, 1, Element.ALIGN_RIGHT));
                                isSumm = true;
                                break;
                            }
                        }
                        if (!isSumm)
                            table2.addCell(CellSetParam("", russianTitle, BorderNoFrame, 1, Element.ALIGN_LEFT));
                    }
                }
            }

            setNextLine(); // the totals row ends its text line too
            PdfWriter.getInstance(document, new FileOutputStream(FileName));
            // Each margin equals the bold font's size, 13.
            document.setMargins(russianBig.getSize(), russianBig.getSize(), russianBig.getSize(), russianBig.getSize());
            // The page is exactly as wide as margins plus PageWidth and as tall as margins plus
            // all table heights, so the report fits on one page that grows with the number of
            // rows.
            document.setPageSize(new Rectangle(document.leftMargin() + document.rightMargin() + PageWidth,
                document.topMargin() + document.bottomMargin() + table0.getTotalHeight() + table1.getTotalHeight() + table2.getTotalHeight() + table3.getTotalHeight()));

            document.open();
            document.add(table0);
            document.add(table1);
            document.add(table2);
            document.add(table3);
            document.close();

            return FileName;

        } catch (Exception exception) {
            // Any failure here, whether file, font or cast, shows the exception text and returns
            // an empty path instead of FileName.
            Toast.makeText(context, " " + exception, Toast.LENGTH_LONG).show();
            return "";
        }

    }

    @Override
    Boolean setDateExcel(Context _context, File outFile) {
        context = _context;
        try {
            FileInputStream  excelFile = new FileInputStream(outFile);
            HSSFWorkbook workbook = new HSSFWorkbook(excelFile);

            HSSFSheet sheet = workbook.getSheetAt(0);
            HSSFRow row;
            HSSFCell cell = sheet.getRow(0).getCell(0);
            cell.setCellValue(titlePage());

            row = sheet.getRow( 1);
            int cellNo = 0;
            for (String cellTitle: colNames()) {
                cell = row.getCell(cellNo++);
                cell.setCellValue(cellTitle);
            }

            double[] totals = new double[colCount];
            for (int i = 0; i < colCount; i++)
                totals[i] = 0;

            Integer rowNo = 0;
            for (List<Object> rep: DataCentre.repGoodOstData()) {
                // The first item fills template row 2 itself. Each later item first copies row 2
                // to rowNo + 2, pushing down any rows already there; the third item, rowNo 2,
                // copies into row 4.
                if (rowNo > 0) {
                    copyRow(workbook, sheet, 2, rowNo + 2);
                }
                row = sheet.getRow(rowNo + 2);
                cell = row.getCell(0);
                cell.setCellValue(rowNo + 1 + ".");

                cell = row.getCell(1);
                cell.setCellValue((rep.get(0).toString().isEmpty()? "" : rep.get(0).toString()));

                cell = row.getCell(2);
                cell.setCellValue((rep.get(1).toString().isEmpty()? "" : rep.get(1).toString()));

                cell = row.getCell(3);
                cell.setCellValue((rep.get(2).toString().isEmpty()? "" : rep.get(2).toString()));

                cell = row.getCell(4);
                cell.setCellValue(AppConstants.frmDecimal.format(rep.get(3)) + cSymbol);

                cell = row.getCell(5);
                cell.setCellValue(AppConstants.frmDecimal.format(rep.get(4)) + cSymbol);

                cell = row.getCell(6);
                cell.setCellValue(AppConstants.frmDecimal.format(rep.get(5)) + cSymbol);

                // After the increment, rowNo counts the rows written so far, which the totals row
                // below relies on.
                rowNo++;

                for (Integer aPosSumm : posSumm)
                    totals[aPosSumm - 1] += (Double) rep.get(aPosSumm - 2);

            }

            // With no data, template row 2 is left as it is and no totals row is written.
            // Otherwise row 2 is copied once more, right below the last item, so the totals row
            // takes the data row's styles.
            if (rowNo > 0) {
                copyRow(workbook, sheet, 2, 2 + rowNo);
                // Итого
                row = sheet.getRow(2 + rowNo);

                // Uses the same column rule as the PDF totals row: blank, label, then totals at
                // positions 4 and 6.
                for (Integer colPos = 0; colPos < colCount; colPos++) {

                    if (colPos == 0)
                        row.getCell(colPos).setCellValue("");
                    else {
                        if (colPos == 1) // Название
                            row.getCell(colPos).setCellValue((context.getString(R.string.TotalsName)));
                        else {
                            boolean isSumm = false;
                            for (Integer item: posSumm) {
                                if ((item - 1) == colPos) {
                                    row.getCell(colPos).setCellValue(AppConstants.frmDecimal.format(totals[item - 1]) + cSymbol);
                                    isSumm = true;
                                    break;
                                }
                            }
                            if (!isSumm)
                                row.getCell(colPos).setCellValue("");
                        }
                    }
                }
            }

            // Overwrites the template copy read above; HSSFWorkbook closed the input stream once
            // it had read it.
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                workbook.write(out);
                out.flush();
            }

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected int shablonResource() {
        // Names the raw template that fileExcelFill copies to the target file before calling
        // setDateExcel.
        return R.raw.good_ost;
    }
}
