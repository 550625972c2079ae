package io.toro.search.core.index;

import static io.toro.search.core.index.schema.IndexSchema.FIELD_ID;

import io.toro.search.core.index.exception.IndexException;
import io.toro.search.core.index.unit.IndexUnit;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * Generic over the unit type so an implementation can accept only a specific IndexUnit subtype.
 */
public interface Indexer<T extends IndexUnit> {

    /**
     * Indexes the given units.
     * 
     * @param indexUnits
     */
    CompletableFuture<?> index(T... indexUnits);

    /**
     * Removes the effect of {@link #index(IndexUnit...)} from the index for the
     * given {@link Query}s. It is recommended to use {@code Query}s with complete
     * understanding of their behaviour. Because this will remove all the indexed
     * units matching these queries.
     * 
     * @param queries
     */
    CompletableFuture<?> unindex(Query... queries);

    /**
     * Removes the effect of {@link #index(IndexUnit...)} associated with the id(s)
     * from the index.
     * 
     * @param id
     * @throws IndexException
     */
    default CompletableFuture<?> unindex(String... id) throws IndexException {

        // Null or empty ids still delegate with an empty Query array rather than returning early.
        if (id == null || id.length == 0) return unindex(new Query[0]);

        // One exact-match TermQuery on FIELD_ID per id; duplicate ids give duplicate queries.
        TermQuery[] queries = Arrays.stream(id).map(strId -> new TermQuery(new Term(FIELD_ID, strId)))
            .toArray(TermQuery[]::new);
        return unindex(queries);
    }

    /**
     * Removes all indexed units from this indexer instance.
     */
    void clear();
}
