package com.ixtavan.commons.lang.utils.excel;

import lombok.Value;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * The settings of a cell style; each workbook turns one into a POI CellStyle once.
 */
@Value
public class ExcelCellStyle {

    /**
     * Bold, centred, on a light grey fill.
     */
    public static final ExcelCellStyle HEAD_STYLE = new ExcelCellStyle(true, HorizontalAlignment.CENTER, IndexedColors.GREY_25_PERCENT);

    boolean bold;
    HorizontalAlignment alignment;
    /**
     * null for no fill.
     */
    IndexedColors fillColor;

    CellStyle createCellStyle(Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();
        font.setBold(bold);
        style.setFont(font);
        style.setAlignment(alignment);
        if (fillColor != null) {
            style.setFillForegroundColor(fillColor.getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        return style;
    }
}
