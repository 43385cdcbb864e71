/*
 * Three kinds of change (add, edit, delete) that folder change maps record per file.
 */
package com.ixtavan.commons.lang.utils.file;

public enum FileChangedType {
	add, edit, delete;
}
