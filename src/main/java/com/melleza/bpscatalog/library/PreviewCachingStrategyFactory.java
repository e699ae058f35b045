/*
 * Singleton factory that gives each new PreviewCachingStrategy the field-injected
 * FolioPreviewProvider together with its CoverGridView, so create needs injection finished first.
 */
package com.melleza.bpscatalog.library;

import com.melleza.bpscatalog.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory {

    @Inject FolioPreviewProvider _folioPreviewProvider;

    @Inject
    public PreviewCachingStrategyFactory() {}

    public PreviewCachingStrategy create(CoverGridView view) {
        return new PreviewCachingStrategy(view, _folioPreviewProvider);
    }
}
