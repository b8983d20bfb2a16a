/*
 * Defines a toggled ability from XML: modifiers, triggers, script strings run when switched on and
 * off, experience gain, and description and action text.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ModifierXml;

import dalrovel.StringUtils;

import java.io.Serial;
import java.io.Serializable;

public class ToggleAbilityXml implements Serializable {
    @Serial
    private static final long serialVersionUID = 5033765607282352949L;

    /**
     * Wrapper and items share the name modifiers, and the same naming holds for the three script
     * lists below.
     */
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "modifiers") public ModifierXml[] modifiers;
    public XpGainXml xpGain;

    /**
     * contentUsing runs the script-string serializer on each element when writing; reading binds
     * the plain text.
     */
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "triggers")
    @JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
    public String[] triggers;

    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "offEffects")
    @JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
    public String[] offEffects;

    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "onEffects")
    @JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
    public String[] onEffects;

    public String description;
    public String actionText;
}
