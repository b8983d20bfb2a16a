/*
 * Groups the weighted spawn options of one layer, one entry per repeated "spawnOption" element.
 */
package dot.loading.xml.encounters;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class SpawnLayerXml implements Serializable {
	private static final long serialVersionUID = 5270505991500344150L;

	@JacksonXmlProperty(localName = "spawnOption")
	public SpawnOptionXml[] spawnOptions;

}
