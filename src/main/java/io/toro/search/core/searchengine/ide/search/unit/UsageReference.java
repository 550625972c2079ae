/*
 * Records where one namespace is used: an optional context, a content type and the list of ranges
 * where it occurs. The count of those ranges is the match count that getTotalMatch reports. Result
 * totals are built by summing that count. All fields are final and are set only through the
 * constructors; JAXB fills them by reflection when unmarshalling.
 */
package io.toro.search.core.searchengine.ide.search.unit;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "usage_reference")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "namespace", "context", "contentType", "locations" })
public class UsageReference {

	@XmlElement(name = "namespace")
	private final String namespace;

	@XmlElement(name = "context")
	private final String context;

	@XmlElement(name = "content_type")
	private final String contentType;

	@XmlElementWrapper(name = "locations")
	@XmlElement(name = "location")
	private final List<Range> locations;

	// For JAXB, which needs a no-argument constructor to unmarshal.
	private UsageReference() {
		this(null, null, null, null);
	}

	public UsageReference(String namespace, String contentType, List<Range> locations) {
		// Leaves context null for references that have none; the four-argument constructor does
		// the rest.
		this(namespace, null, contentType, locations);
	}

	public UsageReference(String namespace, String context, String contentType, List<Range> locations) {
		super();
		this.namespace = namespace;
		this.context = context;
		this.locations = locations;
		this.contentType = contentType;
	}

	public List<Range> getLocations() {
		return locations;
	}

	public String getContentType() {
		return contentType;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getContext() {
		return context;
	}

	@Override
	public String toString() {
		// Leaves out context and contentType, so two references can print the same and still
		// differ.
		return "Reference [namespace=" + namespace + ", locations=" + locations + "]";
	}

	public int getTotalMatch() {
		// Needs locations to be non-null; each range counts as one match, so a reference with
		// three ranges reports 3.
		return locations.size();
	}

}
