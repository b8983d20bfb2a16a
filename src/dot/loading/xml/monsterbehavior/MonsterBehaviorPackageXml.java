/*
 * Holds one behavior package entry read from XML: the factory type and the parameter list passed
 * to it.
 */
package dot.loading.xml.monsterbehavior;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ParamXml;

import java.io.Serializable;

public class MonsterBehaviorPackageXml implements Serializable {
	private static final long serialVersionUID = -7586675750327365883L;

	/**
	 * Key of the behavior package factory.
	 */
	public String type;

	/**
	 * With no localName, the wrapper takes the property name params, so each parameter is a params
	 * element inside a params wrapper.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "params")
	public ParamXml[] params;
}
