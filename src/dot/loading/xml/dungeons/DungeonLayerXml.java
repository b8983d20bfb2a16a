/*
 * Groups the weighted options of one dungeon layer; each repeated "option" element becomes one
 * entry in options.
 */
package dot.loading.xml.dungeons;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class DungeonLayerXml implements Serializable {
	private static final long serialVersionUID = -8091536700188846500L;

	@JacksonXmlProperty(localName = "option")
	public DungeonOptionXml[] options;

}
