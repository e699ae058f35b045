/*
 * Holds the byte counts of a download: the total, and how many bytes have been downloaded,
 * validated and extracted. Only the downloaded count has a setter; override copies one instance's
 * counts into another with per-field replacements.
 */
package com.melleza.bpscatalog.library.operation;

public class DownloadProgress {
	/**
	 * Every count starts at zero except the total, which the constructor sets.
	 */
	private long _totalBytes = 0;
	private long _bytesDownloaded = 0;
	private long _bytesValidated = 0;
	private long _bytesExtracted = 0;

	public DownloadProgress(long totalBytes) {
		_totalBytes = totalBytes;
	}

	protected void setBytesDownloaded(long bytesDownloaded) {
		_bytesDownloaded = bytesDownloaded;
	}

	public long getTotalBytes() {
		return _totalBytes;
	}
	public long getBytesDownloaded() {
		return _bytesDownloaded;
	}
	public long getBytesValidated() {
		return _bytesValidated;
	}
	public long getBytesExtracted() {
		return _bytesExtracted;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is folded to an int by XOR-ing its high and low 32 bits, then combined with 31
		// as the multiplier.
		result = prime * result + (int) (_bytesDownloaded ^ (_bytesDownloaded >>> 32));
		result = prime * result + (int) (_bytesExtracted ^ (_bytesExtracted >>> 32));
		result = prime * result + (int) (_bytesValidated ^ (_bytesValidated >>> 32));
		result = prime * result + (int) (_totalBytes ^ (_totalBytes >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Uses getClass rather than instanceof, so a subclass instance never equals a base
		// instance.
		if (getClass() != obj.getClass()) {
			return false;
		}
		DownloadProgress other = (DownloadProgress) obj;
		if (_bytesDownloaded != other._bytesDownloaded) {
			return false;
		}
		if (_bytesExtracted != other._bytesExtracted) {
			return false;
		}
		if (_bytesValidated != other._bytesValidated) {
			return false;
		}
		if (_totalBytes != other._totalBytes) {
			return false;
		}
		return true;
	}

	/**
	 * Writes into progress, not into this object: each non-null argument wins, otherwise this
	 * object's value is copied. Argument order is total, downloaded, extracted, validated, so
	 * a.override(b, null, 500L, null, null) gives b a's total, extracted and validated counts with
	 * 500 downloaded.
	 */
	protected void override(DownloadProgress progress, Long totalBytes, Long bytesDownloaded, Long bytesExtracted, Long bytesValidated) {
		progress._totalBytes = totalBytes != null ? totalBytes : _totalBytes;
		progress._bytesDownloaded = bytesDownloaded != null ? bytesDownloaded : _bytesDownloaded;
		progress._bytesValidated = bytesValidated != null ? bytesValidated : _bytesValidated;
		progress._bytesExtracted = bytesExtracted != null ? bytesExtracted : _bytesExtracted;
	}
}
