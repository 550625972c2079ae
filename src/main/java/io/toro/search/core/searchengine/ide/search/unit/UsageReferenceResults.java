/*
 * Aggregates usage references for XML output, with two totals computed once at construction.
 * totalHits is the number of references and totalMatches is the sum of their location counts. A
 * null list is replaced by an empty one. The getter hands out a copy, so callers cannot change the
 * stored list out from under those totals.
 */
package io.toro.search.core.searchengine.ide.search.unit;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "reference_results")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "totalHits", "totalMatches", "references" })
public class UsageReferenceResults {

	@XmlElement(name = "total_hits")
	private final int totalHits;

	@XmlElement(name = "total_matches")
	private final int totalMatches;

	@XmlElementWrapper(name = "references")
	@XmlElement(name = "reference")
	private List<UsageReference> references;

	// For JAXB, which needs a no-argument constructor to unmarshal.
	private UsageReferenceResults() {
		// Goes through the null branch of the main constructor, so the object starts with an empty
		// list and zero totals before JAXB fills it.
		this(null);
	}

	public UsageReferenceResults(List<UsageReference> references) {
		if (references == null) {
			references = new ArrayList<>();
		}
		this.references = references;
		this.totalHits = references.size();
		// Example: two references with 4 and 1 locations give totalHits 2 and totalMatches 5.
		totalMatches = references.stream().collect(Collectors.summingInt((reference) -> reference.getTotalMatch()));
	}

	public List<UsageReference> getReferences() {
		// Returns a copy, so callers adding or removing entries do not change this object or leave
		// its totals stale.
		return new ArrayList<>(references);
	}

	public int getTotalHits() {
		return totalHits;
	}

	public int getTotalMatches() {
		return totalMatches;
	}

	@Override
	public String toString() {
		return "ReferenceResults [totalHits=" + totalHits + ", totalMatches=" + totalMatches + ", references="
				+ references + "]";
	}

}
