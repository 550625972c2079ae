/*
 * Wraps a list of Service entries for XML output and derives two totals from it once, in the
 * constructor: the number of services and the sum of their match counts. The list is held as
 * given, so changes made to it later do not update either total.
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

@XmlRootElement(name = "service_results")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "totalHits", "totalMatches", "services" })
public class ServiceSignatureResults {

	@XmlElement(name = "total_hits")
	private final int totalHits;

	@XmlElement(name = "total_matches")
	private final int totalMatches;

	@XmlElementWrapper(name = "services")
	@XmlElement(name = "services")
	private final List<Service> services;

	// For JAXB, which needs a no-argument constructor to unmarshal.
	private ServiceSignatureResults() {
		// Starts from an empty list, giving totals of 0 and 0; JAXB then overwrites the fields,
		// including both totals, from the XML.
		this(new ArrayList<>());
	}

	public ServiceSignatureResults(List<Service> services) {
		this.services = services;
		this.totalHits = services.size();
		// Sums each service's getTotalMatch; for example, three services with 2, 0 and 5 matches
		// give totalHits 3 and totalMatches 7.
		totalMatches = services.stream().collect(Collectors.summingInt(service -> service.getTotalMatch()));
	}

	public int getTotalHits() {
		return totalHits;
	}

	public int getTotalMatches() {
		return totalMatches;
	}

	public List<Service> getServices() {
		return services;
	}

}
