/*
 * Fetches the folio listing from LibraryServer, builds a Folio for each entry with FolioFactory,
 * and finds the model's folios whose ids the listing lacks. It then adds, removes and stamps the
 * model with the modification key, and finally persists. The model grants that key because the
 * operation is state changing and has the model as its owner.
 */
package com.melleza.bpscatalog.library.operation;

import com.melleza.bpscatalog.library.model.LibraryModel;
import com.melleza.bpscatalog.model.Folio;
import com.melleza.bpscatalog.model.FolioFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import standin.LibraryServer;

/**
 * Brings the library in line with the server's folio listing: listed folios are added, the others
 * removed, and the server's last-modified date is kept. The model is then persisted.
 */
public class LibraryUpdate extends Operation<Void> {
    @Inject LibraryServer _libraryServer;
    @Inject FolioFactory _folioFactory;

    private final LibraryModel _libraryModel;

    public LibraryUpdate(LibraryModel libraryModel) {
        // true marks the work as state changing, so registering with the owner provides the _key
        // used below.
        super(true);
        _libraryModel = libraryModel;
        setOwner(libraryModel);
    }

    @Override
    public void doWork() throws Throwable {
        JSONObject listing = _libraryServer.getFolioListing();
        JSONArray entries = listing.getJSONArray("folios");

        // Every listed folio goes to addFolios, including folios already in the model.
        List<Folio> listed = new ArrayList<Folio>();
        Set<String> listedIds = new HashSet<String>();
        for (int i = 0; i < entries.length(); i++) {
            Folio folio = _folioFactory.createFolio(entries.getJSONObject(i));
            listed.add(folio);
            listedIds.add(folio.getId());
        }

        List<Folio> unlisted = new ArrayList<Folio>();
        // A folio is unlisted only when its id is missing from this listing; for example, a model
        // holding a, b and c with a listing of b and d removes a and c.
        for (Folio folio : _libraryModel.getFolios().values()) {
            if (!listedIds.contains(folio.getId()))
                unlisted.add(folio);
        }

        // Add, then remove, then the date, then persist. A missing "lastModified" throws after the
        // add and remove, before persist is reached.
        _libraryModel.addFolios(_key, listed);
        _libraryModel.removeFolios(_key, unlisted);
        _libraryModel.setServerLastModifiedDate(_key, listing.getString("lastModified"));
        _libraryModel.persist();
    }
}
