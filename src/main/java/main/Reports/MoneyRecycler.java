/*
 * Builds a ten-column money report for the period from DataCentre.mDateBegin to
 * DataCentre.mDateEnd, either as a one-page PDF or by filling a spreadsheet template. ReportShow
 * lays out a title table, a header table and a data table with iText, appends a totals row, sizes
 * the page to fit and writes to the given file name. setDateExcel loads the given workbook, writes
 * the title, the column names, one row per record and a totals row, then saves over the same file.
 * Both paths read DataCentre.repMoneyRecycleData() and sum the amounts at record indices 3–8
 * through posSumm into a local promRes array.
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

public class MoneyRecycler extends BaseReportData  {
    /**
     * colCount sets the column count of the PDF tables and the length of promRes; setTotalWidth
     * requires the widths array to have exactly this many entries.
     */
    private Integer colCount=10;//количество колонок
    /**
     * Entries are 1-based column numbers: entry i adds record value d.get(i-2) into promRes[i-1],
     * and the totals row prints promRes[i] at 0-based column i. For example, entry 5 sums d.get(3)
     * into promRes[4], shown in column 4, where d.get(3) is displayed; entry colCount covers
     * d.get(8) in the last column, so columns 4–9 get totals.
     */
    private Integer[] posSumm={5,6,7,8,9,colCount};//колонки, по которым нужно считать промежуточный итог

    /**
     * Reads the context field, so it works only after an entry point has stored the context.
     */
    private String titlePage(){//заголовок отчета
        return String.format(context.getString(R.string.MoneyRecyclerRepHeader), AppConstants.frmDate.format(DataCentre.mDateBegin),
         AppConstants.frmDate.format(DataCentre.mDateEnd));
    }
    private String[] colNames(){//название колонок
        return context.getResources().getStringArray(R.array.MoneyRecyclerColTitle);
    }
    @Override
    public String ReportShow(Context context, String fileName){
        // The context is stored first because titlePage() and the resource lookups below depend on
        // it.
        this.context=context;
        FileName=fileName;
        SetFont();
        Document document = new Document();
        FileOutputStream pdfOut = null;
        try {
            // PageWidth is widened before anything is derived from it, so the column widths, the
            // title table and the page size all use the widened value.
            PageWidth+=50;

            // Widths are multiples of a base unit of PageWidth / colCount / 2: 2/3 for the number
            // column, 7.3 for the first text column, 1.1 twice and 1.5 for each of the six amount
            // columns, about 19.17 units in all.
            Float basicColWidth = PageWidth / colCount / 2;
            float[] widthColTable = { basicColWidth / 3 * 2, (float) (basicColWidth * 7.3), (float) (basicColWidth * 1.1), (float) (basicColWidth * 1.1), (float) (basicColWidth * 1.5),
                    (float) (basicColWidth * 1.5), (float) (basicColWidth * 1.5), (float) (basicColWidth * 1.5), (float) (basicColWidth * 1.5), (float) (basicColWidth * 1.5)};
            // A single full-width column holds the title and an empty spacer line.
            PdfPTable table1 = new PdfPTable(1);
            table1.setHorizontalAlignment(Element.ALIGN_LEFT);
            table1.setTotalWidth(new float[]{PageWidth});
            table1.setLockedWidth(true);
            table1.addCell(CellSetParam(titlePage(),russianTitle, BorderNoFrame,1,1));
            setNextLine();
            table1.addCell(CellSetParam("",russianTitle, BorderNoFrame,1,1));//пустая строка
            setNextLine();//начинаем новую строчку

            // The header gets one framed cell per title; the title array needs exactly colCount
            // entries to form one complete row.
            PdfPTable table2 = new PdfPTable(colCount);
            table2.setHorizontalAlignment(Element.ALIGN_LEFT);
            table2.setTotalWidth(widthColTable);
            table2.setLockedWidth(true);
            String[] res = context.getResources().getStringArray(R.array.MoneyRecyclerColTitle);//заголовок таблицы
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
            // The running row number starts at 1 and is printed as "1.", "2." and so on.
            Integer strCount=1;
            //перебираем данные отчета
            for (List d:DataCentre.repMoneyRecycleData()){
                // Each record adds exactly colCount cells: a number, three text fields and six
                // formatted amounts with the currency symbol. This keeps every record on one row
                // of the ten-column table.
                table3.addCell(CellSetParam(strCount+".",russianBody, BorderFrame,1,2));

                table3.addCell(CellSetParam(d.get(0).toString(),russianBody, BorderFrame,1,0));
                table3.addCell(CellSetParam(d.get(1).toString(),russianBody, BorderFrame,1,1));
                table3.addCell(CellSetParam(d.get(2).toString(),russianBody, BorderFrame,1,1));

                table3.addCell(CellSetParam(AppConstants.frmDecimal.format(d.get(3)) + cSymbol,russianBody, BorderFrame,1,2));
                table3.addCell(CellSetParam(AppConstants.frmDecimal.format(d.get(4)) + cSymbol,russianBody, BorderFrame,1,2));
                table3.addCell(CellSetParam(AppConstants.frmDecimal.format(d.get(5)) + cSymbol,russianBody, BorderFrame,1,2));
                table3.addCell(CellSetParam(AppConstants.frmDecimal.format(d.get(6)) + cSymbol,russianBody, BorderFrame,1,2));
                table3.addCell(CellSetParam(AppConstants.frmDecimal.format(d.get(7)) + cSymbol,russianBody, BorderFrame,1,2));
                table3.addCell(CellSetParam(AppConstants.frmDecimal.format(d.get(8))+cSymbol,russianBody, BorderFrame,1,2));
                strCount++;
                setNextLine();

                // Example: two records with d.get(3) equal to 12.5 and 7.5 leave promRes[4] at
                // 20.0. The (Double) cast throws if a summed value is not a Double; the catch
                // below then turns that into a toast and an empty result.
                for (Integer i:posSumm) promRes[i-1]+=(Double)d.get(i-2);//считаем промежуточный итог
            }
            // No cells are added to table4. It is still measured for the page height and added
            // after table3.
            PdfPTable table4 = new PdfPTable(colCount);//таблица итогов (сами итоги добавляются в таблицу данных)
            table4.setHorizontalAlignment(Element.ALIGN_LEFT);
            table4.setTotalWidth(widthColTable);
            table4.setLockedWidth(true);


            // The totals row fills all ten columns of table3 without frames. Column 0 is blank,
            // column 1 holds the TotalsName label, and each later column shows promRes[i] if i+1
            // is in posSumm. Here columns 2 and 3 stay blank and columns 4–9 show totals.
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
            // The output file is opened only after all tables are built, so a failure while laying
            // out the tables creates no file.
            pdfOut = new FileOutputStream(FileName);
            // The writer must be attached before the document is opened. Margins and page size are
            // set before open() so that the first page uses them.
            PdfWriter.getInstance(document, pdfOut);
            // All four margins equal the size of the russianBig font.
            document.setMargins(russianBig.getSize(), russianBig.getSize(), russianBig.getSize(), russianBig.getSize());
            // The page height is the margins plus the heights of all four tables, so the whole
            // report fits on one page. The heights can be read before rendering because each table
            // has a locked total width.
            document.setPageSize(new Rectangle(document.leftMargin() + document.rightMargin() + PageWidth, document.topMargin() + document.bottomMargin()
                    + table1.getTotalHeight()+table2.getTotalHeight()+table3.getTotalHeight()+table4.getTotalHeight()));
            document.open();
            document.add(table1);
            document.add(table2);
            document.add(table3);
            document.add(table4);

            // Closing the document finishes the PDF and closes the writer's output stream.
            document.close();
            return FileName;

        } catch (Exception ex) {
            // Any failure is shown as a toast and signalled by an empty string instead of a file
            // name; the PDF's stream, once opened, is closed.
            if (pdfOut != null) try { pdfOut.close(); } catch (IOException e) { }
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
            // The whole workbook is read into memory, so the file can be overwritten later.
            HSSFWorkbook wb = new HSSFWorkbook(inp);
            HSSFSheet sheet = wb.getSheetAt(0);
            //заголовок
            sheet.getRow(0).getCell(0).setCellValue(titlePage());
            //названия колонок
            HSSFRow row = sheet.getRow(1);
            // Titles go into row 1 from column 0. The template must already define a cell at each
            // position, because getCell returns null for an undefined cell.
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
            // Row 2 is the template's data row. The first record writes straight into it, and each
            // later record first gets a copy of row 2 at RowCount+2. With three records, rows 3
            // and 4 are copies and rows 2–4 hold the data.
            for (List d:DataCentre.repMoneyRecycleData()) {
                // дублируем строчки
                if (RowCount>0) copyRow(wb, sheet, 2, RowCount+2); // копирует строку в указанное место
                //наполняем ячейки данными
                row = sheet.getRow(RowCount+2);
                // The numbering matches the PDF: RowCount+1 followed by a dot.
                row.getCell(0).setCellValue((RowCount+1)+".");
                row.getCell(1).setCellValue(!d.get(0).toString().isEmpty() ? d.get(0).toString() : "");
                row.getCell(2).setCellValue(!d.get(1).toString().isEmpty() ? d.get(1).toString() : "");
                row.getCell(3).setCellValue(!d.get(2).toString().isEmpty() ? d.get(2).toString() : "");
                // Amounts are stored as formatted text with the currency symbol, not as numeric
                // cells.
                row.getCell(4).setCellValue(AppConstants.frmDecimal.format(d.get(3)) + cSymbol);
                row.getCell(5).setCellValue(AppConstants.frmDecimal.format(d.get(4)) + cSymbol);
                row.getCell(6).setCellValue(AppConstants.frmDecimal.format(d.get(5))+ cSymbol);
                row.getCell(7).setCellValue(AppConstants.frmDecimal.format(d.get(6)) + cSymbol);
                row.getCell(8).setCellValue(AppConstants.frmDecimal.format(d.get(7)) + cSymbol);
                row.getCell(9).setCellValue(AppConstants.frmDecimal.format(d.get(8))+cSymbol);

                RowCount++;
                for (Integer i:posSumm) promRes[i-1]+=(Double)d.get(i-2);//считаем промежуточный итог
            }

            // With no records, no totals row is made and row 2 keeps its template contents.
            if (RowCount>0) {
                // The totals row is another copy of row 2, placed right after the data. With three
                // records it is row 5.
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
            // The output stream is closed even if the write fails, and the loaded input file is
            // replaced with the filled workbook.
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
        return R.raw.money_recycler;
    }
}
