/*
 * Builds ExcelCell objects: the full create overload sets value, type and style, and the shorter
 * overloads pass null for whatever they omit. Typed helpers turn null numbers into a default,
 * dates into formatted text, and money into prefixed text rounded to two decimals. The row helpers
 * pass their array to ExcelUtils.setSimpleCellColumnOffset and return that same array.
 */
package com.ixtavan.commons.lang.utils.excel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExcelCellFactory {

    /**
     * 创建空白的ExcelCell对象.
     * 后续通过简单的setter等方法对ExcelCell进行设置.
     */
    public static ExcelCell create() {
        return new ExcelCell();
    }

    /**
     * 创建ExcelCell对象, 默认类型和样式
     */
    public static ExcelCell create(Object value) {
        return create(value, null, null);
    }

    /**
     * 创建ExcelCell对象, 默认样式.
     */
    public static ExcelCell create(Object value, int cellType) {
        // The int cellType is autoboxed to Integer, so this overload never passes a null type.
        return create(value, cellType, null);
    }

    /**
     * 创建ExcelCell对象, 默认类型.
     */
    public static ExcelCell create(Object value, ExcelCellStyle cellStyle) {
        return create(value, null, cellStyle);
    }

    /**
     * 创建ExcelCell对象, 完整参数
     */
    public static ExcelCell create(Object value, Integer cellType, ExcelCellStyle cellStyle) {
        ExcelCell result = new ExcelCell();

        result.setValue(value);
        result.setCellType(cellType);
        result.setCellStyle(cellStyle);

        return result;
    }

    public static ExcelCell createHeadCell(Object value) {
        return create(value, ExcelCellStyle.HEAD_STYLE);
    }

    //===========================//
    //======ExcelCell工具方法======//

    public static ExcelCell createExcelInteger(Integer val) {
        return createExcelInteger(val, 0);
    }

    public static ExcelCell createExcelInteger(Integer val, Integer defVal) {
        if (val == null) {
            // defVal may itself be null, which gives a cell whose value is null;
            // createExcelInteger(null) gives a cell holding 0.
            return create(defVal);
        }
        return create(val);
    }

    public static ExcelCell createExcelDouble(Double val) {
        return createExcelDouble(val, 0d);
    }

    public static ExcelCell createExcelDouble(Double val, Double defVal) {
        if (val == null) {
            // createExcelDouble(null) gives a cell holding 0.0.
            return create(defVal);
        }
        return create(val);
    }

    /**
     * 如果有sdf自定义格式转换, 否则: 默认格式: yyyy-MM-dd HH:mm:ss
     * 如果为null设置无格式
     */
    public static ExcelCell createExcelDate(Date date) {
        return createExcelDate(date, null);
    }

    /**
     * 如果数据为null输出为null
     */
    public static ExcelCell createExcelDate(Date date, SimpleDateFormat sdf) {
        if (date == null) {
            // A null date skips formatting entirely and yields a cell whose value is null.
            return create(null);
        }
        if (sdf == null) {
            // The cell receives the formatted String rather than the Date, so the sheet holds
            // text, not a date value.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        return create(sdf.format(date));
    }

    /**
     * 自动生成￥前缀
     */
    public static ExcelCell createExcelMoney(Double val) {
        return createExcelMoney(val, "￥");
    }

    public static ExcelCell createExcelMoney(Double val, String prefix) {
        if (val == null) {
            val = 0d;
        }
        // A null prefix becomes empty, so createExcelMoney(2.5, null) gives "2.50".
        if (prefix == null) {
            prefix = "";
        }
        // Plain text rounded to cents: 3 gives "￥3.00", 1e7 gives "￥10000000.00", and null gives
        // "￥0.00".
        return create(prefix + BigDecimal.valueOf(val).setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    public static ExcelCell[] createSimpleRow(ExcelCell... cells) {
        // The varargs array is changed in place and returned, so the caller's array and the result
        // are the same object.
        ExcelUtils.setSimpleCellColumnOffset(cells);
        return cells;
    }

    /**
     * 使用ExcelCellStyle.HEAD_STYLE创建标题行cell
     */
    public static ExcelCell[] createSimpleHeadRow(Object... headTexts) {
        // An empty headTexts gives an empty array; each text gets HEAD_STYLE through
        // createHeadCell.
        ExcelCell[] cells = new ExcelCell[headTexts.length];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = createHeadCell(headTexts[i]);
        }
        ExcelUtils.setSimpleCellColumnOffset(cells);
        return cells;
    }
}
