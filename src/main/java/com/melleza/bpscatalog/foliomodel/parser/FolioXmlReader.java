/*
 * Parses one article manifest into an ArticleDescriptor with an XmlPullParser, after copying in
 * the root directory and binding that the caller gives. A parse or read failure, or a manifest
 * without its id or title, comes out as FolioReaderException. The input stream is closed before
 * the method returns or throws.
 */
package com.melleza.bpscatalog.foliomodel.parser;

import android.util.Xml;

import com.melleza.bpscatalog.model.vo.ArticleDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads an article manifest of the form
 * {@code <article id="..."><title>...</title><description>...</description><author>...</author><kicker>...</kicker></article>}.
 * The id and the title are required; other elements are optional.
 */
@Singleton
public class FolioXmlReader {

    @Inject
    public FolioXmlReader() {}

    public ArticleDescriptor readArticleFolioXml(InputStream in, File rootDir, boolean isRightBinding) throws FolioReaderException {
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.rootDir = rootDir;
        descriptor.isRightBinding = isRightBinding;

        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the XML declaration or the byte
            // order.
            parser.setInput(in, null);
            parser.nextTag();
            // The root element must be "article"; any other root throws XmlPullParserException,
            // which is reported as a malformed manifest.
            parser.require(XmlPullParser.START_TAG, null, "article");
            descriptor.id = parser.getAttributeValue(null, "id");

            // nextTag skips whitespace and stops at each child's start tag; at the closing article
            // tag it returns END_TAG, which ends the loop. nextText leaves the parser at the
            // child's end tag. An unknown child is skipped only when it holds plain text, since
            // nested elements make nextText throw. A repeated element keeps its last value.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String text = parser.nextText();
                if (name.equals("title"))
                    descriptor.title = text;
                else if (name.equals("description"))
                    descriptor.description = text;
                else if (name.equals("author"))
                    descriptor.author = text;
                else if (name.equals("kicker"))
                    descriptor.kicker = text;
            }
        } catch (XmlPullParserException e) {
            throw new FolioReaderException("Malformed article manifest", e);
        } catch (IOException e) {
            throw new FolioReaderException("Cannot read article manifest", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }

        // Checked after the parse, so a well-formed manifest without a required field still fails;
        // for example, an article element with a title child but no id attribute.
        if (descriptor.id == null || descriptor.title == null)
            throw new FolioReaderException("The article manifest lacks its id or title");
        return descriptor;
    }
}
