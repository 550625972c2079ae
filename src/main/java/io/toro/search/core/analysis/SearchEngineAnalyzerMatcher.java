package io.toro.search.core.analysis;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.DelegatingAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 * This delegating Analyzer finds the appropriate field analyzer through the fieldName
 */

public class SearchEngineAnalyzerMatcher extends DelegatingAnalyzerWrapper {

  public static final String CASE_INSENSITIVE_FIELD_SUFFIX = "case_insensitive";

  private final Analyzer defaultAnalyzer;
  private final Map<Pattern, Analyzer> fieldAnalyzers;

  public SearchEngineAnalyzerMatcher(Analyzer defaultAnalyzer) throws IOException {
    this(defaultAnalyzer, null);
  }

  /**
   * A null default gives a StandardAnalyzer, and a null map gives no field-specific analyzers.
   */
  public SearchEngineAnalyzerMatcher(
      Analyzer defaultAnalyzer, Map<Pattern, Analyzer> fieldAnalyzers) throws IOException {
    // Per-field reuse keeps cached token stream components for each field name. Without it, one
    // field's cached components could be reused for a field that maps to another analyzer.
    super(PER_FIELD_REUSE_STRATEGY);
    this.defaultAnalyzer = (defaultAnalyzer != null) ? defaultAnalyzer : new StandardAnalyzer();
    this.fieldAnalyzers = (fieldAnalyzers != null) ? fieldAnalyzers : Collections.emptyMap();
  }

  /**
   * Return an Analyzer instance that find the appropriate field Analyzer
   * for analyzing the fieldName token stream
   *
   * @param fieldName the name of the field whose analyzer is needed
   * @return a returned Analyzer instance for analyzing a token stream from fieldName
   */
  @Override
  protected Analyzer getWrappedAnalyzer(String fieldName) {
    // Patterns use matches(), so they must cover the whole field name. When several patterns match
    // one field, the map's iteration order decides which one wins.
    for(Pattern pattern: fieldAnalyzers.keySet()) {
      Matcher matcher = pattern.matcher(fieldName);
      if (matcher.matches()) return fieldAnalyzers.get(pattern);
    }
    // No pattern matched, so the default analyzer is used.
    return defaultAnalyzer;
  }

}
