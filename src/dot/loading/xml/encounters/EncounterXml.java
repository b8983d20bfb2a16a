/*
 * Defines one encounter by key, difficulty and type; its "layers" element maps to spawnLayers
 * despite the differing field name.
 */
package dot.loading.xml.encounters;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class EncounterXml implements Serializable {
	private static final long serialVersionUID = -2415317528604505701L;

	public String key;
	public Integer difficulty;
	public String type;
	@JacksonXmlProperty(localName = "layers")
	public SpawnLayersXml spawnLayers;

}
