/*
 * Builds a ten-column purchase report for the period from DataCentre.mDateBegin to
 * DataCentre.mDateEnd, either as a one-page PDF or by filling a spreadsheet template. ReportShow
 * lays out a title table, a header table and a data table with iText, appends a totals row to the
 * data table and sizes the page to all tables before writing the named file. setDateExcel fills
 * row 1 of the given workbook with column titles, rows from 2 onward with records and a final
 * totals row, then saves over the file. Both paths read DataCentre.repPurchaseData() and sum
 * record indices 6 and 8 into promRes.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import main.DataCentre;
import main.Library.AppConstants;
import main.R;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/*Класс для генерации отчета в PDF и Excel*/

public class PurchaseList extends BaseReportData {
    /**
     * Sets the column count of the PDF tables and the size of promRes; the widths array must have
     * this many entries.
     */
    private Integer colCount=10;//количество колонок
    /**
     * Entry 8 sums d.get(6) into promRes[7], shown under column 7. Entry colCount sums d.get(8)
     * into promRes[9], shown under column 9. The amount d.get(7) in column 8 gets no total.
     */
    private Integer[] posSumm={8,colCount};//колонки, по которым нужно считать промежуточный итог

    /**
     * Uses the context field, so it works only after an entry point has set it.
     */
    private String titlePage(){//заголовок отчета
        return String.format(context.getString(R.string.PurchaseListRepHeader), AppConstants.frmDate.format(DataCentre.mDateBegin),
                AppConstants.frmDate.format(DataCentre.mDateEnd));
    }
    private String[] colNames(){//названия колонок
        return context.getResources().getStringArray(R.array.PurchaseListColTitle);
    }
    @Override
    public String ReportShow(Context context, String fileName){
        // The context is stored before any resource lookup uses it.
        this.context=context;
        FileName=fileName;
        SetFont();
        Document document = new Document();
        try {
            // The base unit is PageWidth / colCount / 2. The ten widths come to 2/3 + 6.3 + 2 + 2
            // + 1 + 2 + 1 + 1 + 2 + 2, about 21.97 units.
            Float basicColWidth = PageWidth / colCount / 2;
            float[] widthColTable = { basicColWidth / 3 * 2, (float) (basicColWidth * 6.3), basicColWidth * 2F, basicColWidth * 2F, basicColWidth * 1F,
                    basicColWidth * 2F, basicColWidth * 1F,basicColWidth * 1F,basicColWidth * 2F,basicColWidth * 2F};

            // A single full-width column holds the title and a blank spacer line.
            PdfPTable table1 = new PdfPTable(1);
            table1.setHorizontalAlignment(Element.ALIGN_LEFT);
            table1.setTotalWidth(new float[]{PageWidth});
            table1.setLockedWidth(true);
            table1.addCell(CellSetParam(titlePage(),russianTitle, BorderNoFrame,1,1));
            table1.addCell(CellSetParam("",russianTitle, BorderNoFrame,1,1));//пустая строка
            setNextLine();//начинаем новую строчку

            PdfPTable table2 = new PdfPTable(colCount);
            table2.setHorizontalAlignment(Element.ALIGN_LEFT);
            table2.setTotalWidth(widthColTable);
            table2.setLockedWidth(true);
            // There must be exactly colCount titles to fill one header row.
            String[] res = colNames();//заголовок таблицы
            for (String a:res) {
                table2.addCell(CellSetParam(a,russianBody, BorderFrame,1,1));
            }
            setNextLine();//начинаем новую строчку

            PdfPTable table3 = new PdfPTable(colCount);//таблица для данных
            table3.setHorizontalAlignment(Element.ALIGN_LEFT);
            table3.setTotalWidth(widthColTable);
            table3.setLockedWidth(true);

            //инициализируем промежуточные итоги
            double[] promRes=new double[colCount];
            for (Integer i = 0; i < colCount; i++) {
                promRes[i] = 0D;
            }
            // Running row number, printed as "1.", "2." and so on.
            Integer strCount=1;
            //перебираем данные отчета
            for (List d:DataCentre.repPurchaseData()){
                // Each record adds exactly colCount cells so that it occupies one row. d.get(4) is
                // formatted as a date, d.get(3) and d.get(5) as plain text, and indices 6–8 as
                // amounts with the currency symbol.
                table3.addCell(CellSetParam(strCount+".",russianBody, BorderFrame,1,2));

                table3.addCell(CellSetParam(d.get(0).toString(),russianBody, BorderFrame,1,0));
                table3.addCell(CellSetParam(d.get(1).toString(),russianBody, BorderFrame,1,1));
                table3.addCell(CellSetParam(d.get(2).toString(),russianBody, BorderFrame,1,0));

                table3.addCell(CellSetParam(d.get(3).toString(),russianBody, BorderFrame,1,2));
                table3.addCell(CellSetParam(AppConstants.frmDate.format(d.get(4)),russianBody, BorderFrame,1,1));
                table3.addCell(CellSetParam(d.get(5).toString(),russianBody, BorderFrame,1,1));
                table3.addCell(CellSetParam(AppConstants.frmDecimal.format(d.get(6))+cSymbol,russianBody, BorderFrame,1,2));

                table3.addCell(CellSetParam(AppConstants.frmDecimal.format(d.get(7))+cSymbol,russianBody, BorderFrame,1,2));
                table3.addCell(CellSetParam(AppConstants.frmDecimal.format(d.get(8))+cSymbol,russianBody, BorderFrame,1,2));

                strCount++;
                setNextLine();
                // Example: records with d.get(6) equal to 3.0 and 4.5 leave promRes[7] at 7.5. A
                // non-Double value makes the cast throw, which ends in the toast below.
                for (Integer i:posSumm) promRes[i-1]+=(Double)d.get(i-2);//считаем промежуточный итог
            }
            // No cells are ever added to table4. It still counts toward the page height and is
            // added last.
            PdfPTable table4 = new PdfPTable(colCount);//таблица итогов (сами итоги добавляются в таблицу данных)
            table4.setHorizontalAlignment(Element.ALIGN_LEFT);
            table4.setTotalWidth(widthColTable);
            table4.setLockedWidth(true);

            // The totals row fills all colCount columns of table3 without frames. Column 1 holds
            // the TotalsName label, columns 7 and 9 hold promRes[7] and promRes[9], and every
            // other column is blank.
            for (Integer i=0;i<colCount;++i){
                if (i==0) table3.addCell(CellSetParam("",russianTitle, BorderNoFrame,1,0));
                else if (i==1) table3.addCell(CellSetParam(context.getString(R.string.TotalsName),russianTitle, BorderNoFrame,1,0));
                else {
                    Boolean in=false;
                    for (Integer q:posSumm) {
                        if ((q-1)==i){
                            table3.addCell(CellSetParam(AppConstants.frmDecimal.format(promRes[q-1])+cSymbol,russianBody, BorderNoFrame,1,2));
                            in=true;
                            break;
                        }
                    }
                    if (!in) table3.addCell(CellSetParam("",russianTitle, BorderNoFrame,1,0));
                }
            }

            setNextLine(); // the totals row ends its text line too
            // The writer is attached before the margins, page size and open(). The file is created
            // only after the tables were built without error.
            PdfWriter.getInstance(document, new FileOutputStream(FileName));
            // Each margin equals the size of the russianBig font.
            document.setMargins(russianBig.getSize(), russianBig.getSize(), russianBig.getSize(), russianBig.getSize());
            // The page height equals the margins plus the four table heights, so everything fits
            // on one page. The heights are available because each table has a locked width.
            document.setPageSize(new Rectangle(document.leftMargin() + document.rightMargin() + PageWidth, document.topMargin() + document.bottomMargin()
                    + table1.getTotalHeight()+table2.getTotalHeight()+table3.getTotalHeight()+table4.getTotalHeight()));
            document.open();
            document.add(table1);
            document.add(table2);
            document.add(table3);
            document.add(table4);

            document.close();
            return FileName;

        } catch (Exception ex) {
            Toast.makeText(context, " " + ex, Toast.LENGTH_LONG).show();
            return "";
        }
    }

