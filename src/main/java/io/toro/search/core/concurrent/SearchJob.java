/*
 * A task run on an IndexSearcher that returns a typed result.
 */
package io.toro.search.core.concurrent;

import org.apache.lucene.search.IndexSearcher;

@FunctionalInterface
public interface SearchJob<T> {
  public T search(IndexSearcher indexSearcher) throws Exception;
}
