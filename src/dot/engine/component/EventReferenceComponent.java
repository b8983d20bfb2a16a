/*
 * Serializable holder for one event reference string, set through the constructor.
 */
package dot.engine.component;

import java.io.Serializable;

public class EventReferenceComponent implements Serializable{
	private static final long serialVersionUID = -4028720046127915436L;
	public String eventReference;
	public EventReferenceComponent(String eventReference)
	{
		this.eventReference = eventReference;
	}
}
