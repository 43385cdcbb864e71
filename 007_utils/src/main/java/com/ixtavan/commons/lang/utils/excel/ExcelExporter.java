/*
 * Holds one POI Workbook and a file name. Callers add sheets through createSheet, which wraps each
 * sheet in a SheetExporter and registers it by sheet name. They then write the workbook to a
 * stream or an HTTP response. The factories pick the workbook kind through ExcelUtils. Every
 * writeAndClose variant closes the workbook, so the exporter should not be used after it; the
 * style map is reachable from the same package through getStyleMap.
 */
package com.ixtavan.commons.lang.utils.excel;

import com.google.common.collect.Maps;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelExporter implements Closeable {
    private static final Logger log = LoggerFactory.getLogger(ExcelExporter.class);
    private String fileName;
    private Workbook workbook;
    /**
     * One map per exporter, pairing ExcelCellStyle keys with POI CellStyle objects; it is exposed
     * only to this package.
     */
    private Map<ExcelCellStyle, CellStyle> styleMap = Maps.newHashMap();
    /**
     * Keyed by the name the workbook reports for each sheet, so registering a second sheet with
     * the same name replaces the earlier entry.
     */
    private Map<String, SheetExporter<?>> sheetMap = Maps.newHashMap();

    private ExcelExporter(String fileName, Workbook workbook) {
        // The stored name is what validateFileName returns for this workbook, not necessarily the
        // name passed in.
        this.fileName = ExcelUtils.validateFileName(fileName, workbook);
        this.workbook = workbook;
    }

    public static ExcelExporter xls(String fileName) {
        return new ExcelExporter(fileName, ExcelUtils.createWorkbook());
    }

    public static ExcelExporter xlsx(String fileName) {
        return new ExcelExporter(fileName, ExcelUtils.createLargeWorkbook());
    }

    public static ExcelExporter xlsx(String fileName, int rowAccessWindowSize) {
        return new ExcelExporter(fileName, ExcelUtils.createLargeWorkbook(rowAccessWindowSize));
    }

    public void write(OutputStream output) {
        ExcelUtils.exportToExcel(output, workbook);
    }

    public void write(HttpServletResponse response) throws IOException {
        response.setContentType(ExcelUtils.getContentType(workbook));
        try {
            // The name is URL-encoded as UTF-8 so that non-ASCII names can go in the header;
            // URLEncoder turns spaces into '+'.
            response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=")
                    .append(URLEncoder.encode(fileName, "UTF-8")).toString());
        } catch (UnsupportedEncodingException e) {
            log.warn("Exception while response setHeader : ", e);
            // If encoding fails, the raw file name goes into the header instead.
            response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=").append(fileName).toString());
        }

        // The content type and header are set before the body, because headers must come before
        // any output.
        write(response.getOutputStream());
    }

    /**
     * Closes the workbook but leaves the stream open for the caller; a close failure is only
     * logged.
     */
    public void writeAndClose(OutputStream output) {
        try {
            write(output);
        } finally {
            try {
                close();
            } catch (Exception e) {
                log.warn("close work book fail", e);
            }
        }
    }

    public void writeAndCloseAll(OutputStream output) {
        try {
            write(output);
        } finally {
            try {
                close();
            } catch (Exception e) {
                log.warn("close work book fail", e);
            }
            // The stream is closed even if closing the workbook failed, and both are closed when
            // write fails.
            try {
                output.close();
            } catch (Exception e) {
                log.warn("close OutputStream fail", e);
            }
        }
    }

    /**
     * Unlike the stream variants, a failure to close the workbook propagates here, and the
     * response stream is not closed.
     */
    public void writeAndClose(HttpServletResponse response) throws IOException {
        try {
            write(response);
        } finally {
            close();
        }
    }

    @Override
    public void close() throws IOException {
        workbook.close();
    }

    public <T> SheetExporter<T> createSheet(String sheetName, Excelable<T> exporter) {
        SheetExporter<T> sheetExporter = new SheetExporter<>(this, ExcelUtils.createSheet(workbook, sheetName), exporter);
        putSheet(sheetExporter);
        return sheetExporter;
    }

    /**
     * Package-private, so code in this package can register a SheetExporter directly.
     */
    void putSheet(SheetExporter<?> sheetExporter) {
        sheetMap.put(sheetExporter.getSheet().getSheetName(), sheetExporter);
    }

    public SheetExporter<?> getSheetByName(String sheetName) {
        // Returns null when no sheet with that name has been registered.
        return sheetMap.get(sheetName);
    }

    public <T> void simpleExport(List<T> datas, Excelable<T> exporter) {
        // A null sheet name is passed on to ExcelUtils.createSheet.
        simpleExport(null, datas, exporter);
    }

    public <T> void simpleExport(String sheetName, List<T> datas, Excelable<T> exporter) {
        SheetExporter<T> sheetExporter = createSheet(sheetName, exporter);
        // The whole list goes to the new sheet in one addRow call.
        sheetExporter.addRow(datas);
    }

    public <T> void simpleExport(List<T> datas, Excelable<T> exporter, OutputStream output) {
        simpleExport(null, datas, exporter, output);
    }

    public <T> void simpleExport(String sheetName, List<T> datas, Excelable<T> exporter, OutputStream output) {
        // Builds the sheet and then writes, closing both the workbook and the given stream.
        simpleExport(sheetName, datas, exporter);
        writeAndCloseAll(output);
    }

    public String getFileName() {
        return fileName;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    Map<ExcelCellStyle, CellStyle> getStyleMap() {
        return styleMap;
    }
}
