/*
 * The output side of a trigger: a type name, wrapped params, and a wrapped list of immediate
 * effects, each able to carry its own chance to occur.
 */
package dot.loading.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class TriggerOutputXml implements Serializable {

	private static final long serialVersionUID = 4626109020364500558L;

	public String type;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="params")
	public ParamXml[] params;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="immediateEffects")
	public ImmediateEffectXml[] immediateEffects;
}
