package io.toro.search.core.search.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.lucene.document.Document;

/**
 * Represents the modeled result for a search operation.
 */
@XmlRootElement(name = "search_documents")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "totalHits", "documents" })
public class SearchDocumentResult {

    // Set only by the list constructor, to the list size at that moment.
    @XmlElement(name = "total_hits")
    private int totalHits;

    // Serialises as one documents element holding a document element per entry.
    @XmlElementWrapper(name = "documents")
    @XmlElement(name = "document")
    private List<Document> documents = new ArrayList<>();

    /**
     * 
     * Intentionally unimplemented
     */
    public SearchDocumentResult() {

    }

    /**
     * Creates a new {@code SearchDocumentResult} instance from the given list of
     * {@link Document}s.
     * 
     * @param docs
     */
    public SearchDocumentResult(List<Document> docs) {
        
        // Null docs leave totalHits at 0 and the empty default list.
        if(docs != null){
            this.totalHits = docs.size();
            // The list is stored as given, not copied. Later changes to it are not reflected in
            // totalHits.
            this.documents = docs;
        }
    }

    /**
     * 
     * @return total number of matched {@link Document}s.
     */
    public int getTotalHits() {

        return this.totalHits;
    }

    /**
     * 
     * @return matched {@link Document}s
     */
    public List<Document> getDocuments() {

        return this.documents;
    }
}
