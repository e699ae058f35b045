/*
 * Abstract DownloadProgress subtype; forwards totalBytes to its parent constructor.
 */
package com.melleza.bpscatalog.library.operation;

public abstract class FolioDownloadProgress extends DownloadProgress {
	protected FolioDownloadProgress(long totalBytes) {
		super(totalBytes);
	}
}
