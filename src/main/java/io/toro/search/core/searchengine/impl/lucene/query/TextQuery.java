package io.toro.search.core.searchengine.impl.lucene.query;

import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.lucene.queryparser.classic.QueryParser;

public class TextQuery implements Query {
	
	/** The text to search for */
	private String raw;

	/**
	 * Constructs a new text query
	 * @param text the text to search for
	 */
	public TextQuery(String text) {
		
		// Validate
		this.raw = Objects.requireNonNull(text, "[text] must not be null");
		if (raw.length() < 1) {
			throw new IllegalArgumentException("[text] can't be empty");
		}
	}
	
	@Override
	public String getExpression() {
		// Escaping makes parser syntax in the text literal, so "a+b" becomes "*a\+b*" for a
		// substring match.
		String processed = QueryParser.escape(raw);
		return '*' + processed + '*';
	}

	@Override
	public Pattern getPattern() {
		// Quoting makes regex metacharacters in the text match literally.
		return Pattern.compile(Pattern.quote(raw));
	}
}
