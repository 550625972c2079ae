/*
 * Holds an immutable pair of parameter type name and parameter name for a service signature.
 * Equality and hashing both use the two fields, so parameters compare by value.
 */
package io.toro.search.core.searchengine.ide.index.unit;

import java.io.Serializable;
import java.util.Objects;

public class SourceServiceParameter implements Serializable {

	private static final long serialVersionUID = 3191849448081948087L;
	private final String typeName;
	private final String paramName;

	public SourceServiceParameter(String typeName, String paramName) {
		this.typeName = typeName;
		this.paramName = paramName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getParamName() {
		return paramName;
	}

	@Override
	public int hashCode() {
		return Objects.hash(typeName, paramName);
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof SourceServiceParameter)) {
			return false;
		}

		SourceServiceParameter param = (SourceServiceParameter) obj;

		// Objects.equals treats two null names as equal, so two parameters with the same nulls
		// still match.
		return Objects.equals(typeName, param.typeName) & Objects.equals(paramName, param.paramName);
	}

}
