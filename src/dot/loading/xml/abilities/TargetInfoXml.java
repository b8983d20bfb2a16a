/*
 * Describes how an ability picks targets, bound from XML: a type string, optional targeting modes
 * as nested objects, script-string lists run as effects, on jumps and after targeting, plus use
 * time and experience gain.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dalrovel.StringUtils;

import java.io.Serial;
import java.io.Serializable;

public class TargetInfoXml implements Serializable {
    @Serial
    private static final long serialVersionUID = 4501666649988414579L;

    public String type;
    @Deprecated public TargetShapeXml shape;
    @Deprecated public Integer distance;
    public AoeTargetingXml aoeTargeting;
    public RotationInfoXml rotationTargeting;
    public AutoSelfTargetingXml autoSelfTargeting;
    public LungeTargetingXml lungeTargeting;
    public String tileEffect;
    /**
     * A boxed Boolean is null when the XML leaves it out, which is distinct from false; isJump and
     * isSwap work the same way.
     */
    public Boolean usesAmmo;
    public XpGainXml xpGain;

    /**
     * Wrapper and item names differ, so the XML reads as an effects element holding effect
     * elements; the two lists below follow the same pattern.
     */
    @JacksonXmlElementWrapper(localName = "effects")
    @JacksonXmlProperty(localName = "effect")
    @JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
    public String[] effects;

    @JacksonXmlElementWrapper(localName = "jumpEffects")
    @JacksonXmlProperty(localName = "jumpEffect")
    @JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
    public String[] jumpEffects;

    @JacksonXmlElementWrapper(localName = "postTargetEffects")
    @JacksonXmlProperty(localName = "postTargetEffect")
    @JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
    public String[] postTargetEffects;

    public AbilityUseTimeXml abilityUseTime;

    public Boolean isJump;
    public Boolean isSwap;
}
