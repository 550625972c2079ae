/*
 * Holds an immutable line and column pair that JAXB binds to a position element, line before
 * column. It acts as a value object, so equality and the hash code depend only on the two numbers.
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
 * A line and column in a source
 */
@XmlRootElement(name = "position")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "line", "column" })
public class Position implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "line")
	private final int line;

	@XmlElement(name = "column")
	private final int column;

	// For JAXB, which needs a no-argument constructor to unmarshal.
	private Position() {
		this(0, 0);
	}

	public Position(int line, int column) {
		this.line = line;
		this.column = column;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public String toString() {
		return "Position [line=" + line + ", column=" + column + "]";
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal positions hash alike.
		return Objects.hashCode(line, column);
	}

	@Override
	public boolean equals(Object obj) {

		// A null or any other type fails the instanceof check, so null gives false without a
		// separate test.
		if (!(obj instanceof Position)) {
			return false;
		}

		final Position position = (Position) obj;

		// Compares both fields, so the same line with a different column is a different position.
		return line == position.line && column == position.column;
	}

}
