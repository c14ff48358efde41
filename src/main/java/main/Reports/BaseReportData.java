package main.Reports;

import android.content.Context;
import android.widget.Toast;

import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

/**
 * Shared base for reports that render a PDF and, in parallel, collect the same cell texts as plain
 * text in ReportData.
 */
public class BaseReportData {
    Context context;
    float PageWidth = 600;
    int BorderFrame = Rectangle.BOX;
    int BorderNoFrame = Rectangle.NO_BORDER;
    String cSymbol = "";
    protected String FileName = "";
    public String ReportData = "";
    private String curLine = "";

    /**
     * Builds one PDF cell and also appends its text plus ";" to the current text line, so every
     * cell added through here shows up in ReportData.
     */
    protected PdfPCell CellSetParam(String value, Font Font, int Border, int colspan, int alignment) {
        PdfPCell pdfPCell = new PdfPCell(new Phrase(value, Font));
        pdfPCell.setVerticalAlignment(Element.ALIGN_CENTER);
        pdfPCell.setHorizontalAlignment(alignment);
        pdfPCell.setBorder(Border);
        pdfPCell.setColspan(colspan);
        pdfPCell.setNoWrap(false);
        // Negative top padding pulls the text up against the cell border; bottom padding of 4
        // keeps the text clear of the lower border.
        pdfPCell.setPaddingTop(-1);
        pdfPCell.setPaddingBottom(4);
        curLine += value + (";");

        return pdfPCell;
    }

    /**
     * Closes the current text line; call it after each PDF row, or the next row's cells join this
     * line.
     */
    protected void setNextLine() {
        ReportData += curLine + '\n';
        curLine = "";
    }

    protected Font russianBig, russianBody, russianTitle;

    /**
     * All three fonts use Cp1251 and are embedded so Cyrillic text renders; on failure the fonts
     * stay null and later use of them throws.
     */
    protected void SetFont() {
        try {
            BaseFont baseFont = BaseFont.createFont("assets/fonts/AnkaCoder-C75-r.otf", "Cp1251", true);
            russianBody = new Font(baseFont, 10);
            BaseFont baseFont2 = BaseFont.createFont("assets/fonts/AnkaCoder-C75-r.otf", "Cp1251", true);
            russianTitle = new Font(baseFont2, 12);
            BaseFont baseFont3 = BaseFont.createFont("assets/fonts/AnkaCoder-C75-b.otf", "Cp1251", true);
            russianBig = new Font(baseFont3, 13);
        } catch (Exception exception) {
            Toast.makeText(context, " " + exception, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Base returns "" so callers see no output; subclasses override to build the PDF.
     */
    public String ReportShow(Context context, String FileName) {
        return "";
    }

    /**
     * Raw resource id of the Excel template; subclasses must override, since 0 is not a valid
     * resource.
     */
    protected int shablonResource() {
        return 0;
    }

    /**
     * Fills the copied template in place; the base reports failure so fileExcelFill returns "".
     */
    Boolean setDateExcel(Context context, File outFile) {
        return false;
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1, then closes both streams; any
     * IOException gives false.
     */
    Boolean writeStreamToFile(InputStream input, File file) {
        try (input; OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[4 * 1024];
            int read;

            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            output.flush();
            return true;

        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses the field context, not the parameter, to open the template, so the field must already
     * be set; the result is the absolute path, or "" if either step fails.
     */
    public String fileExcelFill(Context context, String fileName) {
        InputStream is = this.context.getApplicationContext().getResources().openRawResource(shablonResource());
        File outFile = new File(fileName);
        if (!writeStreamToFile(is, outFile))
            return "";

        if (!setDateExcel(context, outFile))
            return "";

        return outFile.getAbsolutePath();
    }

    /**
     * Inserts a copy of sourceRow at destinationRowNum, shifting rows down if that slot is taken;
     * sourceRow must exist and lie above the destination, or the shift moves it.
     */
    public static void copyRow(HSSFWorkbook workbook, HSSFSheet worksheet, int sourceRowNum, int destinationRowNum) {
        // Get the source / new row
        HSSFRow newRow = worksheet.getRow(destinationRowNum);
        HSSFRow sourceRow = worksheet.getRow(sourceRowNum);

        // If the row exist in destination, push down all rows by 1 else create a new row
        if (newRow != null) {
            worksheet.shiftRows(destinationRowNum, worksheet.getLastRowNum(), 1);
        } else {
            newRow = worksheet.createRow(destinationRowNum);
        }

        // Loop through source columns to add to new row
        for (int i = 0; i < sourceRow.getLastCellNum(); i++) {
            // Grab a copy of the old/new cell
            HSSFCell oldCell = sourceRow.getCell(i);
            // A cell is created even where the source cell is null, so the new row has no gaps up
            // to the source's last cell.
            HSSFCell newCell = newRow.createCell(i);

            // If the old cell is null jump to next cell
            if (oldCell == null) {
                continue;
            }

            // The row is in the same workbook, so the new cell shares the old cell's style (a new
            // style per cell runs past the 4000 styles an .xls may hold at a few hundred rows)
            newCell.setCellStyle(oldCell.getCellStyle());

            // If there is a cell comment, copy
            if (oldCell.getCellComment() != null) {
                newCell.setCellComment(oldCell.getCellComment());
            }

            // If there is a cell hyperlink, copy
            if (oldCell.getHyperlink() != null) {
                newCell.setHyperlink(oldCell.getHyperlink());
            }

            // Set the cell data type
            newCell.setCellType(oldCell.getCellType());

            // Set the cell data value
            switch (oldCell.getCellType()) {
                case Cell.CELL_TYPE_BLANK:
                    newCell.setCellValue(oldCell.getStringCellValue());
                    break;
                case Cell.CELL_TYPE_BOOLEAN:
                    newCell.setCellValue(oldCell.getBooleanCellValue());
                    break;
                case Cell.CELL_TYPE_ERROR:
                    newCell.setCellErrorValue(oldCell.getErrorCellValue());
                    break;
                case Cell.CELL_TYPE_FORMULA:
                    newCell.setCellFormula(oldCell.getCellFormula());
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    newCell.setCellValue(oldCell.getNumericCellValue());
                    break;
                case Cell.CELL_TYPE_STRING:
                    newCell.setCellValue(oldCell.getRichStringCellValue());
                    break;
            }
        }

    }


}
