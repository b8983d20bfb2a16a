/*
 * Jackson reads a stances XML document into this root holder, which keeps the stance entries, each
 * a key and description, in one array.
 */
package dot.loading.xml.stances;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "stances")
public class StancesXml implements Serializable {
	private static final long serialVersionUID = 7481723815889553705L;

	/**
	 * Each stance element under the root becomes one entry of this array.
	 */
	@JacksonXmlProperty(localName = "stance")
	public StanceXml[] stances;

}
