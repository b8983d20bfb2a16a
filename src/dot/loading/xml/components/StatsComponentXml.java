/*
 * Wraps a stats component's modifier list; the XML nests modifiers elements inside one modifiers
 * wrapper, since the wrapper takes the property's name.
 */
package dot.loading.xml.components;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ModifierXml;

import java.io.Serial;
import java.io.Serializable;

public class StatsComponentXml implements Serializable {
    @Serial
    private static final long serialVersionUID = -8484613060670517028L;

    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "modifiers") public ModifierXml[] modifiers;
}
