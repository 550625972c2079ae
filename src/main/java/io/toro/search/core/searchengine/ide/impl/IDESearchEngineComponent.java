/*
 * Turns source index units into Lucene documents and answers IDE-style lookups over them: content
 * text, metadata, services, dependency references and namespaces. During indexing,
 * postProcessIndexDocument adds service, content, newline-offset and meta fields to the main
 * document and returns one extra "reference" document per dependency. Lookups restrict hits with
 * QueryUtils.docType: "parent" for content, meta and service queries, "reference" for
 * findReferences. Service signatures and dependencies are stored as Java-serialized bytes and read
 * back into result objects. The path-based index and unindex methods only turn paths into units or
 * ids and hand them to the base class.
 */
package io.toro.search.core.searchengine.ide.impl;

import com.google.common.base.Strings;

import io.toro.search.core.concurrent.SearchJob;
import io.toro.search.core.configuration.SearchEngineConfig;
import io.toro.search.core.index.schema.IndexSchema;
import io.toro.search.core.search.exception.SearchException;
import io.toro.search.core.search.model.SearchDocumentResult;
import io.toro.search.core.search.util.QueryUtils;
import io.toro.search.core.searchengine.ide.IDESearchEngine;
import io.toro.search.core.searchengine.ide.concurrent.ContentSearchJob;
import io.toro.search.core.searchengine.ide.index.unit.PathIndexUnit;
import io.toro.search.core.searchengine.ide.index.unit.SourceIndexUnit;
import io.toro.search.core.searchengine.ide.index.unit.SourceServiceSignature;
import io.toro.search.core.searchengine.ide.index.unit.SourceUsage;
import io.toro.search.core.searchengine.ide.search.unit.Namespace;
import io.toro.search.core.searchengine.ide.search.unit.SearchMatches;
import io.toro.search.core.searchengine.ide.search.unit.SearchResults;
import io.toro.search.core.searchengine.ide.search.unit.Service;
import io.toro.search.core.searchengine.ide.search.unit.ServiceParameter;
import io.toro.search.core.searchengine.ide.search.unit.ServiceSignature;
import io.toro.search.core.searchengine.ide.search.unit.ServiceSignatureResults;
import io.toro.search.core.searchengine.ide.search.unit.UsageReference;
import io.toro.search.core.searchengine.ide.search.unit.UsageReferenceResults;
import io.toro.search.core.searchengine.impl.AbstractSearchEngine;
import io.toro.search.core.searchengine.impl.lucene.query.Query;
import io.toro.search.core.searchengine.impl.lucene.query.TextQuery;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.BytesRef;

/**
 * Lucene based IDE search engine
 */
