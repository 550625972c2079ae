package io.toro.search.core.searchengine.ide;

import io.toro.search.core.index.exception.IndexException;
import io.toro.search.core.index.schema.IndexSchema;
import io.toro.search.core.search.exception.SearchException;
import io.toro.search.core.searchengine.SearchEngine;
import io.toro.search.core.searchengine.ide.index.unit.PathIndexUnit;
import io.toro.search.core.searchengine.ide.index.unit.SourceIndexUnit;
import io.toro.search.core.searchengine.ide.search.unit.Namespace;
import io.toro.search.core.searchengine.ide.search.unit.SearchResults;
import io.toro.search.core.searchengine.ide.search.unit.ServiceSignatureResults;
import io.toro.search.core.searchengine.ide.search.unit.UsageReferenceResults;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * Search engine over SourceIndexUnit documents. Most defaults turn array or map filters into
 * Lucene BooleanClauses and delegate to the abstract overloads, which decide the actual matching.
 */
public interface IDESearchEngine extends SearchEngine<SourceIndexUnit> {

    //Unindex

    default CompletableFuture<?> unindex(String[] id, String contentType) throws IndexException {
        if (id == null || id.length == 0)
            return unindex(new Query[0]);

        // One query per id, so ids {"a","b"} give two queries. The stream is lazy, so the content
        // type wrap below reaches every query before toArray runs.
        Stream<Query> queryStream = Arrays.stream(id).map((strId) -> {
            return new TermQuery(new Term("id", strId));
        });

        if (contentType != null && contentType.trim().length() > 0) {
            TermQuery contentTypeQuery = new TermQuery(new Term("content_type", contentType));
            // Each query becomes content_type AND id, and the single contentTypeQuery instance is
            // shared by all of them.
            queryStream = queryStream.map((query) -> {
                return new BooleanQuery.Builder().add(contentTypeQuery, BooleanClause.Occur.MUST).add(query, BooleanClause.Occur.MUST).build();
            });
        }

        Query[] queries = queryStream.toArray(Query[]::new);
        return unindex(queries);
    }

    //Indexes

    /**
     * This is an asynchronous operation.
     *
     * @see io.toro.search.core.index.Indexer#index
     */
    default CompletableFuture<?> index(Path[] paths) {
        // Accepts every path.
        return index(paths, path -> true);
    }

    /**
     * This is an asynchronous operation.
     *
     * @see io.toro.search.core.index.Indexer#index
     */
    default CompletableFuture<?> index(Path[] paths, Predicate<Path> filter) {
        // The consumer does nothing, so indexed units are not reported back.
        return index(paths, filter, (unit) -> {
        });
    }

    /**
     * This is an asynchronous operation.
     *
     * @see io.toro.search.core.index.Indexer#index
     */
    CompletableFuture<?> index(Path[] paths, Predicate<Path> filter, Consumer<PathIndexUnit> consumer);

    //Unindex

    default CompletableFuture<?> unindex(Path[] paths) {
        // Accepts every path.
        return unindex(paths, path -> true);
    }

    CompletableFuture<?> unindex(Path[] paths, Predicate<Path> filter);

    /**
     * Searches the search engines indexed document
     *
     * @param query          The {@link io.toro.search.core.searchengine.impl.lucene.query.Query}
     * @param max            The maximum results expected
     * @param caseSensitive  To perform a case sensitive or ignorant search
     * @param booleanClauses The {@link BooleanQuery} clauses' used to filter
     *
     * @return The matches
     *
     * @throws SearchException
     * @see io.toro.search.core.searchengine.impl.lucene.query.Query
     * @see SearchResults
     */
    SearchResults search(io.toro.search.core.searchengine.impl.lucene.query.Query query, int max, boolean caseSensitive, BooleanClause... booleanClauses) throws SearchException;

    /**
     * Several content types form one MUST clause of SHOULD terms, so a hit must carry at least one
     * of the given types. A null or empty array applies no type filter.
     */
    default SearchResults search(io.toro.search.core.searchengine.impl.lucene.query.Query query, int max, boolean caseSensitive, String[] contentType) throws SearchException {
        BooleanClause[] booleanClauses = new BooleanClause[0];
        if (contentType != null && contentType.length > 0) {
            BooleanQuery.Builder booleanBuilder = new BooleanQuery.Builder();
            for (int i = 0; i < contentType.length; i++) {
                booleanBuilder.add(new BooleanClause(new TermQuery(new Term("content_type", contentType[i])), BooleanClause.Occur.SHOULD));
            }
            booleanClauses = new BooleanClause[]{new BooleanClause(booleanBuilder.build(), BooleanClause.Occur.MUST)};
        }
        return search(query, max, caseSensitive, booleanClauses);
    }

