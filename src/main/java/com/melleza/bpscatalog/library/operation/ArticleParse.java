/*
 * Operation that parses one article's Folio.xml manifest and applies the result to that article.
 * The constructor stores the article and the binding direction passed to the XML reader, and sets
 * the article as the operation's owner; the injected fields must be filled before doWork runs.
 * doWork builds the manifest path under the article's root folder, opens it through the stream
 * factory, reads an article descriptor and passes it to the article together with the operation's
 * key.
 */
package com.melleza.bpscatalog.library.operation;

import com.melleza.bpscatalog.debug.log.DpsLog;
import com.melleza.bpscatalog.debug.log.DpsLogCategory;
import com.melleza.bpscatalog.foliomodel.parser.FolioReaderException;
import com.melleza.bpscatalog.foliomodel.parser.FolioXmlReader;
import com.melleza.bpscatalog.logging.LoggingService;
import com.melleza.bpscatalog.model.Article;
import com.melleza.bpscatalog.model.vo.ArticleDescriptor;
import com.melleza.bpscatalog.persistence.PersistenceManager;
import com.melleza.bpscatalog.utils.FileUtils;
import com.melleza.bpscatalog.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.inject.Inject;

public class ArticleParse extends Operation<Void> {
	@Inject FolioXmlReader _folioXmlReader;
	@Inject StreamFactory _streamFactory;
	@Inject FileUtils _fileUtils;
	@Inject PersistenceManager _persistenceManager;
	@Inject LoggingService _loggingService;

	/**
	 * Passed unchanged to readArticleFolioXml.
	 */
	boolean _isRightBinding = false;
	private Article _article;

    public ArticleParse(Article article, boolean isRightBinding) {
        super(true);

        _article = article;
		_isRightBinding = isRightBinding;

		this.setOwner(_article);
    }

    @Override
    public void doWork() throws FileNotFoundException, URISyntaxException, FolioReaderException, Throwable {
		try {
			final File rootDir = _article.getRoot();
			// The path is the root's absolute path, the platform separator and Folio.xml, so a
			// root at /data/a gives /data/a/Folio.xml where the separator is a slash.
			final File manifestFile = _fileUtils.createFile(rootDir.getAbsolutePath() + File.separatorChar + "Folio.xml");
			InputStream in = this._streamFactory.createFileInputStream(manifestFile);
			ArticleDescriptor descriptor = this._folioXmlReader.readArticleFolioXml(in, rootDir, _isRightBinding);
			_article.updateWith(super._key, descriptor);
		} catch(FileNotFoundException fileNotFound) {
			// A missing manifest is reported as MISSING_DATA with the folio and article ids,
			// logged, then rethrown so the operation still fails.
			_loggingService.createLogBuilder()
					.setIssueId(_article.getFolio().getId())
					.setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
					.setClientEventErrorType(LoggingService.ClientEventErrorType.MISSING_DATA)
					.setArticleId(_article.getId())
					.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
					.send();
			DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, fileNotFound, "Article manifest was not found %s", fileNotFound.getMessage());
			throw fileNotFound;
		} catch(FolioReaderException ex) {
			// Parse failures are reported the same way but as XML_PARSE; any other Throwable
			// propagates without this reporting.
			_loggingService.createLogBuilder()
					.setIssueId(_article.getFolio().getId())
					.setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
					.setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
					.setArticleId(_article.getId())
					.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
					.send();
			DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, ex, "Exception thrown while reading folio.");
			throw ex;
		}
    }
}
