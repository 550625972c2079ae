package io.toro.search.core.searchengine.ide.search.unit;

import com.google.common.collect.ImmutableList;

import io.toro.search.core.index.schema.IndexSchema;
import io.toro.search.core.searchengine.ide.index.unit.PathIndexUnit;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * A namespace object which contains namespace-related fields that can be
 * referenced at the same time
 */
public class Namespace {
	private final String namespace;
	private final Optional<String> contentType;

	/**
	 * Example: "a/b/C.java" on a '/' platform gives namespace "a.b.C" and content type "java".
	 * Only the last extension is removed, so "x/y.tar.gz" gives "x.y.tar".
	 */
	public Namespace(Path canonicalNamePath) {
		namespace = FilenameUtils.removeExtension(canonicalNamePath.toString()).replace(File.separatorChar, '.');
		// Reuses the extension rule from PathIndexUnit, so an extensionless path gets FOLDER. The
		// type is always present here.
		contentType = Optional.of(new PathIndexUnit(canonicalNamePath).getContentType());
	}

	public Namespace(String namespace, String contentType) {
		this.namespace = namespace;
		// A null contentType leaves the Optional empty, so no content_type clause is added.
		this.contentType = Optional.ofNullable(contentType);
	}

	public String getNamespace() {
		return namespace;
	}

	public Optional<String> getContentType() {
		return contentType;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Namespace [");

		/* Setting namespace field */
		sb.append("namespace=");
		sb.append(this.namespace);

		/* Setting contentType field (if it exists) */
		contentType.ifPresent(type -> {
			sb.append(", ");
			sb.append("contentType=");
			sb.append(type);
		});

		sb.append("]");
		return sb.toString();
	}

	/**
	 * Builds a Lucene query matching this namespace
	 * 
	 * @param isCaseSensitive
	 *            - flag that indicates whether we should query based on a case
	 *            sensitive basis given this namespace
	 */
	public Query namespaceQuery(boolean isCaseSensitive) {
		return namespaceQuery(ImmutableList.of(this), isCaseSensitive);
	}

	/**
	 * Builds a Lucene query matching any of these namespaces
	 * 
	 * @param namespaces
	 *            - The collection of namespaces to build a query from
	 * @param isCaseSensitive
	 *            - flag that indicates whether we should query based on a case
	 *            sensitive basis given this namespace
	 */
	public static final Query namespaceQuery(Collection<Namespace> namespaces, boolean isCaseSensitive) {
		// Each namespace becomes one SHOULD clause, so a match on any namespace matches. An empty
		// collection gives an empty BooleanQuery, which matches no documents.
		final BooleanQuery.Builder mainQuery = new BooleanQuery.Builder();
		
		for (Namespace namespace : namespaces) {

			// Reset for each namespace, so a retry only repeats the namespace that failed.
			boolean retry = false;

			do {
				try {

					// A fresh inner builder is made on every attempt, so clauses from a failed
					// attempt are not kept.
					final BooleanQuery.Builder namespaceQuery = new BooleanQuery.Builder();

					/* First, we explicitly compare the canonical name - default case sensitive */
					String canonicalNameField = "canonical_name";
					String canonicalName = namespace.getNamespace();
					
					/* If it's case insensitive, we'll change values accordingly */
					if (!isCaseSensitive) {
						canonicalNameField = IndexSchema.toCaseInsensitiveField("canonical_name");
						// toLowerCase uses the default locale.
						canonicalName = canonicalName.toLowerCase();
					}
					
					namespaceQuery.add(new TermQuery(new Term(canonicalNameField, canonicalName)),
							BooleanClause.Occur.MUST)
					/* Second, we make sure it is a parent document in the Lucene index */
					.add(new TermQuery(new Term("doc_type", "parent")),
							BooleanClause.Occur.MUST);


					/* If the namespace has a contentType field, we also query that field */
					namespace.getContentType()
							.ifPresent(contentType -> namespaceQuery.add(
									new TermQuery(new Term("content_type", contentType)),
									BooleanClause.Occur.MUST));

					// TooManyClauses is thrown when the clause count passes the current limit.
					mainQuery.add(namespaceQuery.build(), BooleanClause.Occur.SHOULD);


					/* Everything went smoothly and thus, we will not
					 * retry to build query again
					 */
					retry = false;

				} catch (BooleanQuery.TooManyClauses e) {

					/* If we encounter a TooManyClause exception,
					 * we are going to re-try to re-build the query
					 * after adjusting the max clause count
					 */
					retry = true;

					// Reads the system property, falling back to Lucene's current limit, then
					// doubles it. For example, 1024 becomes 2048.
					final String defaultMaxClauseCount = Integer.toString(BooleanQuery.getMaxClauseCount());
					final int oldMaxClauseCount = Integer.parseInt(System.getProperty("org.apache.lucene.maxClauseCount", defaultMaxClauseCount));
					final int newMaxClauseCount = oldMaxClauseCount * 2;

					// Sets both the property and the static limit. Both apply to the whole JVM,
					// not only this query.
					System.setProperty("org.apache.lucene.maxClauseCount", Integer.toString(newMaxClauseCount));
					BooleanQuery.setMaxClauseCount(newMaxClauseCount);

				}

			} while (retry);

		}

		return mainQuery.build();
	}
}
