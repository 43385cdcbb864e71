/*
 * Exercises ExcelExporter end to end. A fixed three-column row mapping and two data rows are
 * exported as xls to a byte stream and as xlsx to a servlet response, then read back with
 * WorkbookFactory and checked by assertExported. It also checks that a failed write still closes
 * the workbook, and how money cells are formatted.
 */
package com.ixtavan.commons.lang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtavan.commons.lang.utils.excel.ExcelCell;
import com.ixtavan.commons.lang.utils.excel.ExcelCellFactory;
import com.ixtavan.commons.lang.utils.excel.ExcelExporter;
import com.ixtavan.commons.lang.utils.excel.Excelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.DelegatingServletOutputStream;
import org.springframework.mock.web.MockHttpServletResponse;

public class ExcelExporterTest {

    /**
     * Maps an Object[] of name, count and code; the count cell is built as an integer and the code
     * is forced to text.
     */
    private static final Excelable<Object[]> ROWS = new Excelable<Object[]>() {
        @Override
        public ExcelCell[] exportRowName() {
            return ExcelCellFactory.createSimpleHeadRow("name", "count", "code");
        }

        @Override
        public ExcelCell[] exportRowValue(Object[] row) {
            return ExcelCellFactory.createSimpleRow(ExcelCellFactory.create(row[0]),
                    ExcelCellFactory.createExcelInteger((Integer) row[1]),
                    ExcelCellFactory.create(row[2], Excelable.STRING_TYPE));
        }
    };

    /**
     * The second row holds nulls to check how empty cells come out.
     */
    private static final List<Object[]> DATA = Arrays.asList(new Object[] {"a", 3, 7}, new Object[] {"b", null, null});

    static void assertExported(Workbook workbook, String sheetName) {
        Sheet sheet = workbook.getSheet(sheetName);
        // Row numbers start at 0, so 2 means the head row plus both data rows.
        assertEquals(2, sheet.getLastRowNum());
        Cell head = sheet.getRow(0).getCell(2);
        assertEquals("code", head.getStringCellValue());
        CellStyle style = head.getCellStyle();
        assertTrue(workbook.getFontAt(style.getFontIndex()).getBold());
        assertEquals(IndexedColors.GREY_25_PERCENT.getIndex(), style.getFillForegroundColor());

        Row first = sheet.getRow(1);
        assertEquals("a", first.getCell(0).getStringCellValue());
        assertEquals(3.0, first.getCell(1).getNumericCellValue(), 0);
        assertEquals(CellType.STRING, first.getCell(2).getCellType());
        // The number 7 was declared STRING_TYPE, so it is stored as the text "7".
        assertEquals("7", first.getCell(2).getStringCellValue());
        Row second = sheet.getRow(2);
        assertEquals(0.0, second.getCell(1).getNumericCellValue(), 0);
        // A null value leaves the cell created but without a value, so it reads as BLANK.
        assertEquals(CellType.BLANK, second.getCell(2).getCellType());
    }

    @Test
    public void xlsGoesToAStream() throws Exception {
        ExcelExporter exporter = ExcelExporter.xls("report");
        // The extension matching the workbook kind is appended to the bare name.
        assertEquals("report.xls", exporter.getFileName());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.simpleExport("q1/q2", DATA, ROWS, out);
        Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()));
        assertTrue(workbook instanceof HSSFWorkbook);
        // A slash cannot appear in a sheet name, so the sheet comes out as "q1 q2".
        assertExported(workbook, "q1 q2");
    }

    @Test
    public void xlsxGoesToAResponse() throws Exception {
        // The name already ends in .xlsx and is kept as is.
        ExcelExporter exporter = ExcelExporter.xlsx("月 report.xlsx", 1);
        exporter.simpleExport(DATA, ROWS);
        MockHttpServletResponse response = new MockHttpServletResponse();
        exporter.writeAndClose(response);
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", response.getContentType());
        // The file name is URL-encoded as UTF-8 in the header, with the space turned into "+".
        assertEquals("attachment; filename=%E6%9C%88+report.xlsx", response.getHeader("Content-Disposition"));
        Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(response.getContentAsByteArray()));
        assertTrue(workbook instanceof XSSFWorkbook);
        assertExported(workbook, workbook.getSheetName(0));

        ExcelExporter failing = ExcelExporter.xlsx("report", 1);
        failing.simpleExport(DATA, ROWS);
        try {
            // The response stream throws on its first byte, so the export fails with the
            // IOException wrapped as UncheckedIOException.
            failing.writeAndClose(new MockHttpServletResponse() {
                @Override
                public ServletOutputStream getOutputStream() {
                    return new DelegatingServletOutputStream(new OutputStream() {
                        @Override
                        public void write(int b) throws IOException {
                            throw new IOException("client gone");
                        }
                    });
                }
            });
            fail();
        } catch (UncheckedIOException expected) {
        }
        // the workbook is closed: its sheet can't flush rows any more
        Sheet sheet = failing.getWorkbook().getSheetAt(0);
        try {
            // Two new rows are created so the sheet has to push older rows out of memory, which a
            // closed streaming workbook refuses.
            sheet.createRow(3);
            sheet.createRow(4);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void moneyCellsReadAsPlainAmounts() {
        // Amounts are written as text with a currency prefix and two decimals, and large values
        // get no exponent: 1e7 gives 10000000.00.
        assertEquals("￥10000000.00", ExcelCellFactory.createExcelMoney(1e7).getValue());
        // In double arithmetic 0.1 + 0.2 is 0.30000000000000004, which is rounded to 0.30.
        assertEquals("$0.30", ExcelCellFactory.createExcelMoney(0.1 + 0.2, "$").getValue());
    }
}
