/*
 * Serializable pair of a file name and the file's content held as a String; both start null, and
 * nothing here reads or writes a file.
 */
package org.quatetix.tv.player.model.data;

import java.io.Serializable;

public class Privacy implements Serializable {

	private String fileName;
	private String fileContent;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileContent() {
		return fileContent;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}
}
