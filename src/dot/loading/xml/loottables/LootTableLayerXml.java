/*
 * One loot-table layer, binding each repeated dropOption element to one entry of the dropOptions
 * array.
 */
package dot.loading.xml.loottables;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class LootTableLayerXml implements Serializable {

    private static final long serialVersionUID = 830434431705026019L;

    @JacksonXmlProperty(localName = "dropOption")
    public LootTableDropOptionXml[] dropOptions;
}