public class IDESearchEngineComponent
        extends AbstractSearchEngine<SourceIndexUnit>
        implements IDESearchEngine {

    /** Async search content handler, one per instance */
    private final ExecutorService searchContentHandler = Executors.newWorkStealingPool();

    /** IDE Index type literal */
    public static final String INDEX_TYPE = "ide";

    /** Constructor */
    public IDESearchEngineComponent(final SearchEngineConfig config) {
        // Uses the fixed INDEX_TYPE literal "ide" as the index type passed to the base engine.
        super(INDEX_TYPE, config);
    }

    /** Constructor with a custom index type */
    public IDESearchEngineComponent(String indexType, final SearchEngineConfig config) {
        super(indexType, config);
    }

    /**
     * Adds fields to the given document in place and returns the extra reference documents, one
     * per dependency. The returned list is empty, not null, when the unit has no dependencies.
     */
    @Override
    protected Collection<Document> postProcessIndexDocument(final Document document, final SourceIndexUnit indexUnit) {

        // Stored, indexed with DOCS only, and tokenized because that flag keeps Lucene's default
        // of true. The services field is therefore analyzed rather than matched as one exact term,
        // and the same type is reused for the case-insensitive copy.
        FieldType fieldType = new FieldType();

        // Store is used just to determine if the field exists in index
        // All services are stored visible
        fieldType.setStored(true);
        fieldType.setIndexOptions(IndexOptions.DOCS);

        // now add services keyed by service name to the doc
        for (SourceServiceSignature service : indexUnit.getServices()) {

            // The services are visible
            document.add(new Field("services",
                    service.getQualifiedServiceName(), fieldType));

            // This copy under the case-insensitive field name is what buildCaseAwareQuery searches
            // when caseSensitive is false. The serialized signature that follows goes into a field
            // whose name embeds the qualified service name, which lets findService pick signature
            // fields out by a regex on the field name.
            document.add(new Field(IndexSchema.toCaseInsensitiveField("services"),
                    service.getQualifiedServiceName(), fieldType));

            // Persist the serialized signature of this service
            document.add(new StringField(
                    IndexSchema.serviceSignature(service.getQualifiedServiceName()),
                    new BytesRef(SerializationUtils.serialize(service)), Field.Store.YES));
        }

        // Content type can be queried, but visible
        FieldType type = new FieldType();
        // This type is stored, untokenized and DOCS-indexed, so each value is indexed as one exact
        // term. It is later reused as metaType for the meta fields.
        type.setStored(true);
        type.setTokenized(false);
        type.setIndexOptions(IndexOptions.DOCS);

        // content_type is written to the parent document here and copied again into each reference
        // document below.
        document.add(new Field("content_type", indexUnit.getContentType(), type));

        // new lets write a document for each dependency so we can query it later.
        // Key fields are dependency name (e.g. dependency usage)
        // content type is also important. e.g. Imports are Java based, Java class references are Java based
        List<Document> sourceUsageDoc = new ArrayList<>();
        // With null dependencies no reference documents are built, and the caller receives the
        // empty list.
        if (indexUnit.getDependencies() != null) {

            // Untokenized, so findReferences' exact TermQuery on "dependency" must match the full
            // dependency name.
            FieldType usageTypeProps = new FieldType();
            usageTypeProps.setStored(true);
            usageTypeProps.setTokenized(false);
            usageTypeProps.setIndexOptions(IndexOptions.DOCS);

            // Any document type for these fields is a reference document (e.g. "reference")
            Field docTypeField = new Field("doc_type", "reference", usageTypeProps);

            // The single docTypeField instance created above is added to every reference document
            // built in this loop.
            for (SourceUsage dependency : indexUnit.getDependencies()) {

                // Document holding this dependency
                Document doc = new Document();

                // First we write back the meta/identity information
                Field field = new Field("dependency", dependency.getName(), usageTypeProps);
                doc.add(field);

                field = new Field("dependency_type", dependency.getReferenceType(), usageTypeProps);
                doc.add(field);

                // The whole SourceUsage is serialized into this field; findReferences deserializes
                // it to recover the usage ranges.
                field = new Field("dependency_indices",
                        new BytesRef(SerializationUtils.serialize(dependency)), usageTypeProps);
                doc.add(field);

                // The parent's content type and namespace are copied onto each reference document,
                // so a reference hit can report its referencer without loading the parent
                // document.
                field = new Field("content_type", indexUnit.getContentType(), usageTypeProps);
                doc.add(field);

                // The namespace stored here is what findReferences returns as the referencer.
                field = new Field("namespace", indexUnit.getNamespace(), usageTypeProps);
                doc.add(field);

                doc.add(docTypeField);

                // save this newly built doc.
                sourceUsageDoc.add(doc);
            }
        }

        // Namespace is stored, not tokenized
        document.add(new Field("namespace", indexUnit.getNamespace(), type));

        // Set canonical name as a metadata field, only present case sensitive
        if (!Strings.isNullOrEmpty(indexUnit.getCanonicalName())) {

            // Stored and untokenized: the exact, case-sensitive canonical name.
            document.add(new Field("canonical_name", indexUnit.getCanonicalName(), type));

            // The copy starts from fieldType, so it stays tokenized and DOCS-indexed; only storage
            // is turned off.
            FieldType insensitiveType = new FieldType(fieldType);
            insensitiveType.setStored(false); // not used as flag; this is insensitive version

            document.add(new Field(IndexSchema.toCaseInsensitiveField("canonical_name"),
                    indexUnit.getCanonicalName(), insensitiveType));
        }

        // Meta fields keep this stored, untokenized type, whatever the content.
        FieldType metaType = type;

        // Make sure that we have a file newline-delimited; we can also index the line-number data as well.
        String content = indexUnit.getContent() != null
                ? indexUnit.getContent() + System.lineSeparator() : null; // terminate with new line;
        // Content has a line separator appended first, so the last line also ends in a separator
        // and gets an offset. For example, with "\n" as the separator, "ab\ncd" becomes
        // "ab\ncd\n", which yields offsets 2 and 5.
        if (content != null) {

            // Newline indices should be visible
            type = new FieldType();
            // This type is stored and untokenized, and its index options keep Lucene's default of
            // NONE. newLineIndices is therefore stored for retrieval but cannot be searched.
            type.setStored(true);
            type.setTokenized(false);

            // Each separator's start offset is recorded. Searching again from index + 1 also works
            // for the two-character "\r\n", because the next match cannot begin on the "\n".
            int index = content.indexOf(System.lineSeparator());

            List<String> indices = new ArrayList<>();

            while (index >= 0) {

                indices.add(String.valueOf(index));
                index = content.indexOf(System.lineSeparator(), index + 1);
            }

            // Translate into index by making string and joining by "," token
            document.add(new Field("newLineIndices", indices.stream().collect(
                    Collectors.joining(",")), type));

            // contents to this doc required for search retrieval, but not case appropriate
            type = new FieldType();
            // The stored, tokenized contents field is what search hits return for ContentSearchJob
            // to scan for match offsets.
            type.setStored(true);
            type.setIndexOptions(IndexOptions.DOCS);

            // Finally add contents
            document.add(new Field("contents", content, type));

            // And then mark content as case-insensitive (no storage)
            type = new FieldType();
            // The case-insensitive copy is indexed only, not stored; its text is read back from
            // the stored contents field instead.
            type.setStored(false);
            type.setIndexOptions(IndexOptions.DOCS);

            document.add(new Field(IndexSchema.toCaseInsensitiveField("contents"), content, type));
        }

        // Index the meta information for this unit
        for (Map.Entry<String, String> entry : indexUnit.getMeta().entrySet()) {

            // Stored and untokenized, so findMeta's exact TermQuery matches the whole value.
            document.add(new Field(IndexSchema.meta(entry.getKey()), entry.getValue(), metaType));
        }

        // Caller expects additional documents that can be linked to the main doc
        return sourceUsageDoc;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SearchResults search(final Query query,
                                final int max, final boolean caseSensitive,
                                final BooleanClause... booleanClauses) {

        // A SearchException propagates unchanged; any other failure, such as a ParseException from
        // the query parser, is wrapped in a SearchException.
        try {

            // Only parent documents can match, so the per-dependency reference documents never
            // appear as content hits.
            org.apache.lucene.search.Query parsedQuery =

                QueryUtils.docType(buildCaseAwareQuery("contents", query, caseSensitive, booleanClauses),
                        "parent");

            // The max argument is passed straight to the base search and caps the number of
            // documents returned.
            SearchDocumentResult results = this.search(parsedQuery, max);

            // Pattern used to locate hits within the content
            Pattern contentSearchPattern = (caseSensitive) ? query.getPattern() :
                    Pattern.compile(query.getPattern().toString(), Pattern.CASE_INSENSITIVE);

            // Asynchronously handle offset content hit detection
            SearchJob<SearchResults> contentSearchJob =
                    new ContentSearchJob(results, contentSearchPattern, this.searchContentHandler);

            // The returned SearchResults come from the configured job handler. The job carries the
            // Lucene results, the hit pattern and this instance's work-stealing pool.
            return this.config.getJobHandler().submitSearchJob(contentSearchJob);

        } catch (SearchException e) {
            throw e;
        } catch (Exception e) {
            throw new SearchException(e);
        }
    }

    /**
     * All meta entries must match exactly, and the extra clauses are added with their own Occur
     * values. Results carry only id, content type and namespace.
     */
    @Override
    public SearchResults findMeta(final Map<String, String> meta,
                                  final int max, final BooleanClause... booleanClauses) {

        BooleanQuery.Builder queryBuilder = new BooleanQuery.Builder();
        // MatchAllDocs as a SHOULD clause makes an empty meta map with no clauses return every
        // parent document, up to max. Once any MUST clause is present, this clause only affects
        // scoring.
        queryBuilder.add(new MatchAllDocsQuery(), BooleanClause.Occur.SHOULD);

        if (booleanClauses != null) {
            Arrays.stream(booleanClauses).forEach(queryBuilder::add);
        }

        // search by exact meta match
        if (meta != null) {

            // Each entry becomes its own MUST clause, so a map with two entries returns only
            // documents that match both values.
            for (Map.Entry<String, String> entry : meta.entrySet()) {

                Term term = new Term(
                        IndexSchema.meta(entry.getKey()), entry.getValue());

                // Lucene query
                org.apache.lucene.search.Query metaQuery = new TermQuery(term);

                // Must add occurrence
                queryBuilder.add(new BooleanClause(metaQuery, BooleanClause.Occur.MUST));
            }
        }

        org.apache.lucene.search.Query query =
                QueryUtils.docType(queryBuilder.build(), "parent");

        SearchDocumentResult rawResults = this.search(query, max);

        // getTotalHits only sizes the list; when max limits the results, fewer documents are
        // iterated.
        List<SearchMatches> searchMatchesCollection = new ArrayList<>(rawResults.getTotalHits());

        for (Document document : rawResults.getDocuments()) {

            String id = document.get("id");
            String contentType = document.get("content_type");
            String namespace = document.get("namespace");

            SearchMatches searchMatches = new SearchMatches(id, contentType, namespace);
            searchMatchesCollection.add(searchMatches);
        }

        return new SearchResults(searchMatchesCollection);
    }

    /**
     * Returns every reference document whose dependency field equals the reference exactly, with
     * no case folding and no analysis.
     */
    @Override
    public UsageReferenceResults findReferences(final String reference,
                                                final BooleanClause... booleanClauses) {

        org.apache.lucene.search.Query query = new TermQuery(new Term("dependency", reference));

        // The dependency term becomes a MUST clause, and the caller's clauses keep their own Occur
        // values.
        if (booleanClauses != null && booleanClauses.length != 0) {

            // override and use a must-have query on provided boolean clauses
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            builder.add(query, BooleanClause.Occur.MUST);

            for (BooleanClause clause : booleanClauses) {
                builder.add(clause);
            }

            // Reformulate query
            query = builder.build();
        }

        // This limits matches to reference documents, because parent documents have no dependency
        // field anyway.
        query = QueryUtils.docType(query, "reference");
        SearchDocumentResult results = this.search(query, -1); // all references

        List<UsageReference> references = new ArrayList<>(results.getTotalHits());

        for (Document document : results.getDocuments()) {

            // Reference documents store the serialized SourceUsage, and its ranges become the
            // usage locations in each result.
            SourceUsage sourceUsage = SerializationUtils.deserialize(
                    document.getBinaryValue("dependency_indices").bytes);

            String parentContentType = document.get("content_type");
            String referencer = document.get("namespace");
            String context = document.get("context");

            references.add(new UsageReference(referencer, context,
                    parentContentType, sourceUsage.getRanges()));
        }

        return new UsageReferenceResults(references);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CompletableFuture<?> index(final Path[] paths, final Predicate<Path> filter,
                                     final Consumer<PathIndexUnit> transformer) {

        // Units collect in a HashSet, so duplicate paths collapse according to PathIndexUnit's
        // equality.
        Collection<SourceIndexUnit> indexUnits = new HashSet<>();

        for (Path path : paths) {

            // Must be readable, and not a directory
            if (!Files.isRegularFile(path) || !Files.isReadable(path) || !filter.test(path)) {

                logger.debug("Did not index [" + path + "]; " +
                        "could be a directory, unreadable, or filtered off");
                continue;
            }

            PathIndexUnit indexUnit = new PathIndexUnit(path);
            // The transformer may modify the unit before it is indexed; it is called once per
            // accepted path.
            transformer.accept(indexUnit); // allow transformation, if any

            indexUnits.add(indexUnit); // this index unit will be written to index
        }

        // Units are handed to the base class index method, which returns the future given to the
        // caller.
        return this.index(indexUnits.toArray(new SourceIndexUnit[0]));
    }

    @Override
    public CompletableFuture<?> unindex(final Path[] paths, final Predicate<Path> filter) {

        // Ids are the path strings. Removal therefore relies on documents having been indexed
        // under path.toString() as their id.
        Collection<String> ids = new HashSet<>();

        for (Path path : paths) {

            // No filesystem check is made here, so only the filter decides which paths become ids,
            // even for files that no longer exist.
            if (filter.test(path)) ids.add(path.toString());

            else logger.debug("Did not un-index [" + path + "]; filtered off");
        }

        return this.unindex(ids.toArray(new String[0]));
    }

    /**
     * Builds Lucene query for content search depending upon case-sensitive or in-sensitive mode
     */
    private org.apache.lucene.search.Query buildCaseAwareQuery(String field,
                                                                final Query query,
                                                                final boolean caseSensitive,
                                                                final BooleanClause... booleanClauses)
            throws ParseException {

        // Chooses the case-insensitive copy of the field that postProcessIndexDocument writes, so
        // the two modes search different indexed fields.
        field = (caseSensitive) ? field : IndexSchema.toCaseInsensitiveField(field);

        // The analyzer from the config drives query-time analysis; it should match the one that
        // analyzed the tokenized fields at index time.
        QueryParser queryParser = new QueryParser(field, this.config.getAnalyzer());
        // Leading wildcards are allowed, so expressions such as "*Service" parse instead of
        // failing.
        queryParser.setAllowLeadingWildcard(true);
        // Wildcard and prefix terms are not analyzed, so they are lowercased here only in
        // case-insensitive mode.
        queryParser.setLowercaseExpandedTerms(!caseSensitive);

        org.apache.lucene.search.Query parsedQuery = queryParser.parse(query.getExpression());

        if (booleanClauses != null && booleanClauses.length != 0) {

            // override and use a must-have query on provided boolean clauses
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            // The parsed expression is required, and each extra clause keeps its own Occur, so a
            // MUST_NOT clause excludes documents from the result.
            builder.add(parsedQuery, BooleanClause.Occur.MUST);

            for (BooleanClause clause : booleanClauses) { // sub clauses to include intersection

                builder.add(clause);
            }

            parsedQuery = builder.build();
        }

        return parsedQuery;
    }

    /**
     * Parses the service text as a query over the services field, then reads back every stored
     * signature whose field name matches the query's pattern.
     */
    @Override
    public ServiceSignatureResults findService(final String service,
                                                   final boolean caseSensitive,
                                                   final BooleanClause... booleanClauses)
            throws SearchException {

        try {

            // The TextQuery supplies both the parser expression and the regex pattern used to pick
            // signature fields by name.
            Query query = new TextQuery(service);

            org.apache.lucene.search.Query parsedQuery = QueryUtils.docType(
                    buildCaseAwareQuery("services", query, caseSensitive, booleanClauses), "parent");

            // -1 is passed as max here, the value the references lookup labels as all results.
            SearchDocumentResult results = this.search(parsedQuery, -1);

            List<Service> services = new ArrayList<>(results.getTotalHits());

            for (Document document : results.getDocuments()) {

                String namespace = document.get("namespace");
                String contentType = document.get("content_type");

                List<ServiceSignature> signatures = new ArrayList<>();

                // asPredicate uses find, so a field matches when any part of its name matches the
                // signature-name pattern built around the query.
                Predicate<String> isSignatureField =
                        Pattern.compile(IndexSchema.serviceSignature("(.*" + query.getPattern().pattern() + ".*)"),
                                            caseSensitive ? 0 : Pattern.CASE_INSENSITIVE).asPredicate();

                for (IndexableField field : document.getFields()) {

                    if (isSignatureField.test(field.name())) {

                        // Only fields selected by the predicate are read as binary. Each one is
                        // deserialized with plain Java serialization into a
                        // SourceServiceSignature.
                        try (ByteArrayInputStream bais = new ByteArrayInputStream(field.binaryValue().bytes);
                             ObjectInputStream in = new ObjectInputStream(bais)) {

                            // Filtered matches to build signatures
                            SourceServiceSignature sourceSignature = (SourceServiceSignature) in.readObject();

                            // Pump into DTO
                            ServiceSignature dtoSignature = new ServiceSignature(
                                    sourceSignature.getQualifiedServiceName(), sourceSignature.getReturnType());

                            dtoSignature.setExceptions(sourceSignature.getExceptions());
                            dtoSignature.setModifier(sourceSignature.getModifier());
                            // Parameters are copied into a new LinkedList of ServiceParameter
                            // objects, keeping their original order.
                            dtoSignature.setParameters(sourceSignature.getParameters()
                                    .stream()
                                    .map(param -> new ServiceParameter(param.getTypeName(), param.getParamName()))
                                    .collect(Collectors.toCollection(LinkedList::new)));
                            dtoSignature.setServiceName(sourceSignature.getServiceName());
                            dtoSignature.setSignature(sourceSignature.getSignature());
                            dtoSignature.setSignatureLocation(sourceSignature.getRange());

                            signatures.add(dtoSignature);

                        } catch (Exception e) {

                            // Any deserialization failure aborts the whole lookup, not just this
                            // signature.
                            throw new SearchException("Unable to deserialize search object", e);
                        }
                    }
                }

                // Finally add the service onto the services collection
                services.add(new Service(namespace, contentType, signatures));
            }

            return new ServiceSignatureResults(services);

        } catch (Exception e) {
            // Every exception is wrapped here, including the SearchException thrown at the
            // deserialization step.
            throw new SearchException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Namespace> findNamespaces(final Collection<Namespace> namespacesToFind,
                                                final boolean isCaseSensitive) {

        // Namespace.namespaceQuery builds the query, and this overload of search is called without
        // a max argument.
        SearchDocumentResult results = this.search(
                Namespace.namespaceQuery(namespacesToFind, isCaseSensitive));

        List<Namespace> namespaces = new ArrayList<>(results.getTotalHits());

        for (Document doc : results.getDocuments()) {

            String namespace = doc.get("namespace");

            // Documents with a null or empty namespace are skipped; the rest become a Namespace
            // with their content type.
            if (Strings.isNullOrEmpty(namespace)) continue; // skip; no namespace

            String contentType = doc.get("content_type");
            namespaces.add(new Namespace(namespace, contentType));
        }

        return namespaces;
    }
}
