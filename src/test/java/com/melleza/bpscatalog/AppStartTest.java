package com.melleza.bpscatalog;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: MainApplication from the manifest, LibraryActivity launched, the library
 * updated from the library stand-in. Also the README's start command, which prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void libraryScreenListsTheStandInsFolios() throws Exception {
        ShadowLog.stream = System.out;
        final LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);

        Await.until(() -> activity._coverGridView.getAdapter().getCount() == 3);

        ListAdapter adapter = activity._coverGridView.getAdapter();
        System.out.println("Library screen lists:");
        for (int i = 0; i < adapter.getCount(); i++)
            System.out.println("  " + adapter.getItem(i));

        assertEquals("Autumn Catalog 102", adapter.getItem(0));
        assertEquals("Summer Catalog 101", adapter.getItem(1));
        assertEquals("Spring Catalog 100", adapter.getItem(2));
    }
}
