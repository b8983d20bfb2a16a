/*
 * Holds a target area's type string, named parameters and allowed-targets rule, with the same
 * field layout as TargetSelectionAreaXml but its own serialVersionUID.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ParamXml;

import java.io.Serial;
import java.io.Serializable;

public class TargetTargetAreaXml implements Serializable {
    @Serial
    private static final long serialVersionUID = -8054081748568258086L;

    public String type;
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "params") public ParamXml[] params;
    public AllowTargetsXml allowTargets;
}
