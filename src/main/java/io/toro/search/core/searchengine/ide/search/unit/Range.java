/*
 * Describes a span between two Position values, mapped to XML as begin and end. SourceUsage and
 * SourceServiceSignature both use it. Ranges cannot be changed after construction and compare by
 * value through both positions.
 */
package io.toro.search.core.searchengine.ide.search.unit;

import com.google.common.base.Objects;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A class that represents a range between two positions
 * <p>
 * {@code
 * {
 *  begin: Position,
 *  end: Position 
 * }
 * }
 */
@XmlRootElement(name = "range")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "begin", "end" })
public class Range implements Serializable {

	private static final long serialVersionUID = -6074806537687014350L;
	
	// Sentinel for an unknown span, with all four coordinates at -1. SourceServiceSignature starts
	// from it.
	public static final Range NO_RANGE = new Range(-1, -1, -1, -1);
	
	@XmlElement(name = "begin")
	private final Position begin;

	@XmlElement(name = "end")
	private final Position end;

	// For JAXB, which needs a no-argument constructor to unmarshal.
	private Range() {
		this(null, null);
	}

	public Range(Position begin, Position end) {
		this.begin = begin;
		this.end = end;
	}

	public Range(int beginLine, int beginColumn) {
		this.begin = new Position(beginLine, beginColumn);
		this.end = new Position(-1, -1);
	}

	public Range(int beginLine, int beginColumn, int endLine, int endColumn) {
		this.begin = new Position(beginLine, beginColumn);
		this.end = new Position(endLine, endColumn);
	}

	public Position getBegin() {
		return begin;
	}

	public Position getEnd() {
		return end;
	}

	@Override
	public String toString() {
		return "Range [begin=" + begin + ", end=" + end + "]";
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(begin, end);
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof Range)) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		final Range range = (Range) obj;

		// Guava's Objects.equal accepts nulls, so two ranges from the no-argument constructor,
		// both with null begin and end, are equal.
		return Objects.equal(begin, range.begin) && Objects.equal(end, range.end);
	}

}
