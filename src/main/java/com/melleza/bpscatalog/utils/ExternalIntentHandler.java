/*
 * Asks the package manager whether any installed activity would open a uri with a view intent,
 * without starting one.
 */
package com.melleza.bpscatalog.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ExternalIntentHandler {
    private final Context _context;

    @Inject
    public ExternalIntentHandler(Context context) {
        _context = context;
    }

    /**
     * Whether an installed activity handles ACTION_VIEW on the uri.
     */
    public boolean canHandleUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // With flags 0 the query does not require the default category; an empty result means no
        // activity matches.
        return !_context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
