/*
 * Base Lucene search engine for one index type; it hands every operation to the configured job
 * handler, which supplies the IndexWriter or IndexSearcher. Every query it runs or deletes is
 * first restricted to its index type. index wraps the units in an IndexJob, which: skips ids
 * already queued by another job; skips files whose stored timestamp still matches; runs the unit
 * and document post-processors; lets the subclass add extra documents; tags every document with
 * id, type and context; and replaces any earlier block with the same id. Search and delete calls
 * go through preventTooManyClauseException.
 */
package io.toro.search.core.searchengine.impl;

import com.google.common.collect.Lists;

import io.toro.search.core.concurrent.Job;
import io.toro.search.core.configuration.SearchEngineConfig;
import io.toro.search.core.index.exception.IndexException;
import io.toro.search.core.index.schema.postprocessor.IndexDocumentPostprocessor;
import io.toro.search.core.index.unit.IndexUnit;
import io.toro.search.core.index.unit.postprocessor.IndexUnitPostProcessor;
import io.toro.search.core.search.exception.SearchException;
import io.toro.search.core.search.model.SearchDocumentResult;
import io.toro.search.core.search.util.QueryUtils;
import io.toro.search.core.searchengine.SearchEngine;
import io.toro.search.core.searchengine.ide.index.unit.PathIndexUnit;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.AlreadyClosedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic search engine implementation which performs indexing and search
 * operations.
 */
public abstract class AbstractSearchEngine<T extends IndexUnit> implements SearchEngine<T> {

	/**
	 * Shared by every IndexJob of this engine and concurrent-safe, so jobs running at the same
	 * time see each other's pending ids.
	 */
	private Set<String> queued = new ConcurrentSkipListSet<>();

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	protected final SearchEngineConfig config;

	/**
	 * May stay null; IndexJob then skips the unit post-processing step.
	 */
	protected List<IndexUnitPostProcessor<T>> indexUnitPostProcessors;

	protected IndexDocumentPostprocessor<T> documentPostProcessor;

	protected final String indexType;

	/**
	 * Lets the closed-index warning be logged only once per index type.
	 */
	private final Set<String> alreadyClosedTypes = new HashSet<>();

	/**
	 * Creates a new instance of the search engine for the specified index type and
	 * configuration.
	 * 
	 * @param indexType The index type
	 * @param config    The search engine configuration
	 */
	public AbstractSearchEngine(String indexType, SearchEngineConfig config) {
		// A null config is rejected here, because every later operation reaches the job handler
		// and analyzer through it.
		if (config == null)
			throw new IllegalArgumentException("Search Engine configuration should not be null");
		this.config = config;
		this.indexType = indexType;
	}

	/**
	 * Set the index unit post processors associated to the index unit
	 */
	public void setIndexUnitPostProcessors(List<IndexUnitPostProcessor<T>> indexUnitPostProcessors) {
		this.indexUnitPostProcessors = indexUnitPostProcessors;
	}

	/**
	 * Set the index document post processors associated to the index unit
	 */
	public void setDocumentPostProcessor(IndexDocumentPostprocessor<T> documentPostProcessor) {
		this.documentPostProcessor = documentPostProcessor;
	}

	/**
	 * Given an the Lucene index document and the IndexUnit return an additional
	 * document to append to Lucene index. It can also modify directly the index
	 * document.
	 */
	protected abstract Collection<Document> postProcessIndexDocument(Document document, T indexUnit);

	/**
	 * Add the index type to the query
	 * 
	 * @param query The base query.
	 * @return The query restricted to the index type.
	 */
	private Query addIndexType(Query query) {
		return QueryUtils.indexType(query, indexType);
	}

	// =========================================================================
	// INDEX
	// =========================================================================

	@Override
	public final CompletableFuture<?> index(T... indexUnits) throws IndexException {
		// Null or empty input submits no job and returns an already completed future.
		if (indexUnits == null || indexUnits.length == 0)
			return CompletableFuture.completedFuture(null);
		// Submits all units as one job, to run asynchronously on the handler's index writer.
		return config.getJobHandler().submitAsyncIndexJob(new IndexJob(indexUnits));
	}

	private Job[] split(T... indexUnits) {
		List<T> units = Arrays.asList(indexUnits);
		// Lists.partition makes chunks of at most getIndexNThread units each; for example, 10
		// units with a value of 4 give chunks of 4, 4 and 2.
		List<List<T>> partitioned = Lists.partition(units, config.getJobHandler().getIndexNThread());
		List<IndexJob> indexJobs = new ArrayList<>(partitioned.size());
		for (List<T> unit : partitioned) {
			indexJobs.add(new IndexJob(toArray(unit)));
		}
		return indexJobs.toArray(new Job[0]);
	}

