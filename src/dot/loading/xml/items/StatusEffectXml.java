/*
 * Describes one status effect read from XML by Jackson; it is either nested in an item's
 * statusEffects or listed under StatusEffectsXml. Scalar fields hold names, display data and
 * flags. The wrapped arrays hold script strings for turns, attacks, entry, exit and triggers, plus
 * fixed and random ModifierXml lists. All fields are boxed or reference types, so an omitted
 * element leaves null.
 */
package dot.loading.xml.items;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ModifierXml;

import dalrovel.StringUtils;

import java.io.Serializable;

public class StatusEffectXml implements Serializable
{

  private static final long serialVersionUID = 2408558753640650332L;
  
  public Integer turns;
  public String  name;
  public String  key;
  public String  type;
  public String  icon;
  public String  color;
  public String  resistedBy;
  public String  actionText;

  public Boolean allowMany;
  public Boolean isHidden;
  public Boolean skipFirstTurn;
  
  /**
   * Each script array sits inside its own wrapper element; when the object is written, every entry
   * goes through ScriptStringSerializer instead of plain string output.
   */
  @JacksonXmlElementWrapper
  @JacksonXmlProperty ( localName = "turnEffects" )
  @JsonSerialize ( contentUsing = StringUtils.ScriptStringSerializer.class )
  public String [] turnEffects;

  @JacksonXmlElementWrapper
  @JacksonXmlProperty ( localName = "onAttackedEffects" )
  @JsonSerialize ( contentUsing = StringUtils.ScriptStringSerializer.class )
  public String [] onAttackedEffects;

  @JacksonXmlElementWrapper
  @JacksonXmlProperty ( localName = "onAttackEffects" )
  @JsonSerialize ( contentUsing = StringUtils.ScriptStringSerializer.class )
  public String [] onAttackEffects;

  @JacksonXmlElementWrapper
  @JacksonXmlProperty ( localName = "enterActions" )
  @JsonSerialize ( contentUsing = StringUtils.ScriptStringSerializer.class )
  public String [] enterActions;

  @JacksonXmlElementWrapper
  @JacksonXmlProperty ( localName = "exitActions" )
  @JsonSerialize ( contentUsing = StringUtils.ScriptStringSerializer.class )
  public String [] exitActions;
  
  /**
   * The modifier arrays have no content serializer set here, unlike the script string arrays
   * around them.
   */
  @JacksonXmlElementWrapper
  @JacksonXmlProperty ( localName = "modifiers" )
  public ModifierXml [] modifiers;

  @JacksonXmlElementWrapper
  @JacksonXmlProperty ( localName = "triggers" )
  @JsonSerialize ( contentUsing = StringUtils.ScriptStringSerializer.class )
  public String [] triggers;

  @JacksonXmlElementWrapper
  @JacksonXmlProperty ( localName = "randomModifiers" )
  public ModifierXml [] randomModifiers;
  
  /**
   * Turn handling flags; as Boolean values they can be null, so any reader must handle absent
   * values as well as true and false.
   */
  public Boolean reduceOnStartOfTurn;
  public String  description;
  public Boolean hasTurns;
  public Boolean hideTurns;

  public String  overSprite;
  public String  animation;
  public String  tags;

  public String clone;

  public Boolean isEnchantmentSource;
  public String  reference;
  
}
