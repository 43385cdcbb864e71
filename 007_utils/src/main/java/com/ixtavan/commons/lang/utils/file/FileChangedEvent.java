package com.ixtavan.commons.lang.utils.file;

import java.io.File;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The change of one file; FolderChangedEvent holds those of a whole folder.
 */
@Data
@AllArgsConstructor
public class FileChangedEvent {
	private File file;
	private FileChangedType changeType;
}
