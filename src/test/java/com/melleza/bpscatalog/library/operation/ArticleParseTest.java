/*
 * Tests ArticleParse reading an article's Folio.xml into an ArticleDescriptor, and
 * DownloadProgress equality and copying. parse() writes the manifest, or none, into a fresh
 * temporary folder. It then starts the operation on the application's BackgroundExecutor and
 * blocks on the removed signal, which fires when the operation ends. Failures are expected to be
 * stored on the operation and also reported as events logged under the ReportingBackend tag.
 */
package com.melleza.bpscatalog.library.operation;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.melleza.bpscatalog.MainApplication;
import com.melleza.bpscatalog.foliomodel.parser.FolioReaderException;
import com.melleza.bpscatalog.model.*;
import com.melleza.bpscatalog.model.vo.ArticleDescriptor;
import com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor;

import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.*;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ArticleParseTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Article article;

    /**
     * Blocks up to ten seconds for the removed signal; the article field is replaced on each call,
     * so assertions see the latest parse's article.
     */
    private ArticleParse parse(String manifest, boolean rightBinding) throws Exception {
        File root = tmp.newFolder();
        if (manifest != null) Files.write(new File(root, "Folio.xml").toPath(), manifest.getBytes(UTF_8));
        article = new Article(new FolioFactory().createFolio(new JSONObject("{\"id\":\"f-1\"}")), "a1", root);
        ArticleParse parse = new ArticleParse(article, rightBinding);
        CountDownLatch removed = new CountDownLatch(1);
        parse.getRemovedSignal().add(op -> removed.countDown());
        parse.start(MainApplication.getApplication().getApplicationGraph().get(BackgroundExecutor.class));
        assertTrue(removed.await(10, SECONDS));
        return parse;
    }

    /**
     * count is the total number of ReportingBackend entries so far, which accumulates across calls
     * within one test; only the latest entry, at count - 1, is checked for the issue, article and
     * error fields.
     */
    private static void assertReported(int count, String errorType) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ReportingBackend");
        assertEquals(count, logs.size());
        String event = logs.get(count - 1).msg;
        for (String field : new String[] {"issueId=f-1", "articleId=a1", "clientEvent=VIEWER_ARTICLE_ERROR",
                "clientEventErrorType=" + errorType, "clientEventUnderlyingReason=CANNOT_LOAD_ARTICLE"})
            assertTrue(event, event.contains(field));
    }

    /**
     * Renders the four counts as total|downloaded|extracted|validated.
     */
    private static String counts(DownloadProgress p) {
        return p.getTotalBytes() + "|" + p.getBytesDownloaded() + "|" + p.getBytesExtracted() + "|" + p.getBytesValidated();
    }

    @Test
    public void manifestFieldsAreAppliedToTheArticle() throws Exception {
        // Each manifest element lands in the matching descriptor field, the descriptor points at
        // the article root, and a clean parse reports nothing.
        assertNull(parse("<article id=\"a1\"><title>Cover</title><description>About</description>"
                + "<author>Ann</author><kicker>News</kicker></article>", true).getThrowable());
        ArticleDescriptor d = article.getDescriptor();
        assertEquals("a1|Cover|About|Ann|News", d.id + "|" + d.title + "|" + d.description + "|" + d.author + "|" + d.kicker);
        assertEquals(article.getRoot(), d.rootDir);
        assertTrue(d.isRightBinding);
        assertTrue(ShadowLog.getLogsForTag("ReportingBackend").isEmpty());
    }

    @Test
    public void missingOrMalformedManifestIsReportedAndRethrown() throws Exception {
        // With no Folio.xml, the FileNotFoundException is kept on the operation, no descriptor is
        // set, and one MISSING_DATA event is logged.
        assertTrue(parse(null, false).getThrowable() instanceof FileNotFoundException);
        assertNull(article.getDescriptor());
        assertReported(1, "MISSING_DATA");

        // A truncated manifest fails with FolioReaderException and adds a second event, XML_PARSE.
        assertTrue(parse("<article id=\"a1\"><title>Cover", false).getThrowable() instanceof FolioReaderException);
        assertNull(article.getDescriptor());
        assertReported(2, "XML_PARSE");
    }

    @Test
    public void downloadProgressComparesAndOverridesAllFourCounts() {
        // override copies the receiver's four counts into the target, replacing each one whose
        // argument is not null. Here base becomes 100|10|20|30, and copy then receives exactly
        // those, whatever its constructor argument.
        DownloadProgress base = new DownloadProgress(0), copy = new DownloadProgress(5);
        new DownloadProgress(0).override(base, 100L, 10L, 20L, 30L);
        base.override(copy, null, null, null, null);
        assertEquals(base, copy);
        assertEquals(base.hashCode(), copy.hashCode());

        String[] expected = {"1|10|20|30", "100|1|20|30", "100|10|1|30", "100|10|20|1"};
        // Setting any single count to 1 must break both equality and the hash; for i = 1 the
        // expected result is 100|1|20|30.
        for (int i = 0; i < 4; i++) {
            Long[] c = new Long[4];
            c[i] = 1L;
            DownloadProgress other = new DownloadProgress(100);
            base.override(other, c[0], c[1], c[2], c[3]);
            assertEquals(expected[i], counts(other));
            assertNotEquals(base, other);
            assertNotEquals(base.hashCode(), other.hashCode());
        }
        // Overriding into other never changes base.
        assertEquals("100|10|20|30", counts(base));
    }
}
