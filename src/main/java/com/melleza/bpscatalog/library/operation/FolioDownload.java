/*
 * BaseFolioDownload fixed to FolioDownloadProgress; forwards isStateChanging, adding nothing else.
 */
package com.melleza.bpscatalog.library.operation;

public abstract class FolioDownload extends BaseFolioDownload<FolioDownloadProgress> {
	protected FolioDownload(boolean isStateChanging) {
		super(isStateChanging);
	}
}
