/*
 * Groups the search matches found in one indexed unit, identified by an id, a content type and a
 * namespace. Matches are appended through addMatches, and getTotalMatch counts them. SearchResults
 * sums those counts into its total.
 */
package io.toro.search.core.searchengine.ide.search.unit;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A file hit data structure that represents file hits along with the total hits
 * found within this file hit and the arrays of {@link SearchMatch}es.
 */
@XmlRootElement(name = "matches")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"contentType", "namespace", "matches"})
public class SearchMatches {

    // @XmlTransient keeps the id out of the XML, so an unmarshalled instance has a null id.
    // SearchResults.getSearchMatch(String) compares against this value.
    @XmlTransient
	private String id;

    @XmlElement(name = "content_type")
    private String contentType;
    
    @XmlElement(name = "namespace")
	private String namespace;

	@XmlElementWrapper(name = "search_matches")
	@XmlElement(name = "search_match")
	private List<SearchMatch> matches;

	// For JAXB, which needs a no-argument constructor to unmarshal.
	private SearchMatches() {
		this(null, null, null);
	}

	public SearchMatches(String id, String contentType, String namespace) {
		// The list always starts empty, even through the JAXB constructor, so addMatches and
		// getTotalMatch work before anything is added.
		this.matches = new ArrayList<>();
		this.id = id;
		this.contentType = contentType;
		this.namespace = namespace;
	}

	public List<SearchMatch> getMatches() {

		if (matches == null) {
			return null;
		}

		// Returns a copy, so adding to the result does not change this object; only addMatches
		// grows the stored list.
		return new ArrayList<>(matches);
	}

	public String getNamespace() {
		return namespace;
	}

	public String getId() {
		return id;
	}

	public String getContentType() {
		return contentType;
	}

	public void addMatches(SearchMatch searchMatch) {
		this.matches.add(searchMatch);
	}

	public int getTotalMatch() {
		return matches.size();
	}

	@Override
	public String toString() {
		return "SearchMatches [id=" + id + ", contentType=" + contentType + ", namespace=" + namespace + ", matches="
				+ matches + "]";
	}

}
