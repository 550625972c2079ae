package io.toro.search.core.searchengine;

import io.toro.search.core.index.Indexer;
import io.toro.search.core.index.unit.IndexUnit;
import io.toro.search.core.search.Searcher;

/**
 * Interface for searching and indexing
 *
 * @param <T> The type of unit to index
 */
public interface SearchEngine<T extends IndexUnit> extends Searcher, Indexer<T> {

}
