/*
 * Describes one service signature found in a source unit. The qualified name is required and fixed
 * at construction, while return type, name, parameters, modifier, exceptions and range are filled
 * in through setters. The collection setters and setRange ignore null, so parameters, exceptions
 * and range are never null. The getters return the live collections, so a caller adding to them
 * changes this signature.
 */
package io.toro.search.core.searchengine.ide.index.unit;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import io.toro.search.core.searchengine.ide.search.unit.Range;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class SourceServiceSignature implements Serializable {
	private static final long serialVersionUID = -751339866791166959L;

	private final String qualifiedServiceName;

	private String signature;

	private String serviceName;

	private String returnType;

	private LinkedList<SourceServiceParameter> parameters = new LinkedList<>();

	private Integer modifier;

	private Set<String> exceptions = new HashSet<>();

	/**
	 * Starts as the shared NO_RANGE sentinel, with all coordinates at -1, until setRange supplies
	 * a real range.
	 */
	private Range range = Range.NO_RANGE;

	public SourceServiceSignature(String qualifiedServiceName, String returnType) {
		// Guava throws IllegalArgumentException for a null or empty name. For example, "" fails,
		// while " " passes because only emptiness is checked.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(qualifiedServiceName),
				"Qualified service name must not be empty");

		this.qualifiedServiceName = qualifiedServiceName;
		this.returnType = returnType;
	}

	
	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}
	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Set<String> getExceptions() {
		return exceptions;
	}

	public Integer getModifier() {
		return modifier;
	}

	public LinkedList<SourceServiceParameter> getParameters() {
		return parameters;
	}

	public String getQualifiedServiceName() {
		return qualifiedServiceName;
	}

	public Range getRange() {
		return range;
	}

	public String getReturnType() {
		return returnType;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getSignature() {
		return signature;
	}

	public void setExceptions(Set<String> exceptions) {
		if (exceptions == null) {
			return;
		}

		this.exceptions = exceptions;
	}

	public void setModifier(Integer modifier) {
		this.modifier = modifier;
	}

	public void setParameters(LinkedList<SourceServiceParameter> parameters) {
		if (parameters == null) {
			return;
		}

		this.parameters = parameters;
	}

	public void setRange(Range range) {
		if (range != null) {
			this.range = range;
		}
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

}
