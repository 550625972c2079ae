/*
 * Builds and owns the Lucene index stack: a file-system Directory, an IndexWriter using a
 * per-field-pattern analyzer, a SearcherManager refreshed by a daemon timer, and the JobHandler
 * that runs work against them. Instances come only through SearchEngineConfigBuilder, which
 * compiles analyzer patterns, supplies a default logger and passes on shutdown listeners. close
 * tears the stack down in order: listeners, job pools, writer, timer, searcher manager, then
 * directory.
 */
package io.toro.search.core.configuration;

import io.toro.search.core.analysis.SearchEngineAnalyzerMatcher;
import io.toro.search.core.listener.ShutdownListener;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.LowerCaseFilterFactory;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.core.WhitespaceTokenizerFactory;
import org.apache.lucene.analysis.custom.CustomAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.SimpleMergedSegmentWarmer;
import org.apache.lucene.search.SearcherFactory;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.PrintStreamInfoStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchEngineConfig implements Closeable {

  /**
   * -1 asks JobHandler to choose the thread count itself; any value of zero or below does the
   * same.
   */
  public static final int DEFAULT_INDEX_HANDLER_N_THREAD = -1;
  public static final int DEFAULT_SEARCH_HANDLER_N_THREAD = -1;
  /**
   * Milliseconds between timer-driven searcher refreshes; zero or below creates no timer.
   */
  public static final int DEFAULT_SEARCH_MANAGER_REFRESH_INTERVAL = 1000; // ms
  /**
   * Size of the in-memory buffer the writer fills before it flushes a segment to disk.
   */
  public static final double DEFAULT_INDEX_RAM_BUFFER_SIZE_MB = 48d;
  public static final IndexWriterConfig.OpenMode DEFAULT_OPEN_MODE = IndexWriterConfig.OpenMode.CREATE_OR_APPEND;

  private final JobHandler jobHandler;
  private final Logger logger;
  private final Directory indexDirectory;
  private final Analyzer analyzer;
  private final IndexWriter indexWriter;
  private final SearcherManager searchManager;
  private final IndexWriterConfig.OpenMode openMode;
  /**
   * Stays null unless the builder received at least one listener.
   */
  private Set<ShutdownListener> shutdownListeners;
  private Timer indexAsyncUpdater;

  private void setShutdownListeners(Set<ShutdownListener> shutdownListeners) {
    this.shutdownListeners = shutdownListeners;
  }

  /**
   * Setup order matters: analyzers before the writer that uses them, the writer before the
   * SearcherManager opened from it, and the JobHandler last because its constructor reads this
   * config's logger.
   */
  private SearchEngineConfig(final Path indexDirectoryPath, final IndexWriterConfig.OpenMode openMode, double indexRamBufferSizeMb, int searchManagerRefreshInterval, int indexHandlerNThread, int searchHandlerNThread, Logger logger, Map<Pattern, Analyzer> analyzers) throws IOException {

    if (!Files.exists(indexDirectoryPath)) Files.createDirectories(indexDirectoryPath);
    if (!Files.isDirectory(indexDirectoryPath)) throw  new IllegalArgumentException("Index directory must be a directory");

    this.logger = logger;
    // Lucene's infoStream diagnostics and merge-warmer messages are written through this stream
    // into LoggerOutputStream.
    PrintStream loggerPs = new PrintStream(new LoggerOutputStream(logger));

    if (analyzers ==  null) analyzers = new HashMap<>();
    // Fields ending with the case-insensitive suffix are tokenized on whitespace and lowercased
    Pattern lowerCase = Pattern.compile(".*" + SearchEngineAnalyzerMatcher.CASE_INSENSITIVE_FIELD_SUFFIX, Pattern.CASE_INSENSITIVE);
    // Pattern.matches needs a full match, so a field qualifies only if it ends in the suffix in
    // any case, e.g. "path_CASE_INSENSITIVE" but not "case_insensitive_path". When a user pattern
    // also matches, HashMap iteration order decides which analyzer is used.
    analyzers.put(lowerCase, CustomAnalyzer.builder()
          .withTokenizer(WhitespaceTokenizerFactory.class)
          .addTokenFilter(LowerCaseFilterFactory.class)
          .build());

    // Fields that match no pattern are split on whitespace with their case kept.
    this.analyzer = new SearchEngineAnalyzerMatcher(new WhitespaceAnalyzer(), analyzers);
    this.indexDirectory = FSDirectory.open(indexDirectoryPath);

    IndexWriterConfig indexWriterConfig = new IndexWriterConfig(analyzer)
            .setOpenMode(openMode).setRAMBufferSizeMB(indexRamBufferSizeMb)
            .setMergedSegmentWarmer(new SimpleMergedSegmentWarmer(new PrintStreamInfoStream(loggerPs)))
            .setInfoStream(loggerPs);

    this.openMode = openMode;
    this.indexWriter = new IndexWriter(indexDirectory, indexWriterConfig);

    // Commits at once so the directory holds a valid index, even an empty one, from the start;
    // with OpenMode.CREATE this also persists the replacement of any earlier index.
    indexWriter.commit();
    this.searchManager = new SearcherManager(indexWriter, new SearcherFactory());

    if (searchManagerRefreshInterval > 0) {
      // A daemon timer named after the logger; the initial delay of 0 refreshes right away and
      // then once per interval.
      indexAsyncUpdater = new Timer(logger.getName(), true);
      indexAsyncUpdater.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          try {
            searchManager.maybeRefresh();
          } catch (AlreadyClosedException e) {
          } catch (IOException e) {
            logger.warn("Warning. Search manager unable to refresh. Changes may not reflect during search operations", e);
          }
        }
      }, 0, searchManagerRefreshInterval);
    }

    // Passing this before the constructor ends works because logger, writer and searchManager are
    // already assigned.
    jobHandler = new JobHandler(this, indexHandlerNThread, searchHandlerNThread);

  }

  public JobHandler getJobHandler() {
    return jobHandler;
  }

  public IndexWriterConfig.OpenMode getOpenMode() {
    return openMode;
  }

  public Logger getLogger() {
    return logger;
  }

  public IndexWriter getIndexWriter() {
    return indexWriter;
  }

  public SearcherManager getSearchManager() {
    return searchManager;
  }

  /**
   * Each listener has its own try block, so one failure is logged and the remaining listeners
   * still shut down.
   */
  @Override
  public void close() throws IOException {

    if (shutdownListeners != null) {
      for(ShutdownListener shutdownListener: shutdownListeners) {
        try {
          shutdownListener.shutdown();
        } catch (Exception e) {
          logger.error("Unable to shutdown search engine component. Skipping component.", e);
        }
      }
    }

    // Queued and running index jobs finish before the writer and search manager they use close.
    jobHandler.close();
    // By Lucene's default, closing the writer commits any pending changes.
    indexWriter.close();
    // The timer is cancelled before the searcher manager closes, so its refresh task stops calling
    // the manager.
    if (indexAsyncUpdater != null) indexAsyncUpdater.cancel();
    searchManager.close();
    indexDirectory.close();
  }

  public Analyzer getAnalyzer() {
    return analyzer;
  }

  /**
   * Collects settings and builds a SearchEngineConfig; unset options keep the class defaults.
   */
  public static class SearchEngineConfigBuilder {

    private int indexHandlerNThread = DEFAULT_INDEX_HANDLER_N_THREAD;
    private int searchHandlerNThread = DEFAULT_SEARCH_HANDLER_N_THREAD;
    private int searchManagerRefreshInterval = DEFAULT_SEARCH_MANAGER_REFRESH_INTERVAL;
    private double indexRamBufferSizeMb = DEFAULT_INDEX_RAM_BUFFER_SIZE_MB;
    private IndexWriterConfig.OpenMode openMode = DEFAULT_OPEN_MODE;
    private Logger logger;
    private Set<ShutdownListener> shutdownListeners = new HashSet<>();
    private Map<String, Analyzer> analyzers = new HashMap<>();
    private Path indexDirectoryPath;

    /**
     * The directory is created here if missing; a path that exists as a regular file is rejected
     * with IllegalArgumentException.
     */
    public SearchEngineConfigBuilder(final Path indexDirectoryPath) throws IOException {
      if (!Files.exists(indexDirectoryPath)) Files.createDirectories(indexDirectoryPath);
      if (!Files.isDirectory(indexDirectoryPath)) throw  new IllegalArgumentException("Index directory must be a directory");
      this.indexDirectoryPath = indexDirectoryPath;
    }

    public SearchEngineConfigBuilder shutdownListener(ShutdownListener shutdownListener) {
      if(shutdownListener != null) shutdownListeners.add(shutdownListener);
      return this;
    }

    /**
     * The pattern string is compiled in build, so an invalid regex fails there rather than here.
     * Reusing a pattern string replaces the earlier analyzer, and null arguments are ignored.
     */
    public SearchEngineConfigBuilder analyzer(String pattern, Analyzer analyzer) {
      if (pattern != null && analyzer != null) analyzers.put(pattern, analyzer);
      return this;
    }

    public SearchEngineConfigBuilder openMode(IndexWriterConfig.OpenMode openMode) {
      this.openMode = openMode;
      return this;
    }

    public SearchEngineConfigBuilder indexHandlerNThread(int indexHandlerNThread) {
      this.indexHandlerNThread = indexHandlerNThread;
      return this;
    }

    public SearchEngineConfigBuilder searchHandlerNThread(int searchHandlerNThread) {
      this.searchHandlerNThread = searchHandlerNThread;
      return this;
    }

    public SearchEngineConfigBuilder indexRamBufferSizeMb(double indexRamBufferSizeMb) {
      this.indexRamBufferSizeMb = indexRamBufferSizeMb;
      return this;
    }

    public SearchEngineConfigBuilder logger(Logger logger) {
      this.logger = logger;
      return this;
    }

    public SearchEngineConfigBuilder searchManagerRefreshInterval(int searchManagerRefreshInterval) {
      this.searchManagerRefreshInterval = searchManagerRefreshInterval;
      return this;
    }

    public SearchEngineConfig build() throws IOException {

      // The default logger name also names the refresh timer and the commit thread.
      if(logger == null) logger = LoggerFactory.getLogger("Search Engine Handler");
      Map<Pattern, Analyzer> patternAnalyzer = new HashMap<>();
      for(String key: analyzers.keySet()) {
        // Patterns are compiled without flags, unlike the built-in case-insensitive suffix
        // pattern.
        patternAnalyzer.put(Pattern.compile(key), analyzers.get(key));
      }

      SearchEngineConfig config = new SearchEngineConfig(indexDirectoryPath, openMode, indexRamBufferSizeMb, searchManagerRefreshInterval, indexHandlerNThread, searchHandlerNThread, logger, patternAnalyzer);

      // An empty set leaves the listener field null, and close then skips the listener step.
      if (shutdownListeners.size() > 0) config.setShutdownListeners(shutdownListeners);
      return config;
    }
  }
}
