package io.toro.search.core.search;

import io.toro.search.core.search.exception.SearchException;
import io.toro.search.core.search.model.SearchDocumentResult;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;

/**
 * Searches index and returns the matching results.
 */
public interface Searcher {

    /**
     * Searches for the given {@code query}.
     * 
     * @param query
     * @param limit max number of matches to return, results are unlimited if limit
     *              is less than 0.
     * @throws SearchException
     */
    SearchDocumentResult search(Query query, int limit) throws SearchException;

    /**
     * Searches for the given {@code query} without a limit.
     * 
     * @param query
     * @throws SearchException
     */
    default SearchDocumentResult search(Query query) throws SearchException {

        // -1 is a negative limit, which the contract of search(Query, int) treats as unlimited.
        return search(query, -1);
    }

    /**
     * @param defaultField default search field to build query instance with textual
     *                     query
     * @return {@link QueryParser} instance with the given {@code defaultField} that
     *         could be used to parse textual queries and create query instances.
     */
    QueryParser getQueryParser(String defaultField);
}
