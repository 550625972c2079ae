/*
 * Holds one indexed service's signature as a JAXB-mapped value. The qualified name and return type
 * are fixed at construction. The name, signature text, location, modifier, parameters and
 * exceptions are filled in afterwards through setters. Field access with a fixed propOrder makes
 * the XML element order follow that list rather than the order the fields are declared in.
 */
package io.toro.search.core.searchengine.ide.search.unit;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unit to capture the service indexed in the search engine
 *
 */
@XmlRootElement(name = "service_signature")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "qualifiedServiceName", "signature", "signatureLocation", "modifier", "returnType",
		"serviceName", "parameters", "exceptions" })
public class ServiceSignature {

	@XmlElement(name = "qualified_service_name")
	private final String qualifiedServiceName;

	@XmlElement(name = "signature")
	private String signature;

	// Starts as Range.NO_RANGE, so a signature whose location was never set still yields a
	// non-null Range.
	@XmlElement(name = "signature_location")
	private Range signatureLocation = Range.NO_RANGE;

	// Stays -1 until setModifier is called, so callers can tell an unset modifier apart from any
	// value that was assigned.
	@XmlElement(name = "modifier")
	private Integer modifier = -1;

	@XmlElement(name = "return_type")
	private final String returnType;

	@XmlElement(name = "service_name")
	private String serviceName;

	@XmlElementWrapper(name = "parameters")
	@XmlElement(name = "parameter")
	private LinkedList<ServiceParameter> parameters;

	@XmlElementWrapper(name = "exceptions")
	@XmlElement(name = "exception")
	private Set<String> exceptions;

	// For JAXB, which needs a no-argument constructor to unmarshal.
	private ServiceSignature() {
		// Passes null for both final fields; during unmarshalling JAXB then fills every field by
		// reflection from the XML.
		this(null, null);
	}

	public ServiceSignature(String qualifiedServiceName, String returnType) {
		// Both collections start empty, so getParameters and getExceptions return non-null until a
		// setter replaces them.
		parameters = new LinkedList<>();
		exceptions = new HashSet<String>();
		this.qualifiedServiceName = qualifiedServiceName;
		this.returnType = returnType;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public LinkedList<ServiceParameter> getParameters() {
		return parameters;
	}

	// Stores the caller's list itself, so later changes the caller makes to that list show up
	// here.
	public void setParameters(LinkedList<ServiceParameter> parameters) {
		this.parameters = parameters;
	}

	public Integer getModifier() {
		return modifier;
	}

	public void setModifier(Integer modifier) {
		this.modifier = modifier;
	}

	public Set<String> getExceptions() {
		return exceptions;
	}

	public void setExceptions(Set<String> exceptions) {
		this.exceptions = exceptions;
	}

	public Range getSignatureLocation() {
		return signatureLocation;
	}

	public void setSignatureLocation(Range signatureLocation) {
		this.signatureLocation = signatureLocation;
	}

	public String getQualifiedServiceName() {
		return qualifiedServiceName;
	}

	public String getReturnType() {
		return returnType;
	}

}
