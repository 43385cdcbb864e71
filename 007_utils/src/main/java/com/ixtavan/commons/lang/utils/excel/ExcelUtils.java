package com.ixtavan.commons.lang.utils.excel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExcelUtils {

    private static final String XLS_CONTENT_TYPE = "application/vnd.ms-excel";

    private static final String XLSX_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    /**
     * Adds the workbook's extension, .xls or .xlsx, when the name lacks it.
     */
    public static String validateFileName(String fileName, Workbook workbook) {
        String ext = workbook instanceof HSSFWorkbook ? ".xls" : ".xlsx";
        return fileName.toLowerCase().endsWith(ext) ? fileName : fileName + ext;
    }

    public static Workbook createWorkbook() {
        return new HSSFWorkbook();
    }

    /**
     * An xlsx workbook that keeps only the last rows in memory.
     */
    public static Workbook createLargeWorkbook() {
        return new SXSSFWorkbook();
    }

    public static Workbook createLargeWorkbook(int rowAccessWindowSize) {
        return new SXSSFWorkbook(rowAccessWindowSize);
    }

    /**
     * A null name gives the workbook's default name; characters a sheet name can't hold are
     * replaced.
     */
    public static Sheet createSheet(Workbook workbook, String sheetName) {
        return sheetName == null ? workbook.createSheet() : workbook.createSheet(WorkbookUtil.createSafeSheetName(sheetName));
    }

    public static void exportToExcel(OutputStream output, Workbook workbook) {
        try {
            workbook.write(output);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String getContentType(Workbook workbook) {
        return workbook instanceof HSSFWorkbook ? XLS_CONTENT_TYPE : XLSX_CONTENT_TYPE;
    }

    /**
     * Each cell goes in the column of its index.
     */
    public static void setSimpleCellColumnOffset(ExcelCell... cells) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != null) {
                cells[i].setColumnOffset(i);
            }
        }
    }
}
