package io.toro.search.core.searchengine.ide.index.unit;

import io.toro.search.core.searchengine.ide.search.unit.Range;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents the usages of a source code reference. For example, a source
 * reference unit can be represented as follows:
 * <p>
 * {@code
 * 	SourceUsage {
 *  	name = [some name]
 *  	referenceType = [end-user-defined type]
 *  	ranges =[
 *  		{begin: Position, end: Position }
 *  		{begin: Position, end: Position }
 *  		...
 *  	]
 *  
 * }
 */

@XmlRootElement(name = "source_dependency")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "name", "referenceType", "ranges" })
public class SourceUsage implements Serializable {

	// With FIELD access, JAXB binds these fields directly under the given element names.
	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "reference_type")
	private String referenceType;

	@XmlElementWrapper(name = "ranges")
	@XmlElement(name = "range")
	private List<Range> ranges;

	// For JAXB, which needs a no-argument constructor to unmarshal.
	private SourceUsage() {
		this(null, null, null);
	}

	// The constructors without a referenceType argument leave it null.
	public SourceUsage(String name) {
		this(name, null, new ArrayList<Range>());
	}

	public SourceUsage(String name, List<Range> positions) {
		this(name, null, positions);
	}

	public SourceUsage(String name, String referenceType) {
		this(name, referenceType, new ArrayList<Range>());
	}

	// Null positions become an empty list. A non-null list is kept by reference, not copied.
	public SourceUsage(String name, String referenceType, List<Range> positions) {
		this.name = name;
		this.referenceType = referenceType;

		if (positions == null) {
			this.ranges = new ArrayList<>();
		} else {
			this.ranges = positions;
		}
	}

	// A null range is rejected with false, so this method never adds null. Otherwise it returns
	// the list's own add result.
	public boolean addRange(Range range) {
		if (range == null) {
			return false;
		}
		return ranges.add(range);
	}

	public String getReferenceType() {
		return referenceType;
	}

	// Returns a copy, so ranges are added only through addRange.
	public List<Range> getRanges() {
		return new ArrayList<>(ranges);
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "SourceUsage [name=" + name + ", referenceType=" + referenceType + ", ranges=" + ranges + "]";
	}

}
