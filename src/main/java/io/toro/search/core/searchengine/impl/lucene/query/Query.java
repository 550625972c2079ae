/*
 * Describes a query as an expression string plus a Java pattern; Default stores a fixed expression
 * and leaves getPattern to subclasses.
 */
package io.toro.search.core.searchengine.impl.lucene.query;

import java.util.regex.Pattern;

public interface Query {
	
	public String getExpression();
	
	public Pattern getPattern();
	
	public abstract class Default implements Query {
		
		private String expression;
		
		public Default(String expression) {
			this.expression = expression;
		}
		
		@Override
		public String getExpression() {
			return expression;
		}

	}
}
