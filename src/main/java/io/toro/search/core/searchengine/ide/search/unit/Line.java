/*
 * Carries one line of matched text for a search result, with its line number and a start and end
 * index. It is a JAXB-mapped value that cannot be changed after construction.
 */
package io.toro.search.core.searchengine.ide.search.unit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A code structure that represents lines of codes that were generated from a
 * search mechanism
 */
@XmlRootElement(name = "line")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "lineNumber", "startIndex", "endIndex", "content" })
public class Line {

	// Element names are snake case, such as line_number. propOrder still writes content last,
	// after the three numbers.
	@XmlElement(name = "content")
	private String content;

	@XmlElement(name = "line_number")
	private int lineNumber;

	@XmlElement(name = "start_index")
	private int startIndex;

	@XmlElement(name = "end_index")
	private int endIndex;

	// For JAXB, which needs a no-argument constructor to unmarshal.
	private Line() {
		// Unmarshalling starts from null content and zeros. JAXB then sets the fields directly,
		// because the access type is FIELD.
		this(null, 0, 0, 0);
	}

	public Line(String content, int lineNumber, int startIndex, int endIndex) {
		this.content = content;
		this.lineNumber = lineNumber;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public String getContent() {
		return content;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getStartIndex() {
		return startIndex;
	}

	@Override
	public String toString() {
		return "Line [content=" + content + ", lineNumber=" + lineNumber + ", startIndex=" + startIndex + ", endIndex="
				+ endIndex + "]";
	}

}
