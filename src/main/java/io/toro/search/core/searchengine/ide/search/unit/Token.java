/*
 * Immutable JAXB value describing one piece of text together with a column and a start and end
 * index. Only the constructor sets its four values, and the getters and toString only read them.
 * The XML element order follows propOrder, which differs from the order the fields are declared
 * in.
 */
package io.toro.search.core.searchengine.ide.search.unit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "token")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "startIndex", "endIndex", "content", "column" })
public class Token {
	@XmlElement(name = "token_content")
	private String content;

	@XmlElement(name = "column_number")
	private int column;

	@XmlElement(name = "token_start_index")
	private int startIndex;

	@XmlElement(name = "token_end_index")
	private int endIndex;

	// For JAXB, which needs a no-argument constructor to unmarshal.
	private Token() {
		// Fills the fields with null and zeros only so the object can be built; JAXB replaces them
		// with the unmarshalled values.
		this(null, 0, 0, 0);
	}

	public Token(String content, int column, int startIndex, int endIndex) {
		this.content = content;
		this.column = column;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public int getColumn() {
		return column;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		// Prints all four fields, so tokens can be compared directly in trace output.
		return "Token [content=" + content + ", column=" + column + ", startIndex=" + startIndex + ", endIndex="
				+ endIndex + "]";
	}

}
