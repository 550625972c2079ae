/*
 * A unit of index work run against the shared IndexWriter; failures surface as IndexException.
 */
package io.toro.search.core.concurrent;

import io.toro.search.core.index.exception.IndexException;

import org.apache.lucene.index.IndexWriter;

@FunctionalInterface
public interface Job {
  public void execute(IndexWriter indexWriter) throws IndexException;
}
