package io.toro.search.core.searchengine.ide.index.unit;

import io.toro.search.core.index.unit.IndexUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * The source-related {@link IndexUnit}
 */
public class SourceIndexUnit extends IndexUnit {
	
	private List<SourceUsage> dependencies;
	private List<SourceServiceSignature> services;
	
	private String canonicalName;
	
	/**
	 * Copies id, canonical name, content type, content, namespace and a copy of the dependencies.
	 * Services start as an empty list.
	 */
	public SourceIndexUnit(SourceIndexUnit indexUnit) {
		this(
			indexUnit.getId(),
			indexUnit.canonicalName,
			indexUnit.getContentType(), 
			indexUnit.getContent(),
			indexUnit.getNamespace(),
			indexUnit.getDependencies()
		);
		
		// A context on the source, when present, is carried over.
		indexUnit.getContext().ifPresent(context -> this.setContext(context));
	}
	
	public SourceIndexUnit(String id, String canonicalName, String contentType, String content, String namespace, List<SourceUsage> dependencies, List<SourceServiceSignature> services) {
		super(id, namespace, contentType, content);
		
		// Null lists become empty lists. Non-null lists are stored by reference, so later changes
		// by the caller show up here.
		if (dependencies == null) {
			this.dependencies = new ArrayList<>();
		} else {
			this.dependencies = dependencies;
		}
		
		if (services == null) {
			this.services = new ArrayList<>();
		} else {
			this.services = services;
		}
		
		this.canonicalName = canonicalName;
	} 
	
	public SourceIndexUnit(String id, String canonicalName, String contentType, String content, String namespace, List<SourceUsage> dependencies) {
		this(id, canonicalName, contentType, content, namespace, dependencies, null);
	}

	/**
	 * Gets the dependencies of this {@link SourceIndexUnit}. This is a copy of the original
	 * dependency list.
	 */
	public List<SourceUsage> getDependencies() {
		// Returns a copy, so edits to the result do not change this unit.
		return new ArrayList<>(dependencies);
	}


	public String getCanonicalName() {
		return canonicalName;
	}

	public void setCanonicalName(String canonicalName) {
		this.canonicalName = canonicalName;
	}
	
	/**
	 * Null is ignored and the current list is kept. A non-null list is stored by reference.
	 */
	public void setDependencies(List<SourceUsage> deps) {
		if (deps != null) {
			this.dependencies = deps;
		}
	}
	
	public void setServices(List<SourceServiceSignature> services) {
		if (services != null) {
			this.services = services;
		}
	}
	
	/**
	 * Gets the service signatures of this {@link SourceIndexUnit}. This is a copy of the original
	 * service list.
	 */
	public List<SourceServiceSignature> getServices() {
		return new ArrayList<>(services);
	}
}
