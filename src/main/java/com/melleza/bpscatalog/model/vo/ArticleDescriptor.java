/*
 * Public, unvalidated manifest fields; Article keeps the instance itself, so later edits show
 * through getDescriptor.
 */
package com.melleza.bpscatalog.model.vo;

import java.io.File;

/**
 * The fields of an article's manifest.
 */
public class ArticleDescriptor {
    public String id;
    public String title;
    public String description;
    public String author;
    public String kicker;
    public File rootDir;
    public boolean isRightBinding;
}
