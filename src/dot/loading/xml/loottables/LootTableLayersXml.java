/*
 * Holds a loot table's layers, mapping each repeated layer element to one LootTableLayerXml in the
 * array.
 */
package dot.loading.xml.loottables;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class LootTableLayersXml implements Serializable {

    private static final long serialVersionUID = -7773208341993566203L;

    @JacksonXmlProperty(localName = "layer")
    public LootTableLayerXml[] layers;
}
