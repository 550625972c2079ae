package io.toro.search.core.constant;

/**
 * Document type values; the source usage type is stored as "reference".
 */
public class Constant {

    /**
     * Document type associated with a source usage document.
     */
    public static final String DOC_TYPE_SOURCE_USAGE = "reference";

    /**
     * Document type associated with an indexed parent document.
     */
    public static final String DOC_TYPE_PARENT = "parent";
}
