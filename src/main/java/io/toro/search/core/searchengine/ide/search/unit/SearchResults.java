package io.toro.search.core.searchengine.ide.search.unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The search result data structure
 */
@XmlRootElement(name = "search_results")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"totalHits", "totalMatches", "searchMatches"})
public class SearchResults {

	// Both totals are computed once in the constructor. Later changes to the list or its entries
	// do not update them.
	@XmlElement(name = "total_hits")
	private int totalHits;

	@XmlElement(name = "total_matches")
	private int totalMatches;

	@XmlElementWrapper(name = "matches")
	@XmlElement(name = "match")
	private List<SearchMatches> searchMatches;

	// Empty result; both totals stay 0.
	public SearchResults() {
		this.searchMatches = new ArrayList<>();
	}

	// Example: two entries holding 3 and 2 matches give totalHits 2 and totalMatches 5. A null
	// list gives an empty list and zero totals. A non-null list is kept by reference.
	public SearchResults(List<SearchMatches> searchMatches) {

		this.searchMatches = new ArrayList<>();

		if (searchMatches != null) {
			this.searchMatches = searchMatches;

			/* calculating metrics */
			for (SearchMatches matches : this.searchMatches) {
				this.totalMatches += matches.getTotalMatch();
			}
			this.totalHits = searchMatches.size();
		}
	}

	public int getTotalHits() {
		return totalHits;
	}

	public int getTotalMatches() {
		return totalMatches;
	}

	public List<SearchMatches> getSearchMatches() {

		if (searchMatches == null) {
			return null;
		}

		return new ArrayList<>(searchMatches);
	}

	/**
	 * Searches for the search matches given an id
	 *
	 * @param id
	 *            - the id of which we would like to search
	 * @return an optional object that contains a {@link SearchMatches} object
	 *         if there's any data that satisfies the given condition
	 * 
	 * @see #getSearchMatch(Predicate)
	 */
	public Optional<SearchMatches> getSearchMatch(String id) {
		// Every entry must have a non-null id, or this throws NullPointerException. A null id
		// argument matches nothing.
		return getSearchMatch(matches -> matches.getId().equals(id));
	}

	/**
	 * Searches for the search matches given a predicate object
	 *
	 * @param condition
	 *            - the predicate object used to filter the search-match
	 * @return an optional object that contains a {@link SearchMatches} object
	 *         if there's any data that satisfies the given condition
	 */
	public Optional<SearchMatches> getSearchMatch(Predicate<SearchMatches> condition) {
		// With a parallel stream and findAny, which entry is returned is not fixed when several
		// match. The condition may run on several threads at once.
		return searchMatches.parallelStream().filter(condition).findAny();
	}

	@Override
	public String toString() {
		return "SearchResults [totalFileHits=" + totalHits + ", totalMatches=" + totalMatches + ", searchMatches="
				+ searchMatches + "]";
	}
}
