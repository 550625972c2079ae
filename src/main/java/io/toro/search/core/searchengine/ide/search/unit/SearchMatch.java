package io.toro.search.core.searchengine.ide.search.unit;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A code structure that represents a collection of lines, along with the search token
 * object, that are generated from a search mechanism
 */

@XmlRootElement(name = "match")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "lines", "token" })
public class SearchMatch {

	// Each Line is written as a repeated "line" element with no wrapper. The collection is stored
	// and returned by reference.
	@XmlElement(name = "line")
	private Collection<Line> lines;

	@XmlElement(name = "token")
	private Token token;

	// For JAXB, which needs a no-argument constructor to unmarshal.
	private SearchMatch() {
		this(null, null);
	}

	// Neither argument is checked or copied.
	public SearchMatch(Collection<Line> lines, Token token) {
		this.token = token;
		this.lines = lines;
	}

	public Collection<Line> getLines() {
		return lines;
	}

	public Token getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "SearchUnit [lines=" + lines + ", token=" + token + "]";
	}

}
