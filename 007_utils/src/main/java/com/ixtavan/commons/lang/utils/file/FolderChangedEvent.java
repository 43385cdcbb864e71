/*
 * Value object pairing a folder with a map from each changed file to its change type. The map is
 * the one handed to the constructor or setter, not a copy, so addChangedFile changes the caller's
 * map. equals and hashCode compare both fields, with null equal only to null.
 */
package com.ixtavan.commons.lang.utils.file;

import java.io.File;
import java.util.Map;

public class FolderChangedEvent {
	private File folder;
	private Map<File, FileChangedType> changeTypeOfFile;
	public File getFolder() {
		return folder;
	}
	public void setFolder(File folder) {
		this.folder = folder;
	}
	public Map<File, FileChangedType> getChangeTypeOfFile() {
		return changeTypeOfFile;
	}
	public void setChangeTypeOfFile(Map<File, FileChangedType> changeTypeOfFile) {
		this.changeTypeOfFile = changeTypeOfFile;
	}
	
	public void addChangedFile(File file, FileChangedType type){
		// Throws NullPointerException if the map is null; a second add for the same file replaces
		// its earlier type.
		changeTypeOfFile.put(file, type);
	}
	
	public FolderChangedEvent(File folder, Map<File, FileChangedType> changeTypeOfFile) {
		super();
		this.folder = folder;
		this.changeTypeOfFile = changeTypeOfFile;
	}
	
	/**
	 * The hash follows the map's current content, so adding files after placing the event in a
	 * hash set changes its hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((changeTypeOfFile == null) ? 0 : changeTypeOfFile.hashCode());
		result = prime * result + ((folder == null) ? 0 : folder.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// A subclass instance is never equal to a plain FolderChangedEvent.
		if (getClass() != obj.getClass())
			return false;
		FolderChangedEvent other = (FolderChangedEvent) obj;
		if (changeTypeOfFile == null) {
			if (other.changeTypeOfFile != null)
				return false;
		} else if (!changeTypeOfFile.equals(other.changeTypeOfFile))
			return false;
		if (folder == null) {
			if (other.folder != null)
				return false;
		} else if (!folder.equals(other.folder))
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "FolderChangedEvent [folder=" + folder + ", changeTypeOfFile="
				+ changeTypeOfFile + "]";
	}
	
}
