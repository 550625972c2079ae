package io.toro.search.core.index.schema.postprocessor;

import io.toro.search.core.index.unit.IndexUnit;

import org.apache.lucene.document.Document;

/**
 * Provides a method to postprocess document generated for the given
 * {@link IndexUnit} instance. This is useful when we need to make some
 * modifications to the document or the {@code indexUnit} before the indexing
 * operation.
 * 
 * @param <T> type of the index unit it supports
 */
public interface IndexDocumentPostprocessor<T extends IndexUnit> {

    /**
     * Postprocesses {@code document} based on {@code indexUnit}.
     * 
     * @param document  document instance associated with {@code indexUnit} which
     *                  need to be postprocessed
     * @param indexUnit the index unit associated with {@code document}.
     */
    void postProcess(Document document, T indexUnit);
}
