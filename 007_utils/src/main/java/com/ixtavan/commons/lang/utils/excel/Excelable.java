/*
 * Converts one T into a row of cells, with a matching header row.
 */
package com.ixtavan.commons.lang.utils.excel;

public interface Excelable<T> {

    int NUMERIC_TYPE = 0;  // type: numeric
    int STRING_TYPE = 1;   // type: string

    ExcelCell[] exportRowName();

    ExcelCell[] exportRowValue(T t);
}
