/*
 * Reads app settings from resources through the injected Context on each call. Nothing is cached,
 * so every call returns the resource's current value.
 */
package com.melleza.bpscatalog.configuration;

import android.content.Context;

import com.melleza.bpscatalog.R;
import com.melleza.bpscatalog.library.model.Marketplace;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's settings, read from res/values/settings.xml.
 */
@Singleton
public class SettingsService {
    private final Context _context;

    @Inject
    public SettingsService(Context context) {
        _context = context;
    }

    public boolean isAdobeContentViewer() {
        return _context.getResources().getBoolean(R.bool.adobe_content_viewer);
    }

    public Marketplace getMarketplace() {
        // valueOf needs the string to match a Marketplace constant name exactly, case included;
        // any other value throws IllegalArgumentException.
        return Marketplace.valueOf(_context.getString(R.string.marketplace));
    }
}