    /**
     * The same as {@link #search(io.toro.search.core.searchengine.impl.lucene.query.Query, int, boolean, BooleanClause[])}
     * except the case sensitive is disabled and no maximum is given.
     *
     * @see #search(io.toro.search.core.searchengine.impl.lucene.query.Query, int, boolean, BooleanClause[])
     */
    default SearchResults search(io.toro.search.core.searchengine.impl.lucene.query.Query query) throws SearchException {
        return search(query, -1);
    }

    /**
     * The same as {@link #search(io.toro.search.core.searchengine.impl.lucene.query.Query, int, boolean, BooleanClause[])}
     * except the case sensitive is disabled.
     *
     * @see #search(io.toro.search.core.searchengine.impl.lucene.query.Query, int, boolean, BooleanClause[])
     */
    default SearchResults search(io.toro.search.core.searchengine.impl.lucene.query.Query query, int max) throws SearchException {
        return search(query, max, false);
    }


    /**
     * The same as {@link #search(io.toro.search.core.searchengine.impl.lucene.query.Query, int, boolean, BooleanClause[])}
     * except with a filter of {@link BooleanClause} which must match
     * the specified metaKey with its corresponding set value. The
     * filters will be ignored if <code>null</code>
     *
     * @see #search(io.toro.search.core.searchengine.impl.lucene.query.Query, int, boolean, BooleanClause[])
     */
    default SearchResults search(io.toro.search.core.searchengine.impl.lucene.query.Query query, int max, boolean caseSensitive, Map<String, String> meta, BooleanClause... booleanClauses) {
        // Covers an explicit null varargs array, which Arrays.stream below could not take.
        if (booleanClauses == null)
            booleanClauses = new BooleanClause[0];

        // Stays empty when meta is null, so only the caller's clauses apply.
        Collection<BooleanClause> metaClauses = new HashSet<>();

        if (meta != null) {
            metaClauses = new HashSet<>(meta.size());
            for (Map.Entry<String, String> entry : meta.entrySet()) {
                // Every entry must match, on the field name IndexSchema.meta derives from the key.
                // For example, {"a":"1","b":"2"} requires both.
                Term term = new Term(IndexSchema.meta(entry.getKey()), entry.getValue());
                Query metaQuery = new TermQuery(term);
                metaClauses.add(new BooleanClause(metaQuery, BooleanClause.Occur.MUST));
            }
        }

        // Meta clauses come first, then the caller's clauses. The HashSet gives no order among the
        // meta clauses.
        booleanClauses = Stream.concat(metaClauses.stream(), Arrays.stream(booleanClauses)).toArray(BooleanClause[]::new);

        return search(query, max, caseSensitive, booleanClauses);
    }

    /**
     * Content types become one MUST clause of SHOULD terms, and the overload it delegates to adds
     * meta filtering.
     */
    default SearchResults search(io.toro.search.core.searchengine.impl.lucene.query.Query query, int max, boolean caseSensitive, Map<String, String> meta, String[] contentTypes) {
        BooleanClause[] booleanClauses = new BooleanClause[0];
        if (contentTypes != null && contentTypes.length > 0) {
            BooleanQuery.Builder booleanBuilder = new BooleanQuery.Builder();
            for (int i = 0; i < contentTypes.length; i++) {
                booleanBuilder.add(new BooleanClause(new TermQuery(new Term("content_type", contentTypes[i])), BooleanClause.Occur.SHOULD));
            }

            booleanClauses = new BooleanClause[]{new BooleanClause(booleanBuilder.build(), BooleanClause.Occur.MUST)};
        }

        return search(query, max, caseSensitive, meta, booleanClauses);
    }


    /**
     * Finds documents by their metadata with a filter of {@link BooleanClause}.
     *
     * @param meta           The meta with corresponding key values.
     * @param max            The maximum results expected
     * @param booleanClauses The {@link BooleanQuery} clauses' used to filter
     *
     * @return The meta results
     */
    SearchResults findMeta(Map<String, String> meta, int max, BooleanClause... booleanClauses);

    /**
     * Same content type filter as in search. With no types, the meta entries alone select the
     * documents.
     */
    default SearchResults findMeta(Map<String, String> meta, int max, String[] contentTypes) {
        BooleanClause[] booleanClauses = new BooleanClause[0];

        if (contentTypes != null && contentTypes.length > 0) {
            BooleanQuery.Builder booleanBuilder = new BooleanQuery.Builder();
            for (String contentType : contentTypes) {
                Term term = new Term("content_type", contentType);
                Query query = new TermQuery(term);
                booleanBuilder.add(new BooleanClause(query, BooleanClause.Occur.SHOULD));
            }
            booleanClauses = new BooleanClause[]{new BooleanClause(booleanBuilder.build(), BooleanClause.Occur.MUST)};
        }

        return findMeta(meta, max, booleanClauses);
    }