    @Override
    Boolean setDateExcel(Context context, File file) {
        this.context=context;
        InputStream inp = null;
        try {
            inp = new FileInputStream(file);
            // The workbook is fully loaded into memory before the same file is overwritten below.
            HSSFWorkbook wb = new HSSFWorkbook(inp);
            HSSFSheet sheet = wb.getSheetAt(0);
            //заголовок
            sheet.getRow(0).getCell(0).setCellValue(titlePage());
            //названия колонок
            HSSFRow row = sheet.getRow(1);
            // Column titles are written into row 1 from column 0, which needs predefined cells in
            // the template because getCell returns null for a missing cell.
            int cellCount=0;
            for (String s:colNames()) {
                row.getCell(cellCount).setCellValue(s);
                cellCount++;
            }
            //инициализируем промежуточные итоги
            double[] promRes=new double[colCount];
            for (Integer i = 0; i < colCount; i++) {
                promRes[i] = 0D;
            }
            //данные отчета
            Integer RowCount = 0;
            // The first record uses template row 2 directly. For each later record, row 2 is first
            // copied to RowCount+2, so four records occupy rows 2–5.
            for (List d:DataCentre.repPurchaseData()) {
                // дублируем строчки
                if (RowCount>0) copyRow(wb, sheet, 2, RowCount+2); // копирует строку в указанное место
                //наполняем ячейки данными
                row = sheet.getRow(RowCount+2);
                row.getCell(0).setCellValue((RowCount+1)+".");
                row.getCell(1).setCellValue(!d.get(0).toString().isEmpty() ? d.get(0).toString() : "");
                row.getCell(2).setCellValue(!d.get(1).toString().isEmpty() ? d.get(1).toString() : "");
                row.getCell(3).setCellValue(!d.get(2).toString().isEmpty() ? d.get(2).toString() : "");
                row.getCell(4).setCellValue(!d.get(3).toString().isEmpty() ? d.get(3).toString() : "");
                // The date in d.get(4) and the three amounts are written as formatted text, not as
                // date or numeric cells.
                row.getCell(5).setCellValue(AppConstants.frmDate.format(d.get(4)));
                row.getCell(6).setCellValue(!d.get(5).toString().isEmpty() ? d.get(5).toString() : "");
                row.getCell(7).setCellValue(AppConstants.frmDecimal.format(d.get(6))+cSymbol);
                row.getCell(8).setCellValue(AppConstants.frmDecimal.format(d.get(7)) + cSymbol);
                row.getCell(9).setCellValue(AppConstants.frmDecimal.format(d.get(8))+cSymbol);

                RowCount++;
                for (Integer i:posSumm) promRes[i-1]+=(Double)d.get(i-2);//считаем промежуточный итог
            }

            // Without records, the totals row is skipped and template row 2 stays untouched.
            if (RowCount>0) {
                // The totals row is a copy of row 2 directly below the last record. With four
                // records it is row 6.
                copyRow(wb, sheet, 2, 2+RowCount); // копирует строку в указанное место
                row = sheet.getRow(2+RowCount);//итоги по отчету
                for (Integer i = 0; i < colCount; ++i) {
                    if (i == 0) row.getCell(i).setCellValue("");
                    else if (i == 1) row.getCell(i).setCellValue(context.getString(R.string.TotalsName));
                    else {
                        Boolean in = false;
                        for (Integer q : posSumm) {
                            if ((q - 1) == i) {
                                row.getCell(i).setCellValue(AppConstants.frmDecimal.format(promRes[q - 1]) + cSymbol);
                                in = true;
                                break;
                            }
                        }
                        if (!in) row.getCell(i).setCellValue("");
                    }
                }
            }
            // try-with-resources closes the stream even if write() throws; that IOException then
            // returns false.
            try (OutputStream fileOut = new FileOutputStream(file)) {
                wb.write(fileOut);
                fileOut.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Overrides the base class hook with this report's own raw resource id.
     */
    @Override
    protected int shablonResource() {
        return R.raw.purchase_list;
    }
}
