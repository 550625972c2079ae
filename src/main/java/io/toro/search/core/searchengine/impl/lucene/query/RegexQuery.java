package io.toro.search.core.searchengine.impl.lucene.query;

import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.lucene.util.automaton.RegExp;

/**
 * A regular expression query
 */
public class RegexQuery implements Query {
	
	/** The java pattern */
	private Pattern javaRegex;
	
	/** The lucene regex */
	private RegExp luceneRegex;
	
	/**
	 * Constructs a new regex query
	 * @param pattern the pattern to use
	 */
	public RegexQuery(String pattern) {
		Objects.requireNonNull(pattern);
		if (pattern.length() < 1) {
			throw new IllegalArgumentException("[pattern] can't be empty");
		}
		try {
			
			// Constructs lucene regex, matching the pattern anywhere in the text
			String luceneRegexp = ".*(" + pattern + ").*";
			// The parentheses keep alternation inside the wrapper, so "a|b" becomes ".*(a|b).*"
			// and not ".*a|b.*".
			luceneRegex = new RegExp(luceneRegexp, RegExp.NONE);
			
			// Construct java regex; a single & is a literal in both regexes
			javaRegex = Pattern.compile(pattern, Pattern.DOTALL);
		} 
		
		catch(Exception e) {
			// Any failure from either compile ends here, and the original cause is dropped.
			throw new IllegalArgumentException("Invalid regular expression");
		}

	}
	
	@Override
	public String getExpression() {
		return "/" + luceneRegex + "/";
	}

	@Override
	public Pattern getPattern() {
		return javaRegex;
	}
}
