/*
 * Holds a selection area's type string, its named parameters and which targets it allows, as read
 * from XML.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ParamXml;

import java.io.Serial;
import java.io.Serializable;

public class TargetSelectionAreaXml implements Serializable {
    @Serial
    private static final long serialVersionUID = 6223526605642487098L;

    public String type;
    /**
     * With no wrapper name given, the wrapper takes the property name, so the wrapper and its
     * items are both named params.
     */
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "params") public ParamXml[] params;
    public AllowTargetsXml allowTargets;
}
