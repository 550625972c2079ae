package io.toro.search.core.index.unit.postprocessor;

import io.toro.search.core.index.unit.IndexUnit;

/**
 * Provides methods which describes how the {@link IndexUnit}s can be
 * postprocessed before indexing.
 * 
 * @param <T> type of the index unit it supports
 */
public interface IndexUnitPostProcessor<T extends IndexUnit> {

    /**
     * Indicates whether this post-processor instance supports postprocessing of
     * {@code indexUnit}.
     * 
     * @param indexUnit
     * @return true if this class knows how to postprocess {@code indexUnit},
     *         false otherwise.
     */
    boolean support(T indexUnit);

    /**
     * Post processes {@code indexUnit} and returns the passed instance. This method
     * could update the contents and metadata of the {@code indexUnit} before
     * actually indexing it.
     * 
     * @param indexUnit the instance to be postprocessed
     * @return the postprocessed {@code indexUnit} instance.
     */
    T postProcessIndexUnit(T indexUnit);
}
