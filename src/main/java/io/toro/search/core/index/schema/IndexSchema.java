package io.toro.search.core.index.schema;

/**
 * Identifies index schema by providing constants and helper methods to build
 * the schema.
 */
public class IndexSchema {

    /**
     * Unique string identifier for the index context.
     */
    public static final String FIELD_ID = "id";

    /**
     * Type of the content by which we store different types of indexed contents
     * into one index.
     */
    public static final String FIELD_INDEX_TYPE = "index_type";

    /**
     * Location of the indexed file.
     */
    public static final String FIELD_CONTEXT = "context";

    /**
     * Contents of the indexed file.
     */
    public static final String FIELD_CONTENTS = "contents";

    /**
     * Indices of new line characters in the contents.
     */
    public static final String FIELD_NEW_LINE_INDICES = "newLineIndices";

    /**
     * Content type.
     */
    public static final String FIELD_CONTENT_TYPE = "content_type";

    /**
     * Service info of an indexed unit.
     */
    public static final String FIELD_SERVICES = "services";

    /**
     * Name space of the indexed unit.
     */
    public static final String FIELD_NAMESPACE = "namespace";

    /**
     * Canonical name.
     */
    public static final String FIELD_CANONICAL_NAME = "canonical_name";

    /**
     * prefix for the meta field of this indexer.
     */
    public static final String FIELD_META = "meta";

    /**
     * Last modified timestamp of the indexed file.
     */
    public static final String FIELD_FILE_MODIFIED_TIMESTAMP = "file_last_modified";

    /**
     * Dependency list of the indexed unit.
     */
    public static final String FIELD_DEPENDENCY = "dependency";

    /**
     * Content type of dependency(referred) index unit.
     */
    public static final String FIELD_DEPENDENCY_CONTENT_TYPE = "dependency_type";

    /**
     * Referred index unit positions.
     */
    public static final String FIELD_DEPENDENCY_INDICES = "dependency_indices";

    /**
     * document type of the indexed document.
     */
    public static final String FIELD_DOCUMENT_TYPE = "doc_type";

    /**
     * serviceSignature of the service.
     * 
     * @param serviceName
     * @return serviceSignature field for {@code serviceName}.
     */
    public static final String serviceSignature(String serviceName) {

        // Example: "foo" gives "service_foo_signature". A null name is formatted as "null".
        return String.format("service_%s_signature", serviceName);
    }

    /**
     * 
     * @param property
     * @return meta field of the given {@code property}.
     */
    public static final String meta(String property) {

        // Example: meta("author") gives "meta_author". The char is appended as text, not added as
        // a number.
        return FIELD_META + '_' + property;
    }

    /**
     * Builds the name of the field with postfix "{@literal _case_insensitive}".
     * 
     * @param name the field name
     * @return name of the case insensitive field for the given name.
     */
    public static final String toCaseInsensitiveField(String name) {

        // Example: "namespace" gives "namespace_case_insensitive". A null name yields
        // "null_case_insensitive".
        return name + '_' + "case_insensitive";
    }
}
