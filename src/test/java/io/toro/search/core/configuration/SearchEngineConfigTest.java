/*
 * Tests the lifecycle of the index configuration. Reopening a folder keeps its documents unless
 * the CREATE open mode is used, and close runs shutdown listeners and waits for a running index
 * job. A per-field analyzer, chosen by a name pattern, changes how matching fields are indexed and
 * searched.
 */
package io.toro.search.core.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.toro.search.core.index.exception.IndexException;
import io.toro.search.core.searchengine.ide.impl.IDESearchEngineComponent;
import io.toro.search.core.searchengine.ide.index.unit.SourceIndexUnit;

import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchEngineConfigTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Counts every document the engine sees by running a match-all query.
   */
  private int count(SearchEngineConfig config) {
    return new IDESearchEngineComponent(config).search(new MatchAllDocsQuery()).getTotalHits();
  }

  @Test
  public void reopenKeepsOrEmptiesTheIndexAndCloseRunsListeners() throws Exception {
    Path folder = temp.newFolder("index").toPath();
    AtomicBoolean shutdown = new AtomicBoolean();
    // The listener sets a flag so the test can see that close ran it.
    SearchEngineConfig config = new SearchEngineConfig.SearchEngineConfigBuilder(folder).shutdownListener(() -> shutdown.set(true)).build();
    new IDESearchEngineComponent(config).index(new SourceIndexUnit("u1", null, "java", "x", "a", null)).get();
    config.close();
    assertTrue(shutdown.get());

    config = new SearchEngineConfig.SearchEngineConfigBuilder(folder).build();
    assertEquals(1, count(config));
    config.close();

    // CREATE opens the same folder but discards what earlier runs wrote, so the count drops from 1
    // to 0.
    config = new SearchEngineConfig.SearchEngineConfigBuilder(folder).openMode(IndexWriterConfig.OpenMode.CREATE).build();
    assertEquals(0, count(config));
    config.close();
  }

  @Test
  public void closeWaitsForQueuedIndexJobs() throws Exception {
    Path folder = temp.newFolder("index").toPath();
    SearchEngineConfig config = new SearchEngineConfig.SearchEngineConfigBuilder(folder).build();
    // The latch lets close start only once the job is running, and the 300 ms sleep keeps the job
    // busy while close is called, so the later count of 1 shows that close waited for it.
    CountDownLatch started = new CountDownLatch(1);
    config.getJobHandler().submitAsyncIndexJob(writer -> {
      started.countDown();
      try {
        Thread.sleep(300);
        writer.addDocument(Collections.singleton(new StringField("index_type", IDESearchEngineComponent.INDEX_TYPE, Field.Store.NO)));
      } catch (Exception e) {
        throw new IndexException(e);
      }
    });
    started.await();
    config.close();

    config = new SearchEngineConfig.SearchEngineConfigBuilder(folder).build();
    assertEquals(1, count(config));
    config.close();
  }

  @Test
  public void analyzerAppliesToMatchingFields() throws Exception {
    SearchEngineConfig config = new SearchEngineConfig.SearchEngineConfigBuilder(temp.newFolder("index").toPath())
        .analyzer("cont.*", new StandardAnalyzer()).build();
    IDESearchEngineComponent engine = new IDESearchEngineComponent(config);
    engine.index(new SourceIndexUnit("u1", null, "java", "Hello World", "Hello", null)).get();

    assertEquals(1, engine.search(engine.getQueryParser("contents").parse("HELLO")).getTotalHits());
    config.close();
  }
}
