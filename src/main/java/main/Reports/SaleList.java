/*
 * Builds the sales list report for the period from DataCentre.mDateBegin to DataCentre.mDateEnd,
 * either as a PDF made with iText or by filling an Excel (HSSF) template. Both outputs share
 * repDataToList, which turns the rows of DataCentre.repSaleData() into a flat list of 12-value
 * rows with per-good subtotals, return lines and a grand total. ReportShow lays that list out as
 * PdfPTable cells through AddLine, while setDateExcel writes it into the template sheet through
 * the HSSF addRow, starting at sheet row 2. Both entry points store the Context first, because
 * titlePage and colNames read string resources through it.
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
import java.util.ArrayList;
import java.util.List;

import main.DataCentre;
import main.Library.AppConstants;
import main.R;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SaleList extends BaseReportData {

	/**
	 * Number of report columns, used for both table widths and row arrays; it also sizes the total
	 * and group arrays, though addSumm only uses their slots 0 to 2.
	 */
	private Integer colCount = 12;

	/**
	 * The header format string gets the start and end dates, both formatted with frmDate.
	 */
	private String titlePage() {
		return String.format(
			context.getString(R.string.SaleListRepHeader), 
			AppConstants.frmDate.format(DataCentre.mDateBegin),
			AppConstants.frmDate.format(DataCentre.mDateEnd));
	}
	
	private String[] colNames() {
		return context.getResources().getStringArray(R.array.SaleListColTitle);
	}

	/**
	 * Column order is running number, good name, article, unit, buyer, payment type or row label,
	 * sale code, date, quantity, price, discount and sum. AddLine and the Excel addRow cast slots
	 * 8 to 11 to double, so those four values must not be null.
	 */
	private void addRow(
		ArrayList<Object[]> list,
        String col00, String col01, String col02, String col03,  
        String col04, String col05, String col06, String col07, 
        Double col08, Double col09, Double col10, Double col11
        ) {
		list.add(new Object[] {col00, col01, col02, col03, col04, col05, col06, col07, col08, col09,
                col10, col11});
	}

    /**
     * Writes 12 cells per list row in column order. Price, discount and sum print as blank unless
     * they are above zero, so subtotal rows (price 0.0) show no price and return lines, whose
     * discount and sum are negative, show those two as blank; for example, a sum of -150 prints
     * "".
     */
    private void AddLine(PdfPTable table, ArrayList<Object[]> list, int borderWidth) {
        for (Object[] row : list) {
            table.addCell(CellSetParam(row[0].toString(),  russianBody,  borderWidth, 1, 2));
            table.addCell(CellSetParam(row[1].toString(),  russianBody,  borderWidth, 1, 0));
            table.addCell(CellSetParam(row[2].toString(),  russianBody,  borderWidth, 1, 1));
            table.addCell(CellSetParam(row[3].toString(),  russianBody, borderWidth, 1, 1));
            table.addCell(CellSetParam(row[4].toString(),  russianBody, borderWidth, 1, 0));
            table.addCell(CellSetParam(row[5].toString(),  russianBody, borderWidth, 1, 1));
            table.addCell(CellSetParam(row[6].toString(),  russianBody, borderWidth, 1, 2));
            table.addCell(CellSetParam(row[7].toString(),  russianBody,  borderWidth, 1, 1));
            table.addCell(CellSetParam(AppConstants.frmDecimal.format((double) row[8]),  russianBody, borderWidth, 1, 1));
            table.addCell(CellSetParam(((double) row[9] > 0 ? AppConstants.frmDecimal.format((double) row[9]) + cSymbol  : ""),  russianBody,  borderWidth, 1, 2));
            table.addCell(CellSetParam(((double) row[10] > 0 ? AppConstants.frmDecimal.format((double) row[10]) + cSymbol : ""),  russianBody, borderWidth, 1, 2));
            table.addCell(CellSetParam(((double) row[11] > 0 ? AppConstants.frmDecimal.format((double) row[11]) + cSymbol : ""),  russianBody, borderWidth, 1, 2));
            setNextLine();
        }
    }

    /**
     * Slot 0 takes quantity, slot 1 discount and slot 2 sum. Price is never summed, which is why
     * the subtotal and totals rows pass 0.0 as their price.
     */
    private void addSumm(double[] summ, double s8, double s10, double s11 ) {
        summ[0] += s8; summ[1] += s10; summ[2] += s11;
    }

	/**
	 * Rows must arrive grouped by good id at index 0, because a subtotal is emitted each time the
	 * id changes. Each row adds to both the good's subtotal and the grand total. Return values come
	 * from SQLData as positive numbers and are negated here, so adding them lowers both sums; for
	 * example, a sale of 3 with a return of 1 gives a subtotal of 2.
	 */
	private void repDataToList(ArrayList<Object[]> list) {
        double[] total = new double[colCount.intValue()]; clearSumm(total);
        double[] group = new double[colCount.intValue()]; clearSumm(group);
        // -1 means no good has been seen yet; the idGood > 0 test keeps a subtotal from being
        // emitted before the first good.
        Long idGood = -1L; Integer nGood = 1;
        for (List<Object> row: DataCentre.repSaleData()) {
            // a new good starts: close the previous good with its subtotal
            if (!idGood.equals(row.get(0)) && idGood > 0) {
				addRow(list, "", "", "", "", "", DataCentre.mActivity.getResources().getString(R.string.TotalsName), "",
						"",	group[0], 0.0, group[1], group[2]);
                clearSumm(group);
            }

			// Row slots 1 to 11 hold name, article, unit, buyer, payment flag, sale code, sale
			// date, quantity, price, discount and sum.
			String nameGood = row.get(1).toString();
			String article = row.get(2).toString();
			String nameUnit = row.get(3).toString();
			String nameBuyer = row.get(4).toString();
			// The label is the sale word plus cash when slot 5 reads "0" and card for any other
			// value.
			String typePayment =
					DataCentre.mActivity.getResources().getString(R.string.SaleOne) + "/ " +
					DataCentre.mActivity.getResources().getString(row.get(5).toString().equals("0") ?
					R.string.TypePaymentCash : R.string.TypePaymentCard);
			String codeSale = row.get(6).toString();
			String dateSale = AppConstants.frmDate.format(row.get(7));
			Double quantity = (Double) row.get(8);
			Double priceSale = (Double) row.get(9);
			Double discount = (Double) row.get(10);
			Double SaleSum = (Double) row.get(11);
			String nGoodPrint = "";
			// Only the first line of a good carries its running number, such as "1." and then
			// "2.", and its name; later lines of the same good leave both blank.
			if (!idGood.equals(row.get(0))) {
				nGoodPrint = nGood.toString() + ".";
				nGood++;
			}
            addRow(list, nGoodPrint, (!idGood.equals(row.get(0)) ? nameGood : ""), article, nameUnit, nameBuyer, typePayment, codeSale, dateSale,
                    quantity, priceSale, discount, SaleSum);
            // The sums use the same slots 8, 10 and 11 that were just added as quantity, discount
            // and sum.
            addSumm(total, (Double) row.get(8), (Double) row.get(10), (Double) row.get(11));
            addSumm(group, (Double) row.get(8), (Double) row.get(10), (Double) row.get(11));
            // This must run after the two id comparisons above, which still need the previous
            // good's id.
            idGood = (Long) row.get(0);

			Long ReturnCode = (Long) row.get(6);
			// Slots 12 to 17 hold the return's code, date, quantity, price, discount and sum.
			Double ReturnQuantity = -(Double) row.get(14);
			Double ReturnDiscount = -(Double) row.get(16);
			Double ReturnSum = -(Double) row.get(17);
			// A return line is written only when at least one of these values was positive before
			// the sign change; a row whose return values are all zero adds nothing. For example, a
			// return quantity of 1 becomes -1, which passes the test.
			if (ReturnQuantity < 0 || ReturnDiscount < 0 || ReturnSum < 0) {
				addRow(list, "", "", "", "", "",
						DataCentre.mActivity.getResources().getString(R.string.ReturnSale),
						row.get(12).toString(),
						AppConstants.frmDate.format(row.get(13)),
						ReturnQuantity, (Double) row.get(15),
						ReturnDiscount, ReturnSum);
				addSumm(total, ReturnQuantity, ReturnDiscount, ReturnSum);
				addSumm(group, ReturnQuantity, ReturnDiscount, ReturnSum);
			}
        }
		// Closes the last good's subtotal, since the loop emits a subtotal only on an id change.
		// With no data this still adds a zero subtotal row and a zero totals row.
		addRow(list, "", "", "", "", "", DataCentre.mActivity.getResources().getString(R.string.TotalsName), "",
				"",	group[0], 0.0, group[1], group[2]);
		// The grand total puts its label in the good-name column, while subtotals put theirs in
		// the payment column, so the two kinds of row stay apart.
		addRow(list, "", DataCentre.mActivity.getResources().getString(R.string.TotalsName), "", "",
				"", "", "", "", total[0], 0.0, total[1], total[2]);
	}

    private void clearSumm(double[] summ) {
        for (int i = 0; i < summ.length; i++) { summ[i] = 0.0; }
    }

	/**
	 * Builds three tables (title, column headers and body) and sizes a single page to fit all
	 * three. It returns FileName on success, or "" after showing the exception in a toast.
	 */
	@Override
	public String ReportShow(Context context, String fileName) {
		this.context = context;
		FileName = fileName;
		SetFont();
		Document document = new Document();

		try {
            // The page width is split into colCount * 4 = 48 units, and the widths below add up to
            // 48 units (2+10+4+2+4+4+2+4+3+4+4+5), so the table spans PageWidth exactly. For
            // example, a PageWidth of 960 gives oCW = 960 / 12 / 4 = 20, which makes the name
            // column 200 wide.
            float oCW = PageWidth / colCount / 4.0F;
            float[]	columnWidths = new float[] {oCW * 2, oCW * 10, oCW * 4,
                    oCW * 2, oCW * 4, oCW * 4, oCW * 2, oCW * 4, oCW * 3, oCW * 4, oCW * 4,  oCW * 5};
            PdfPTable table00 = new PdfPTable(1);
            table00.setHorizontalAlignment(Element.ALIGN_LEFT);
            table00.setTotalWidth(new  float[]{PageWidth});
            // A locked total width lets iText lay out rows off-document, so getTotalHeight can be
            // read below before the document exists.
            table00.setLockedWidth(true);
            table00.addCell(CellSetParam(titlePage(), russianTitle, BorderNoFrame, 1, 1));
            // The empty cell leaves a blank line under the title.
            table00.addCell(CellSetParam("", russianTitle, BorderNoFrame, 1, 1));
			setNextLine();
            PdfPTable table01 = new PdfPTable(colCount);
			table01.setHorizontalAlignment(Element.ALIGN_LEFT);
			table01.setTotalWidth(columnWidths);
			table01.setLockedWidth(true);

			for (String ColName: colNames()) {
				table01.addCell(CellSetParam(ColName, russianBody, BorderFrame, 1, 1));
			}
			setNextLine();
			PdfPTable table = new PdfPTable(colCount);
			table.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.setTotalWidth(columnWidths);
			table.setLockedWidth(true);
			ArrayList<Object[]> list = new ArrayList<>();
            repDataToList(list);
			AddLine(table, list, BorderFrame);
			// The writer is attached only after all the tables are filled, because the page size
			// depends on their heights and must be set before open().
			PdfWriter.getInstance(document, new FileOutputStream(FileName));
			// Every margin equals the size of the big font.
			document.setMargins(
				russianBig.getSize(), 
				russianBig.getSize(), 
				russianBig.getSize(), 
				russianBig.getSize());
			// Width is the margins plus PageWidth, and height is the margins plus the three table
			// heights, so the whole report fits on one page of exactly that size.
			document.setPageSize(new Rectangle(
				document.leftMargin() + document.rightMargin() + PageWidth, 
				document.topMargin() + document.bottomMargin() + 
				table00.getTotalHeight() + table01.getTotalHeight() + table.getTotalHeight()));
			document.open();
			document.add(table00);
            document.add(table01);
			document.add(table);
			document.close();
		} catch (Exception e) {
			Toast.makeText(this.context, " " + e, Toast.LENGTH_LONG).show();
			return "";
		}
		return FileName;
	}

	/**
	 * Row 2 of the template is the styled data row: each later list row is a copy of it placed at
	 * ir+2. Dots are turned into commas to get a decimal comma.
	 */
	private void addRow(HSSFWorkbook wb,  HSSFSheet ws, ArrayList<Object[]> list) {
		Integer ir = 0;
		for (Object[] row : list) {
			if (ir > 0) {
				copyRow(wb, ws, 2, ir + 2);
			}
			HSSFRow r = ws.getRow(ir + 2);
            String col08 = AppConstants.frmDecimal.format((double) row[8]);
            String col09 = (double)row[9] > 0.0 ? AppConstants.frmDecimal.format((double)row[9]) + cSymbol : "";
            // Unlike in the PDF, discount and sum are always written, including zero and negative
            // return values; only the price is left blank when it is not above zero.
            String col10 = AppConstants.frmDecimal.format((double)row[10]) + cSymbol;
            String col11 = AppConstants.frmDecimal.format((double)row[11]) + cSymbol;
            r.getCell(0).setCellValue(row[0].toString());
			r.getCell(1).setCellValue(row[1].toString());
			r.getCell(2).setCellValue(row[2].toString());
			r.getCell(3).setCellValue(row[3].toString());
			r.getCell(4).setCellValue(row[4].toString());
			r.getCell(5).setCellValue(row[5].toString());
			r.getCell(6).setCellValue(row[6].toString());
			r.getCell(7).setCellValue(row[7].toString());
			r.getCell(8).setCellValue(col08.replace(".", ","));
			r.getCell(9).setCellValue(col09.replace(".", ","));
			r.getCell(10).setCellValue(col10.replace(".", ","));
			r.getCell(11).setCellValue(col11.replace(".", ","));

			ir++;
		}
	}

	@Override
	Boolean setDateExcel(Context context, File file) {
		this.context = context;
		try {
			FileInputStream fileInputStream = new FileInputStream(file); HSSFWorkbook wb = new HSSFWorkbook(fileInputStream);
			HSSFSheet ws = wb.getSheetAt(0);
			ws.getRow(0).getCell(0).setCellValue(titlePage());
			HSSFRow headerRow = ws.getRow(1);
			int colIndex = 0;
			for (String ColName: colNames()) {
				headerRow.getCell(colIndex).setCellValue(ColName);
				colIndex++;
			}
			ArrayList<Object[]> list = new ArrayList<>();
			repDataToList(list);
			addRow(wb, ws, list);
			// try-with-resources closes the output stream even when the write fails.
			try (OutputStream outputStream = new FileOutputStream(file)) {
				wb.write(outputStream);
				outputStream.flush();
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	protected int shablonResource() {
		return R.raw.sales_list;
	}
}
