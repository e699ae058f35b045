/*
 * Contract for trimming the download queue to its top entry, monitoring downloads and noting
 * archived folios.
 */
package com.melleza.bpscatalog.library.operation;

import com.melleza.bpscatalog.model.Folio;

public interface DownloadManager {
	public void clearDownloadQueueExceptTop();

	public void monitor(BaseFolioDownload<?> newFolioDownload);

	public void informOfArchive(Folio folio);
}
