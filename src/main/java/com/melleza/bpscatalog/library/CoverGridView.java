/*
 * Shows folios as plain text cells. setFolios builds one label per folio and replaces the whole
 * adapter on each call, so the grid always shows the latest list in full.
 */
package com.melleza.bpscatalog.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.melleza.bpscatalog.model.Folio;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's grid of folios: one cell a folio, showing its title and folio number.
 */
public class CoverGridView extends GridView {

    public CoverGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFolios(List<Folio> folios) {
        List<String> labels = new ArrayList<String>();
        // A null list gives an empty adapter and clears the grid.
        if (folios != null) {
            for (Folio folio : folios)
                labels.add(folio.getMagazineTitle() + " " + folio.getFolioNumber());
        }
        // The platform's single-line text layout shows each label; the new adapter drops whatever
        // the grid showed before.
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, labels));
    }
}
