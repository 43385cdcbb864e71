/*
 * Callback with one method for a single file change and one for a folder change.
 */
package com.ixtavan.commons.lang.utils.file;

public interface FileChangedCallback {
	public void fileChanged(FileChangedEvent event);
	public void folderChanged(FolderChangedEvent event);
}
