package dot.loading.xml.monsters;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ParamXml;

import java.io.Serializable;

/**
 * A behavior given inline on a monster, as opposed to a named behavior package.
 */
public class MonsterBehaviorXml implements Serializable {
	private static final long serialVersionUID = -6557094534944547332L;

	/**
	 * Key of the behavior factory.
	 */
	public String type;

	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "params")
	public ParamXml[] params;

	/**
	 * Boxed, so an absent flag stays null and the behavior keeps its default.
	 */
	public Boolean canOpenDoors;
	public Boolean isNeutral;
}
