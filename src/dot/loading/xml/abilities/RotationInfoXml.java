/*
 * Rotation settings as read from XML: which targets are allowed, a shape name, wrapped params, and
 * an optional four-direction flag that stays null when absent.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ParamXml;

import java.io.Serializable;

public class RotationInfoXml implements Serializable {

	private static final long serialVersionUID = 2752228223638713287L;

    public AllowTargetsXml allowTargets;

    public String shape;

    @JacksonXmlElementWrapper
    @JacksonXmlProperty(localName = "params")
    public ParamXml[] params;

    public Boolean fourDirectionOnly;
}
