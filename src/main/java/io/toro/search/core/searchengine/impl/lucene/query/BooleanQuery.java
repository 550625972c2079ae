package io.toro.search.core.searchengine.impl.lucene.query;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * A boolean query made of clauses
 */
public abstract class BooleanQuery implements Query {
	
	/** The list of clauses */
	private final Collection<BooleanClause> clauses;
	
	/**
	 * Constructs a new boolean query
	 * @param clauses the clauses
	 */
	protected BooleanQuery(Collection<BooleanClause> clauses) {
		// The collection is kept as given, not copied, so later changes by the caller show up in
		// the expression.
		this.clauses = clauses;
	}
	
	/**
	 * Returns the clauses
	 * @return the clauses
	 */
	public Collection<BooleanClause> getClauses() {
		return clauses;
	}
	
	@Override
	public String getExpression() {
		// Clauses are joined with single spaces. An empty collection gives an empty expression.
		return clauses.stream().map(BooleanClause::toString).collect(Collectors.joining(" "));
	}
	
}
