/*
 * Holds a list of events, one EventXml per repeated "event" element; it declares no root element
 * name.
 */
package dot.loading.xml.events;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class EventsXml implements Serializable {
	private static final long serialVersionUID = 5811465083237439656L;
	
	@JacksonXmlProperty(localName = "event")
	public EventXml[] events;
}
