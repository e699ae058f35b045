package com.melleza.bpscatalog.library;

import com.melleza.bpscatalog.library.preview.FolioPreviewProvider;

/**
 * Joins a cover grid to the provider of folio previews.
 */
public class PreviewCachingStrategy {
    final CoverGridView _view;
    final FolioPreviewProvider _folioPreviewProvider;

    public PreviewCachingStrategy(CoverGridView view, FolioPreviewProvider folioPreviewProvider) {
        _view = view;
        _folioPreviewProvider = folioPreviewProvider;
    }
}
