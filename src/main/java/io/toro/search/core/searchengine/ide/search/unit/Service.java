/*
 * Holds the service signatures found for one namespace and content type as a JAXB-mapped result.
 * The list is wrapped in service_signatures, with one service_signature element for each entry.
 * All fields are final and set once in the constructor. The list is stored and returned as given,
 * so the caller shares it.
 */
package io.toro.search.core.searchengine.ide.search.unit;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The service result object holding the service signatures of a namespace
 */
@XmlRootElement(name = "service")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"namespace", "contentType", "serviceSignatures"})
public class Service {

    @XmlElement(name = "namespace")
    private final String namespace;

    @XmlElement(name = "content_type")
    private final String contentType;

    @XmlElementWrapper(name = "service_signatures")
    @XmlElement(name = "service_signature")
    private final List<ServiceSignature> serviceSignatures;

    // For JAXB, which needs a no-argument constructor to unmarshal.
    private Service() {
        this(null, null, null);
    }

    // No copy or null check is made. For example, passing an empty list gives a getTotalMatch() of
    // 0.
    public Service(String namespace, String contentType, List<ServiceSignature> serviceSignatures) {
        this.namespace = namespace;
        this.contentType = contentType;
        this.serviceSignatures = serviceSignatures;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getContentType() {
        return contentType;
    }

    public List<ServiceSignature> getServiceSignatures() {
        return serviceSignatures;
    }

    // Counts the signatures in the stored list, so it always equals getServiceSignatures().size().
    public int getTotalMatch() {
        return serviceSignatures.size();
    }
}
