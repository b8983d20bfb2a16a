/*
 * Top-level list of dungeon definitions; each repeated "dungeon" element becomes one DungeonXml,
 * and the root element is also named "dungeon".
 */
package dot.loading.xml.dungeons;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "dungeon")
public class DungeonsXml implements Serializable {
	private static final long serialVersionUID = 1970861416351612644L;
	
	@JacksonXmlProperty(localName = "dungeon")
	public DungeonXml[] dungeons;
	
}
