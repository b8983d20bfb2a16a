/*
 * Holds a stance ability's definition as bound from XML by Jackson: turn count, stat modifiers,
 * script strings for effects, exit actions and triggers, and experience gain, all in public fields
 * that loading code reads directly.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ImmediateEffectXml;
import dot.loading.xml.ModifierXml;
import dot.loading.xml.items.StatusEffectXml;

import dalrovel.StringUtils;

import java.io.Serial;
import java.io.Serializable;

public class StanceAbilityXml implements Serializable {
    @Serial
    private static final long serialVersionUID = 4631609074818550300L;

    /**
     * Primitive, so an absent element leaves it at 0 rather than null.
     */
    public int turns;
    /**
     * The annotation only warns code that uses this field at compile time; Jackson still fills the
     * array when the XML has it.
     */
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "extenders") @Deprecated public ExtenderXml[] extenders;
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "modifiers") public ModifierXml[] modifiers;
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "immediateEffects") @Deprecated public ImmediateEffectXml[] immediateEffects;
    /**
     * contentUsing applies the serializer to each string on write only; reading takes the text as
     * it stands.
     */
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "effects")
    @JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
    public String[] effects;
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "exitActions")
    @JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
    public String[] exitActions;
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "triggers")
    @JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
    public String[] triggers;
    @Deprecated public StatusEffectXml postStanceStatusEffect;
    public XpGainXml xpGain;
}
