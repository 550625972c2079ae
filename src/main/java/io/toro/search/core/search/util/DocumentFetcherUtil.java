package io.toro.search.core.search.util;

import static io.toro.search.core.index.schema.IndexSchema.FIELD_CONTENT_TYPE;
import static io.toro.search.core.index.schema.IndexSchema.FIELD_DEPENDENCY;
import static io.toro.search.core.index.schema.IndexSchema.FIELD_ID;

import org.apache.lucene.document.Document;

/**
 * Static reads of IndexSchema fields from a stored Lucene Document.
 */
public final class DocumentFetcherUtil {

    private DocumentFetcherUtil() {

    }

    /**
     * 
     * @param document
     * @return dependency list of {@code document}.
     */
    public static String[] getDependency(Document document) {

        // All values of the multi-valued dependency field; an empty array, not null, when the
        // field is absent.
        return document.getValues(FIELD_DEPENDENCY);
    }

    /**
     * 
     * @param document
     * @return content type of {@code document}.
     */
    public static String getContentType(Document document) {

        // First stored value, or null when the field is absent.
        return document.get(FIELD_CONTENT_TYPE);
    }

    /**
     * 
     * @param document
     * @return ID of {@code document}.
     */
    public static String getId(Document document) {

        // First stored value, or null when the field is absent.
        return document.get(FIELD_ID);
    }
}