    /**
     * Both filters are optional. Within each filter any listed value matches, and across the two
     * filters both must match. For example, contentTypes {x,y} with referenceTypes {z} requires (x
     * or y) and z. ArrayUtils.isEmpty treats null and zero length alike.
     */
    default UsageReferenceResults findReference(String reference, String[] referenceTypes, String[] contentTypes) throws SearchException {
        boolean isEmptyReferenceType = ArrayUtils.isEmpty(referenceTypes);
        boolean isEmptyContentType = ArrayUtils.isEmpty(contentTypes);

        // At most two clauses are ever added.
        List<BooleanClause> booleanClauses = new ArrayList<>(2);

        if (!isEmptyContentType) {
            BooleanQuery.Builder contentTypeBooleanBuilder = new BooleanQuery.Builder();
            for (String contentType : contentTypes) {
                contentTypeBooleanBuilder.add(new BooleanClause(new TermQuery(new Term("content_type", contentType)), BooleanClause.Occur.SHOULD));
            }
            booleanClauses.add(new BooleanClause(contentTypeBooleanBuilder.build(), BooleanClause.Occur.MUST));
        }

        if (!isEmptyReferenceType) {
            BooleanQuery.Builder referenceTypeBooleanBuilder = new BooleanQuery.Builder();
            for (String referenceType : referenceTypes) {
                // Reference types are matched on the dependency_type field.
                referenceTypeBooleanBuilder.add(new BooleanClause(new TermQuery(new Term("dependency_type", referenceType)), BooleanClause.Occur.SHOULD));
            }
            booleanClauses.add(new BooleanClause(referenceTypeBooleanBuilder.build(), BooleanClause.Occur.MUST));
        }

        return findReferences(reference, booleanClauses.toArray(new BooleanClause[0]));
    }

    /**
     * Finds all references of an API with  filter
     * of {@link BooleanClause}.
     *
     * @param api            The reference to find
     * @param booleanClauses The {@link BooleanQuery} clauses' used to filter
     *
     * @return The dependency results
     *
     * @throws SearchException
     * @see UsageReferenceResults
     */
    UsageReferenceResults findReferences(String api, BooleanClause... booleanClauses) throws SearchException;


    /**
     * The same as {@link #findService(String, boolean, BooleanClause[])} except
     * case insensitive search.
     *
     * @see #findService(String, boolean, BooleanClause[])
     */
    default ServiceSignatureResults findService(String service, BooleanClause... booleanClauses) throws SearchException {
        // Case insensitive unless the other overload is used.
        return findService(service, false, booleanClauses);
    }

    /**
     * The same as {@link #findService(String, BooleanClause[])} except
     * a contentType is used instead of a {@link BooleanClause}
     */
    default ServiceSignatureResults findService(String service, String[] contentType) throws SearchException {
        // Case insensitive by default.
        return findService(service, false, contentType);
    }

    default ServiceSignatureResults findService(String service, boolean caseSensitive, String[] contentType) throws SearchException {
        BooleanClause[] booleanClauses = new BooleanClause[0];
        if (contentType != null && contentType.length > 0) {
            BooleanQuery.Builder booleanBuilder = new BooleanQuery.Builder();
            for (int i = 0; i < contentType.length; i++) {
                booleanBuilder.add(new BooleanClause(new TermQuery(new Term("content_type", contentType[i])), BooleanClause.Occur.SHOULD));
            }
            booleanClauses = new BooleanClause[]{new BooleanClause(booleanBuilder.build(), BooleanClause.Occur.MUST)};
        }
        return findService(service, caseSensitive, booleanClauses);
    }

    /**
     * Finds service signatures.
     *
     * @param service        The service to find
     * @param caseSensitive  To perform an case sensitive or ignorant search
     * @param booleanClauses The {@link BooleanQuery} clauses' used to filter
     *
     * @return The service signature results
     *
     * @throws SearchException
     * @see ServiceSignatureResults
     */
    ServiceSignatureResults findService(String service, boolean caseSensitive, BooleanClause... booleanClauses) throws SearchException;

    /**
     * Finds the similarity between namespaces with a case insensitive search.
     *
     * @param namespacesToFind The namespace to compare with the engine's namespace
     *
     * @return A collection of similar namespace
     *
     * @see #findNamespaces(Collection, boolean)
     */
    default Collection<Namespace> findNamespaces(Collection<Namespace> namespacesToFind) {
        // Case insensitive by default.
        return findNamespaces(namespacesToFind, false);
    }


    /**
     * Finds the similarity between namespaces
     *
     * @param namespacesToFind The namespace to compare with the engine's namespace
     * @param caseSensitive    To perform an case sensitive or ignorant search
     *
     * @return A collection of similar namespace
     */
    Collection<Namespace> findNamespaces(Collection<Namespace> namespacesToFind, boolean caseSensitive);
}
