/*
 * Checks that a job that throws does not stall the shared job handler. After a failed index job, a
 * normal index through the engine still commits, and a search job sees exactly its one document.
 */
package io.toro.search.core.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import io.toro.search.core.index.exception.IndexException;
import io.toro.search.core.searchengine.ide.impl.IDESearchEngineComponent;
import io.toro.search.core.searchengine.ide.index.unit.SourceIndexUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobHandlerTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void failingJobDoesNotBlockLaterCommits() throws Exception {
    SearchEngineConfig config = new SearchEngineConfig.SearchEngineConfigBuilder(temp.newFolder("index").toPath()).build();
    JobHandler handler = config.getJobHandler();

    handler.submitIndexJob(writer -> {
      throw new IndexException("fails");
    });
    new IDESearchEngineComponent(config).index(new SourceIndexUnit("u1", null, "java", "x", "a", null)).get();

    // No uncommitted changes shows that the later index call's writes reached a commit.
    assertFalse(config.getIndexWriter().hasUncommittedChanges());
    // A count of 1 also shows that the failing job added nothing.
    assertEquals(Integer.valueOf(1), handler.submitAsyncSearchJob(searcher -> searcher.getIndexReader().numDocs()).get());
    config.close();
  }
}
