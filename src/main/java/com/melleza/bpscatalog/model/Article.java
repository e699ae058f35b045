/*
 * Pairs an article's fixed identity (folio, id and root folder) with a descriptor that only the
 * holder of the modification key inherited from ModelObject can replace.
 */
package com.melleza.bpscatalog.model;

import com.melleza.bpscatalog.model.vo.ArticleDescriptor;
import com.melleza.bpscatalog.utils.ModificationKey;

import java.io.File;

/**
 * An article of a folio, stored under its root folder.
 */
public class Article extends ModelObject {
    private final Folio _folio;
    private final String _id;
    private final File _root;
    private ArticleDescriptor _descriptor;

    public Article(Folio folio, String id, File root) {
        _folio = folio;
        _id = id;
        _root = root;
    }

    public File getRoot() {
        return _root;
    }

    public Folio getFolio() {
        return _folio;
    }

    public String getId() {
        return _id;
    }

    public synchronized ArticleDescriptor getDescriptor() {
        return _descriptor;
    }

    /**
     * Synchronized on the same object as ModelObject's methods, so the key cannot be swapped
     * between the check and the write; the descriptor is stored by reference, not copied.
     */
    public synchronized void updateWith(ModificationKey modificationKey, ArticleDescriptor descriptor) {
        if (!validateKey(modificationKey))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

        _descriptor = descriptor;
    }
}
