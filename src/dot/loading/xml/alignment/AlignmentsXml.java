/*
 * Serves as the root holder for the alignments document, collecting each alignment element into
 * one array.
 */
package dot.loading.xml.alignment;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serial;
import java.io.Serializable;

/**
 * Sets the root element name used when this object is written back out as XML.
 */
@JacksonXmlRootElement(localName = "alignments")
public class AlignmentsXml implements Serializable {
    @Serial
    private static final long serialVersionUID = 7128755894747628417L;

    @JacksonXmlProperty(localName = "alignment") public AlignmentXml[] alignments;
}
