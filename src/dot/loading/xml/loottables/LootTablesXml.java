/*
 * Root binding for the lootTables document, where each lootTable element becomes one LootTableXml
 * in loottables; the nesting runs from tables to layers to drop options.
 */
package dot.loading.xml.loottables;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "lootTables")
public class LootTablesXml implements Serializable {

    private static final long serialVersionUID = 8182619562453850017L;

    @JacksonXmlProperty(localName = "lootTable")
    public LootTableXml[] loottables;
}
