/*
 * One loot table identified by key, whose layers element binds to a LootTableLayersXml that holds
 * the layer array.
 */
package dot.loading.xml.loottables;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class LootTableXml implements Serializable {

    private static final long serialVersionUID = 4442405500559957916L;

    public String key;
    @JacksonXmlProperty(localName = "layers")
    public LootTableLayersXml layers;
}
