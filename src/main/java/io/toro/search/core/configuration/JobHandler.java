/*
 * Runs index and search work against the IndexWriter and SearcherManager held by
 * SearchEngineConfig. submitAsyncIndexJob hands each job to a ForkJoinPool, where submitIndexJob
 * executes it, refreshes the searcher and commits once no other index job is in flight. Search
 * jobs acquire a searcher from the manager, run, and release it, either on the calling thread or
 * on a work-stealing pool. close stops the pools, giving queued index work up to one minute to
 * finish.
 */
package io.toro.search.core.configuration;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.toro.search.core.concurrent.Job;
import io.toro.search.core.concurrent.SearchJob;
import io.toro.search.core.search.exception.SearchException;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.AlreadyClosedException;

public class JobHandler implements Closeable {

  /**
   * Number of index jobs currently between start and finish in submitIndexJob. A commit happens
   * only when it reads zero, so overlapping jobs share one commit.
   */
  private final AtomicInteger indexJobCounter = new AtomicInteger(0);
  private final ExecutorService indexerJobHandler;
  private final ExecutorService commitJobHandler;
  private final ExecutorService searchJobHandler;
  private final int indexNThread;
  private SearchEngineConfig config;

  public int getIndexNThread() {
    return indexNThread;
  }

  /**
   * Built by SearchEngineConfig's constructor, which passes itself in. A thread count of zero or
   * below picks a default: available processors for indexing, and the work-stealing pool's default
   * parallelism for search.
   */
  JobHandler(SearchEngineConfig config, int indexHandlerNThread, int searchHandlerNThread) {

    // Whitespace in the logger name becomes underscores, so the default name "Search Engine
    // Handler" gives threads named "Search_Engine_Handler_commit_thread-0".
    String threadName = config.getLogger().getName().replaceAll("\\s", "_");
    ThreadFactory daemonFactory = new ThreadFactoryBuilder().setDaemon(true).setNameFormat(threadName + "_commit_thread-%d").build();
    commitJobHandler = Executors.newSingleThreadExecutor(daemonFactory);

    if (indexHandlerNThread > 0) {
      indexNThread = indexHandlerNThread;
    } else {
      indexNThread = Runtime.getRuntime().availableProcessors();
    }

    ForkJoinPool.ForkJoinWorkerThreadFactory factory = new ForkJoinPool.ForkJoinWorkerThreadFactory() {
      @Override
      public ForkJoinWorkerThread newThread(ForkJoinPool pool) {
        ForkJoinWorkerThread worker = ForkJoinPool.defaultForkJoinWorkerThreadFactory.newThread(pool);
        worker.setName("searchEngine_indexing_thread-" + worker.getPoolIndex());
        return worker;
      }
    };

    // asyncMode true runs queued tasks in FIFO order. The null handler leaves uncaught exceptions
    // to the default, but submitIndexJob already catches job failures.
    indexerJobHandler = new ForkJoinPool(indexNThread, factory, null, true);

    if (searchHandlerNThread > 0) {
      searchJobHandler = Executors.newWorkStealingPool(searchHandlerNThread);
    } else {
      searchJobHandler = Executors.newWorkStealingPool();
    }

    this.config = config;
  }

  /**
   * Runs the job on the calling thread. Callers that want pooled execution go through
   * submitAsyncIndexJob instead.
   */
  public void submitIndexJob(Job job) {

    indexJobCounter.incrementAndGet();

    try {
      job.execute(config.getIndexWriter());
    } catch (Exception e) {
      // A failed job leaves the in-flight count and returns early, so it triggers neither a
      // refresh nor a commit.
      indexJobCounter.decrementAndGet();
      config.getLogger().error("Index job operation failed", e);
      return;
    }

    try {
      // Refreshing here makes the job's changes visible to later searches without waiting for the
      // timer. AlreadyClosedException is ignored because it arises when the manager has already
      // been closed during shutdown.
      config.getSearchManager().maybeRefresh();
    } catch (AlreadyClosedException e) {
    } catch (IOException e) {
      config.getLogger().warn("Warning. Search manager unable to refresh. Changes may not reflect during search operations", e);
    }

    indexJobCounter.decrementAndGet();

    // Commit only once no other index job is still running
    if (config.getIndexWriter().hasUncommittedChanges() && indexJobCounter.get() == 0) {
      config.getLogger().trace("Initiating index commit operation");
      try {
        config.getIndexWriter().commit();
      } catch (IOException e) {
        config.getLogger().warn("Warning! Index unable to commit to file system.", e);
      }
    } else {
      config.getLogger().trace("Commit operation skip. Index job queue not empty. Waiting for all job to finish before committing");
    }

  }

  /**
   * Each job becomes its own pool task. The returned future completes when all of them have
   * completed, and at once if no jobs are given. Job failures are logged inside submitIndexJob, so
   * they do not fail these futures.
   */
  public CompletableFuture<?> submitAsyncIndexJob(Job... jobs) {
    CompletableFuture<?>[] futures = new CompletableFuture[jobs.length];
    for (int x=0; x<jobs.length;x++) {
      Job job = jobs[x];
      futures[x] = CompletableFuture.runAsync(() -> submitIndexJob(job), indexerJobHandler);
    }
    return CompletableFuture.allOf(futures);
  }

  /**
   * The finally block releases the searcher even when the job throws. A closed manager yields null
   * instead of an error. Any other exception, whether from acquire, the job or release, is wrapped
   * in SearchException.
   */
  public <T> T submitSearchJob(SearchJob<T> job) throws SearchException {
      IndexSearcher searcher = null;
      try {
          try {
              searcher = config.getSearchManager().acquire();
              return job.search(searcher);
          } catch (AlreadyClosedException ex) {
              return null;
          } finally {
              if (searcher != null) {
                  config.getSearchManager().release(searcher);
              }
          }
      } catch (Exception e) {
          throw new SearchException("Search Operation Failed.", e);
      }
  }

  public <T> CompletableFuture<T> submitAsyncSearchJob(SearchJob<T> job) throws SearchException {
    return CompletableFuture.supplyAsync(() -> {
      return submitSearchJob(job);
      }, searchJobHandler);
  }

  @Override
  public void close() throws IOException {
    // shutdown lets queued index tasks still run, while shutdownNow interrupts running searches.
    // The counter is reset only after a normal wait; an interrupted wait leaves it as it was.
    indexerJobHandler.shutdown();
    searchJobHandler.shutdownNow();
    try {
      indexerJobHandler.awaitTermination(1, TimeUnit.MINUTES);
        indexJobCounter.set(0);
    } catch (InterruptedException e) {
    }
    commitJobHandler.shutdown();
  }

  /**
   * Repeats the commit check from submitIndexJob as a standalone Runnable.
   */
  private class CommitJob implements Runnable {

    @Override
    public void run() {

      System.out.println("before commit");
      if (config.getIndexWriter().hasUncommittedChanges() && indexJobCounter.get() == 0) {
          System.out.println("committing");
        config.getLogger().trace("Initiating index commit operation");
        try {
          config.getIndexWriter().commit();
        } catch (IOException e) {
          config.getLogger().warn("Warning! Index unable to commit to file system.", e);
        }
      } else {
        config.getLogger().trace("Commit operation skip. Index job queue not empty. Waiting for all job to finish before committing");
      }

    }
  }
}
