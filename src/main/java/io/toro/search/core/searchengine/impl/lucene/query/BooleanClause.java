package io.toro.search.core.searchengine.impl.lucene.query;

import java.util.Objects;

import org.apache.lucene.search.BooleanClause.Occur;

/**
 * A boolean clause in a boolean query
 */
public class BooleanClause {
	
	/** The occur type of this clause */
	private Occur occur;
	
	/** The query to apply */
	private Query query;
	
	/**
	 * Constructs a new boolean clause 
	 * @param query the query to apply
	 * @param occur the occur value
	 */
	public BooleanClause(Query query, Occur occur) {
		// Both values are checked here so that toString never meets a null.
		this.query = Objects.requireNonNull(query, "[query] must not be null");
		this.occur = Objects.requireNonNull(occur, "[occur] must not be null");
	}
	
	@Override
	public String toString() {
		// The occur is written before the wrapped expression in parentheses, which keeps a nested
		// boolean query grouped.
		return occur.toString() + '(' + query.getExpression() + ')';
	}
	
}
