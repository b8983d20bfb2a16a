/*
 * Holds an encounter's ordered spawn layers, each read from a repeated "layer" element into
 * spawnLayers.
 */
package dot.loading.xml.encounters;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class SpawnLayersXml implements Serializable {
	private static final long serialVersionUID = 1602520432995662633L;

	@JacksonXmlProperty(localName = "layer")
	public SpawnLayerXml[] spawnLayers;

}
