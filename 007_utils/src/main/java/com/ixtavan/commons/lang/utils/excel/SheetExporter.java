/*
 * Renders Excelable rows onto a POI sheet. addRow writes the head row before the first batch, then
 * turns each item into ExcelCell entries and places them at their column offsets. Styles go
 * through the exporter's shared style map, so each distinct ExcelCellStyle becomes a single
 * CellStyle per workbook. nextRow is the only mutable state, and it counts rows across calls.
 */
package com.ixtavan.commons.lang.utils.excel;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Writes rows of T to one sheet: the head row from exportRowName once, then a row per item.
 */
public class SheetExporter<T> {
    private final ExcelExporter excelExporter;
    private final Sheet sheet;
    private final Excelable<T> excelable;
    private int nextRow = 0;

    public SheetExporter(ExcelExporter excelExporter, Sheet sheet, Excelable<T> excelable) {
        this.excelExporter = excelExporter;
        this.sheet = sheet;
        this.excelable = excelable;
    }

    public Sheet getSheet() {
        return sheet;
    }

    public void addRow(List<T> datas) {
        // The head row is written only while no row exists yet, so a later addRow call, or one
        // with null or empty data, adds no second head.
        if (nextRow == 0) {
            writeRow(excelable.exportRowName());
        }
        if (datas != null) {
            for (T data : datas) {
                writeRow(excelable.exportRowValue(data));
            }
        }
    }

    private void writeRow(ExcelCell[] cells) {
        // The row is created and counted before the null check, so a null cell array still leaves
        // an empty row.
        Row row = sheet.createRow(nextRow++);
        if (cells == null) {
            return;
        }
        for (ExcelCell excelCell : cells) {
            if (excelCell != null) {
                writeCell(row.createCell(excelCell.getColumnOffset()), excelCell);
            }
        }
    }

    private void writeCell(Cell cell, ExcelCell excelCell) {
        if (excelCell.getCellStyle() != null) {
            cell.setCellStyle(excelExporter.getStyleMap().computeIfAbsent(excelCell.getCellStyle(),
                    style -> style.createCellStyle(excelExporter.getWorkbook())));
        }
        Object value = excelCell.getValue();
        Integer cellType = excelCell.getCellType();
        // A null value leaves the created cell blank, though a style set above stays on it.
        if (value == null) {
            return;
        }
        // Without a type, numbers are numeric cells and everything else is text.
        if (cellType == null ? value instanceof Number : cellType == Excelable.NUMERIC_TYPE) {
            // With NUMERIC_TYPE a non-number is parsed from its text, so "12" becomes 12.0, while
            // text that is not a number throws NumberFormatException.
            cell.setCellValue(value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString()));
        } else {
            cell.setCellValue(value.toString());
        }
    }
}
