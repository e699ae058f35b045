/*
 * Abstract operation base; forwards isStateChanging unchanged to Operation.
 */
package com.melleza.bpscatalog.library.operation;

public abstract class BaseFolioDownload<T> extends Operation<T> {
	protected BaseFolioDownload(boolean isStateChanging) {
		super(isStateChanging);
	}
}