	private <T> T[] toArray(List<T> list) {
		@SuppressWarnings("unchecked")
		T[] array = (T[]) Array.newInstance(list.get(0).getClass(), list.size());
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	// =========================================================================
	// UNINDEX
	// =========================================================================

	@Override
	public final CompletableFuture<?> unindex(Query... queries) {
		// A null array does nothing; an empty array still submits a job that deletes nothing.
		if (queries == null)
			return CompletableFuture.completedFuture(null);
		Query[] parsedQuery = new Query[queries.length];
		for (int x = 0; x < parsedQuery.length; x++) {
			// Restricting each query to this engine's index type keeps deletes from reaching
			// documents of other types in the shared index.
			parsedQuery[x] = addIndexType(queries[x]);
		}
		return config.getJobHandler().submitAsyncIndexJob((indexWriter) -> {
			preventTooManyClauseException(() -> {
				try {
					// Passes all restricted queries in a single deleteDocuments call, so they run
					// as one batch on the writer.
					return indexWriter.deleteDocuments(parsedQuery);
				} catch (IOException e) {
					throw new IndexException("Index unindex operation failed", e);
				}
			});
		});
	}

	@Override
	public QueryParser getQueryParser(String field) {
		// Each call builds a new parser using the configured analyzer, so parsed terms match how
		// text was analyzed at index time.
		return new QueryParser(field, config.getAnalyzer());
	}

	// =========================================================================
	// SEARCH
	// =========================================================================

	/**
	 * Execute a search on and index for the specified index type.
	 *
	 * @param max   The maximum index documents to retrieve.
	 * @param query The lucene query.
	 * @return Lucene document collection which matching the lucene query if the
	 *         index type is not present or an empty document collection.
	 */
	@Override
	public final SearchDocumentResult search(Query query, int max) {
		Query parsedQuery = addIndexType(query);
		return config.getJobHandler().submitSearchJob((searcherToUse) -> {
			// numDocs counts live documents only, so an index holding only deleted documents also
			// returns an empty result.
			int docToSearchCount = searcherToUse.getIndexReader().numDocs();
			if (docToSearchCount == 0) {
				logger.trace("Index directory is empty.");
				return new SearchDocumentResult();
			}

			// Limit the result count only when a positive maximum is given,
			// otherwise search all documents
			if (max > 0) {
				// With max 0 or below, the limit stays at the live document count; for example,
				// max 0 on 250 documents asks for up to 250 hits.
				docToSearchCount = max;
			}
			TopDocs results = preventTooManyClauseException(
					searchQueryActionSupplier(searcherToUse, parsedQuery, docToSearchCount));
			ScoreDoc[] scoreDocs = results.scoreDocs;

			List<Document> documents = new ArrayList<>();
			for (ScoreDoc scoreDoc : scoreDocs) {
				// Loads each stored document in score order; null documents are left out of the
				// result.
				Document doc = searcherToUse.doc(scoreDoc.doc);
				if (doc != null) {
					documents.add(doc);
				}
			}
			return new SearchDocumentResult(documents);
		});
	}

	// =======================================================================
	// CLEAR
	// =======================================================================

	@Override
	public final void clear() {
		try {
			// Deletes every document of this index type and blocks on get until the async job
			// finishes; any failure, including interruption, is rethrown as IndexException.
			unindex(QueryUtils.indexType(indexType)).get();
		} catch (Exception e) {
			throw new IndexException("Clear index operation failed", e);
		}
	}

	// =========================================================================
	// HELPER
	// =========================================================================

	// Helper method (to avoid exception when performing operation in Lucene engine)
	protected <R> R preventTooManyClauseException(Supplier<R> action) {
		boolean retry = true;
		while (true) {
			try {
				return action.get();
			} catch (BooleanQuery.TooManyClauses e) {
				// Falls back to Lucene's current limit when the system property is not set.
				String defaultQueries = Integer.toString(BooleanQuery.getMaxClauseCount());
				int oldQueries = Integer.parseInt(System.getProperty("org.apache.lucene.maxClauseCount", defaultQueries));
				// Doubles the clause limit on each failure, for example 1024 then 2048, and
				// records it both in the system property and in BooleanQuery before the action is
				// tried again.
				int newQueries = oldQueries * 2;
				System.setProperty("org.apache.lucene.maxClauseCount", Integer.toString(newQueries));
				logger.trace("Too many hits for query: " + oldQueries + ".  Increasing to " + newQueries);
				BooleanQuery.setMaxClauseCount(newQueries);
				if (!retry) {
					return null;
				}
				retry = true;
			}
		}
	}

	/**
	 * Override this to change what we do when searching.
	 */
	protected Supplier<TopDocs> searchQueryActionSupplier(IndexSearcher searcherToUse, Query query, int max) {
		// Wraps IOException in SearchException, because a Supplier cannot throw checked
		// exceptions.
		return () -> {
			try {
				return searcherToUse.search(query, max);
			} catch (IOException e) {
				throw new SearchException(e);
			}
		};
	}

	// =======================================================================
	// INNER CLASSES
	// =======================================================================

	class IndexJob implements Job {

		/**
		 * Holds the units exactly as given; the subset actually indexed is chosen at execute time.
		 */
		private T[] indexUnits;

		public IndexJob(T[] indexUnits) {
			this.indexUnits = indexUnits;
		}

		private long getIndexTimestamp(String id) {
			// Looks only at the parent document for the id, since that is the one document given
			// the file_last_modified field.
			Query query = QueryUtils.docType(new TermQuery(new Term("id", id)), "parent");
			SearchDocumentResult results = search(query, 1);
			try {
				if (results.getDocuments().isEmpty()) {
					return -1;
				} else {
					Document doc = results.getDocuments().get(0);
					// Returns -1 when no parent exists, and also when the stored value is missing
					// or not a number, because every exception is caught below.
					return Long.parseLong(doc.get("file_last_modified"));
				}
			} catch (Exception e) {
				return -1;
			}
		}

		@Override
		public void execute(IndexWriter indexWriter) throws IndexException {
			// Drops units whose id another job has already queued, so the same id is not indexed
			// twice while both jobs are pending.
			List<T> units = Arrays.stream(indexUnits).filter(unit -> !queued.contains(unit.getId()))
					.collect(Collectors.toList());

			// Marks this job's ids as queued up front; each id is removed again only when the loop
			// reaches it.
			queued.addAll(units.stream().map((indexUnit) -> indexUnit.getId()).collect(Collectors.toList()));

			for (T indexUnit : units) {
				queued.remove(indexUnit.getId());
				if (indexUnit instanceof PathIndexUnit) {
					PathIndexUnit pathIndexUnit = (PathIndexUnit) indexUnit;
					long lastIndexTimestamp = getIndexTimestamp(pathIndexUnit.getId());
					// Skips the unit only when a timestamp was found and it equals the file's
					// current lastModified, so new or changed files are always reindexed.
					if (lastIndexTimestamp != -1
							&& lastIndexTimestamp == pathIndexUnit.getPath().toFile().lastModified()) {
						logger.trace("Index unit " + indexUnit.getId() + " not modified. Skipping...");
						continue;
					}
				}
				try {
					Document document = new Document();

					if (indexUnitPostProcessors != null) {
						for (IndexUnitPostProcessor<T> indexUnitPostProcessor : indexUnitPostProcessors) {
							if (indexUnitPostProcessor.support(indexUnit)) {
								// Each supporting post-processor gets the unit returned by the
								// previous one, so the order of the list matters.
								indexUnit = indexUnitPostProcessor.postProcessIndexUnit(indexUnit);
							} else {
								logger.trace(String.format(
										"Index unit [%s] is not supported by post-processor [%s]. Skipping post-process operation",
										indexUnit.getClass().getCanonicalName(),
										indexUnitPostProcessor.getClass().getCanonicalName()));
							}
						}
					}

					if (documentPostProcessor != null) {
						documentPostProcessor.postProcess(document, indexUnit);
					}

					// Called after both post-processing steps, so the subclass sees the final unit
					// and the document as already filled in.
					Collection<Document> additionalDocs = postProcessIndexDocument(document, indexUnit);
					// Stored but untokenized fields with docs-only indexing, so exact TermQuery
					// lookups on id, doc_type and index_type match the whole value.
					FieldType type = new FieldType();
					type.setStored(true);
					type.setTokenized(false);
					type.setIndexOptions(IndexOptions.DOCS);

					if (indexUnit instanceof PathIndexUnit) {
						PathIndexUnit pathUnit = (PathIndexUnit) indexUnit;
						Field timestamp = new Field("file_last_modified",
								Long.toString(pathUnit.getPath().toFile().lastModified()), type);
						document.add(timestamp);
					}
					document.add(new Field("doc_type", "parent", type));

					List<Document> documents = new ArrayList<>(additionalDocs);
					// The parent goes last, matching Lucene's block layout in which the parent
					// document closes the block.
					documents.add(document);

					Field indexUnitType = new Field("index_type", indexType, type);
					Field idField = new Field("id", indexUnit.getId(), type);

					for (Document doc : documents) {
						doc.add(idField);
						doc.add(indexUnitType);
						// The context field is added only when the unit has one.
						indexUnit.getContext().ifPresent((context) -> doc.add(new Field("context", context, type)));
					}

					// Atomically deletes every document with this id and adds the new block, so
					// reindexing replaces the old block instead of duplicating it.
					indexWriter.updateDocuments(new Term("id", indexUnit.getId()), documents);
				} catch (AlreadyClosedException ex) {
					// A closed writer fails every remaining unit, so only the first failure per
					// type is logged as a warning.
					if (!alreadyClosedTypes.contains(indexType)) {
						logger.warn(String.format(
								"Unable to index [%s] because the index has been closed. If you are shutting down your application this message can be ignored",
								indexUnit.getId()));
						alreadyClosedTypes.add(indexType);
					}
				} catch (Exception e) {
					// Any other failure is logged and only that unit is skipped; the loop goes on
					// to the next unit.
					logger.warn(
							String.format("Unable to index [%s] due to exception. Skipping index job",
									indexUnit.getId()),
							e);
				}
			}
		}

	}

}
