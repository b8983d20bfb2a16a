/*
 * Root of a reputationEffects document, with one ReputationEffectXml for each reputationEffect
 * child.
 */
package dot.loading.xml.reputation;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName="reputationEffects")
public class ReputationEffectsXml implements Serializable {

	/**
	 * A fixed id lets Java serialization keep reading stored instances after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 5104131039359199177L;
	
	@JacksonXmlProperty(localName="reputationEffect")
	public ReputationEffectXml[] reputationEffects;

}
