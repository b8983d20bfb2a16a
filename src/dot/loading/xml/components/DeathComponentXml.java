/*
 * Holds a death component's data as two lists: deprecated immediate-effect objects and script
 * strings.
 */
package dot.loading.xml.components;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ImmediateEffectXml;

import dalrovel.StringUtils;

import java.io.Serial;
import java.io.Serializable;

public class DeathComponentXml implements Serializable {
    @Serial
    private static final long serialVersionUID = 1419460492519069653L;

    /**
     * Still bound from XML despite the annotation, which only raises compile-time warnings for
     * code that uses it.
     */
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "immediateEffects") @Deprecated
    public ImmediateEffectXml[] immediateEffects;

    /**
     * Each string passes through the script-string serializer on write, and both the wrapper and
     * its items are named effects.
     */
    @JacksonXmlElementWrapper @JacksonXmlProperty(localName = "effects")
    @JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
    public String[] effects;
}
