/*
 * Abstract operation with a Void result; forwards isStateChanging to Operation.
 */
package com.melleza.bpscatalog.library.operation;

public abstract class FolioArchive extends Operation<Void> {
	protected FolioArchive(boolean isStateChanging) {
		super(isStateChanging);
	}
}
