package io.toro.search.core.search.util;

import static io.toro.search.core.index.schema.IndexSchema.FIELD_DOCUMENT_TYPE;
import static io.toro.search.core.index.schema.IndexSchema.FIELD_INDEX_TYPE;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BooleanQuery.Builder;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * Utility methods related to query manipulation.
 */
public final class QueryUtils {

    /**
     * Utility class. Hence no instantiation.
     */
    private QueryUtils() {

        // Throwing keeps the class uninstantiable even through reflection.
        throw new AssertionError("Not implemented");
    }

    /**
     * Filters results for an index type.
     * 
     * @param indexType
     * @return a query with only the index type filter.
     * @see #indexType(Query, String)
     */
    public static Query indexType(String indexType) {

        // A null query gives a query holding only the index type clause.
        return indexType(null, indexType);
    }

    /**
     * Filters results for an index type.
     * 
     * @param query
     * @param indexType
     * @return {@code query} with index type filter added to it.
     */
    public static Query indexType(Query query, String indexType) {

        Builder builder = new BooleanQuery.Builder();
        // Exact term match, and as a MUST clause it takes part in scoring.
        builder.add(new TermQuery(new Term(FIELD_INDEX_TYPE, indexType)), Occur.MUST);
        // Both clauses are MUST, so results must satisfy the filter and the query.
        if (query != null) builder.add(query, Occur.MUST);

        return builder.build();
    }

    /**
     * Filters results for a document type.
     * 
     * @param query
     * @param type
     * @return {@code query} with doc type filter applied to it.
     */
    public static Query docType(Query query, String type) {

        Builder builder = new BooleanQuery.Builder();
        // Exact term match on the document type; with a non-null query both MUST clauses have to
        // match.
        builder.add(new TermQuery(new Term(FIELD_DOCUMENT_TYPE, type)), Occur.MUST);
        if (query != null) builder.add(query, Occur.MUST);

        return builder.build();
    }
}
