package com.ixtavan.commons.lang.utils.excel;

import lombok.Data;

/**
 * One cell of a row: its value, its type (Excelable.NUMERIC_TYPE, STRING_TYPE, or null for the
 * value's own kind), its style (null for none), and the column it goes in.
 */
@Data
public class ExcelCell {
    private Object value;
    private Integer cellType;
    private ExcelCellStyle cellStyle;
    private int columnOffset;
}
