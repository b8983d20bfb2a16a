/*
 * Configures a behavior component from XML: a type, a behavior package string, an optional door
 * flag and named parameters.
 */
package dot.loading.xml.components;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ParamXml;

import java.io.Serial;
import java.io.Serializable;

public class BehaviorComponentXml implements Serializable {
    @Serial
    private static final long serialVersionUID = -1173820550618229210L;

    public String type;
    public String behaviorPackage;
    /**
     * Null when omitted, so loaders can tell an absent flag from an explicit false.
     */
    public Boolean canOpenDoors;
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName="params") public ParamXml[] params;
}
