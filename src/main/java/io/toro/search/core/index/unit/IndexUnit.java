package io.toro.search.core.index.unit;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents an indexable unit. Abstraction over the index document.
 */
public class IndexUnit {

    /**
     * Context string(could be a location) of this index unit to identify the
     * origin if required. Some metadata could be stored in this field. Refer
     * {@link #getContext()} and {@link #setContext(String)} for more details.
     */
    private String context;
    /**
     * Unique id associated with this {@link IndexUnit}.
     */
    private String id;
    /**
     * Name of the source of this unit.
     */
    private String namespace;
    /**
     * Type of contents.
     */
    private String contentType;
    /**
     * Extracted content as String.
     */
    private String content;
    /**
     * Holds the meta information associated with this index unit. Default is an
     * empty map.
     */
    private Map<String, String> meta;

    /**
     * Creates an index unit from {@code indexUnit}.
     * 
     * @param indexUnit
     */
    public IndexUnit(IndexUnit indexUnit) {

        // The copy reruns the id and contentType checks of the main constructor.
        this(indexUnit.id, indexUnit.namespace, indexUnit.contentType, indexUnit.content);
        // The meta map is shared, not copied, so changes made through either unit show in both.
        this.meta = indexUnit.meta;
        this.context = indexUnit.context;
    }

    /**
     * Initializes an IndexUnit with given
     * 
     * @param id          an ID for this unit
     * @param namespace   namespace of the unit, defaults to {@code id} if empty
     * @param contentType type of the contents associated with this unit
     * @param content     contents of this unit
     */
    public IndexUnit(String id, String namespace, String contentType, String content) {

        // id and contentType are required. Null and "" are rejected; whitespace-only strings pass.
        if (StringUtils.isEmpty(id)) throw new IllegalArgumentException("[id] should not be empty or null");

        if (StringUtils.isEmpty(contentType))
            throw new IllegalArgumentException("[contentType] should not be empty or null");

        // An empty namespace falls back to id, so namespace is non-null after construction.
        if (StringUtils.isEmpty(namespace)) namespace = id;

        this.id = id;
        this.namespace = namespace;
        this.contentType = contentType;
        this.content = content;
        // Starts with an empty mutable map so getMeta does not return null.
        this.meta = new HashMap<>();
    }

    /**
     * 
     * @return extracted content as String
     */
    public String getContent() {

        return content;
    }

    /**
     * If {@link #namespace} is not set earlier get the {@link #id} instead.
     * 
     * @return string identifier of the origin
     */
    public String getNamespace() {

        // Same fallback to id as the constructor.
        if (namespace == null) return id;

        return namespace;
    }

    /**
     * Sets {@link #namespace} of this {@link IndexUnit}.
     * 
     * @param namespace
     */
    public void setNamespace(String namespace) {

        // Null or empty values are ignored instead of clearing the namespace, unlike
        // setContentType, which throws.
        if (StringUtils.isEmpty(namespace)) return;

        this.namespace = namespace;
    }

    /**
     * 
     * @return {@link #contentType} of this unit
     */
    public String getContentType() {

        return contentType;
    }

    public String getId() {

        return id;
    }

    /**
     * Sets content {@link #contentType} of this {@link IndexUnit}.
     * 
     * @param contentType
     */
    public void setContentType(String contentType) {

        // Same check as the constructor, so contentType never becomes null or empty.
        if (StringUtils.isEmpty(contentType))
            throw new IllegalArgumentException("Content type should not be empty or null");

        this.contentType = contentType;
    }

    /**
     * Sets {@link #content} of this {@link IndexUnit}.
     * 
     * @param content
     */
    public void setContent(String content) {

        this.content = content;
    }

    /**
     * @return the map of meta information
     */
    public Map<String, String> getMeta() {

        // Returns the live map; callers can modify it in place.
        return meta;
    }

    /**
     * Sets {@link #meta} of this {@link IndexUnit}.
     * 
     * @param meta
     */
    public void setMeta(Map<String, String> meta) {

        // Null is ignored so meta stays non-null; the given map is stored without copying.
        if (meta == null) return;
        this.meta = meta;
    }

    /**
     * @return the {@link #context} populated if exist.
     */
    public Optional<String> getContext() {

        // context is never set by the constructors and may be null, hence the Optional.
        return Optional.ofNullable(context);
    }

    /**
     * Sets context of this {@link IndexUnit}.
     * 
     * @param context
     */
    public void setContext(String context) {

        this.context = context;
    }

    @Override
    public String toString() {

        // content, context and meta are left out.
        return "IndexUnit [id=" + id + ", namespace=" + namespace + ", contentType=" + contentType + "]";
    }
}
