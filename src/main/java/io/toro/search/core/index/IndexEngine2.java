package io.toro.search.core.index;

import static io.toro.search.core.index.schema.IndexSchema.FIELD_CONTENT_TYPE;
import static io.toro.search.core.index.schema.IndexSchema.FIELD_ID;

import io.toro.search.core.index.exception.IndexException;
import io.toro.search.core.index.unit.IndexUnit;
import io.toro.search.core.index.unit.postprocessor.IndexUnitPostProcessor;

import java.io.Closeable;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * Performs index operations and maintains the index instance.
 */
@Deprecated
public interface IndexEngine2 extends Closeable {

    /**
     * Indexes {@code indexPath} recursively.
     * 
     * @param indexPath
     * @param fileFilter a {@link Predicate} to identify the files to be excluded
     *                   from this indexing operation
     * @return a {@link Future} instance which could be used to cancel or monitor the
     *         progress of the update operation
     */
    default Future<?> index(Path indexPath, Predicate<Path> fileFilter) throws IndexException {

        // Recursive by default; the filter is passed through unchanged, so a null filter reaches
        // the three-argument overload.
        return index(indexPath, true, fileFilter);
    }

    /**
     * Indexes contents of {@code indexPath}.
     * 
     * @param indexPath
     * @param recursive
     * @return a {@link Future} instance which could be used to cancel or monitor the
     *         progress of the update operation
     * @throws IndexException
     */
    default Future<?> index(Path indexPath, boolean recursive) throws IndexException {

        // Passes a null filter, so implementations of the three-argument index have to accept null
        // as "exclude nothing".
        return index(indexPath, recursive, null);
    }

    /**
     * Adds a post-processor for {@link IndexUnit}s.
     * 
     * @param postProcessor the post-processor to be added
     */
    void addIndexUnitPostProcessor(IndexUnitPostProcessor postProcessor);

    /**
     * Indexes {@code indexPath}.
     * 
     * @param indexPath
     * @param recursive
     * @param fileFilter a {@link Predicate} to identify the files to be excluded
     *                   from this indexing operation
     * @return a {@link Future} instance which could be used to cancel or monitor the
     *         progress of the update operation
     * @throws IndexException
     */
    Future<?> index(Path indexPath, boolean recursive, Predicate<Path> fileFilter) throws IndexException;

    /**
     * Indexes the specified data.
     * 
     * @param indexUnits
     * @return future instance which could be used to monitor the progress of the
     *         indexing operation
     */
    Future<?> index(IndexUnit... indexUnits) throws IndexException;

    /**
     * Removes contents from the index based on their id.
     * 
     * @param id index id of the context to be removed
     * 
     * @return future instance which could be used to monitor the progress of the
     *         indexing operation
     * @throws IndexException
     */
    default Future<?> delete(String... id) throws IndexException {

        // Null or empty ids still go through delete(Query...) with an empty array instead of
        // returning early, so the caller always gets a Future from the implementation.
        if (id == null || id.length == 0) return delete(new Query[0]);

        // One exact-match TermQuery per id on FIELD_ID; ids must equal the indexed value exactly.
        // Duplicate ids produce duplicate queries.
        TermQuery[] queries = Arrays.stream(id).map(strId -> new TermQuery(new Term(FIELD_ID, strId)))
            .toArray(TermQuery[]::new);
        return delete(queries);
    }

    /**
     * Removes contents from the index based on their id and associated content
     * type.
     * 
     * @param id          index id of the context to be removed
     * @param contentType associated content type
     * 
     * @return future instance which could be used to monitor the progress of the
     *         indexing operation
     * @throws IndexException
     */
    default Future<?> delete(String[] id, String contentType) throws IndexException {

        if (id == null || id.length == 0) return delete(new Query[0]);

        // The stream is lazy; neither this mapping nor the wrapping below runs until toArray.
        Stream<Query> queryStream = Arrays.stream(id).map(strId -> new TermQuery(new Term(FIELD_ID, strId)));
        // A null or blank content type falls back to deleting by id alone, the same as
        // delete(String...).
        if (contentType != null && contentType.trim().length() != 0) {
            // content type defined
            TermQuery contentTypeQuery = new TermQuery(new Term(FIELD_CONTENT_TYPE, contentType));
            // Each id query is wrapped so both id and content type must match. The contentType
            // term is used untrimmed, and one contentTypeQuery instance is shared by every
            // wrapper.
            queryStream = queryStream.map(query -> new BooleanQuery.Builder()
                .add(contentTypeQuery, BooleanClause.Occur.MUST)
                .add(query, BooleanClause.Occur.MUST)
                .build());
        }

        // Terminal step; the mappings above run here.
        Query[] queries = queryStream.toArray(Query[]::new);

        return delete(queries);
    }

    /**
     * Removes contents from the index based on the {@code path} and
     * subpaths(depends on {@code recursive} arg). Content will be removed only if
     * they are added to the index through an indexing operation.
     * 
     * @param path       path of the contents to be removed
     * @param recursive  specifies whether the operation should be carried out
     *                   recursively on the subpaths
     * @param fileFilter a {@link Predicate} to identify the files to be considered
     * @return future instance which could be used to monitor the progress of the
     *         indexing operation
     */
    Future<?> delete(Path path, boolean recursive, Predicate<Path> fileFilter);

    /**
     * Removes contents from the index based on the {@code deletePath} and
     * subpaths(depends on {@code recursive} arg). Content will be removed only if
     * they are added to the index through an indexing operation.
     * 
     * @param deletePath path of the contents to be removed
     * @param recursive  specifies whether the operation should be carried out
     *                   recursively on the subpaths
     * @return future instance which could be used to monitor the progress of the
     *         indexing operation
     */
    default Future<?> delete(Path deletePath, boolean recursive) {

        // A null filter is passed, so every file under the path is considered.
        return delete(deletePath, recursive, null);
    }

    /**
     * Removes contents from the index based on the {@code deletePath} and its
     * subpaths. Content will be removed only if they are added to the index
     * through an indexing operation.
     * 
     * @param deletePath path of the contents to be removed
     * @return future instance which could be used to monitor the progress of the
     *         indexing operation
     */
    default Future<?> delete(Path deletePath) {

        // Recursive with no filter.
        return delete(deletePath, true, null);
    }

    /**
     * Removes contents matching {@code queries} from the index.
     * 
     * @param queries Lucene query instances
     * @return future instance which could be used to monitor the progress of the
     *         delete operation
     */
    Future<?> delete(Query... queries);

    /**
     * Removes all indexed contents.
     */
    void clearIndex();
}
