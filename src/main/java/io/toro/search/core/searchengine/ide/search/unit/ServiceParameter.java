/*
 * Holds an immutable pair of type name and parameter name that JAXB writes as type_name then
 * param_name inside a parameter element. Unlike Position it defines no equals or hashCode, so
 * instances compare by identity.
 */
package io.toro.search.core.searchengine.ide.search.unit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A parameter of a {@link ServiceSignature}
 */
@XmlRootElement(name = "parameter")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "typeName", "paramName" })
public class ServiceParameter {

	@XmlElement(name = "type_name")
	private final String typeName;

	@XmlElement(name = "param_name")
	private final String paramName;

	// For JAXB, which needs a no-argument constructor to unmarshal.
	private ServiceParameter() {
		// Both names start as null.
		this(null, null);
	}

	public ServiceParameter(String typeName, String paramName) {
		this.typeName = typeName;
		this.paramName = paramName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getParamName() {
		return paramName;
	}

}
