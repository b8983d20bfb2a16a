/*
 * Describes one item read from XML by Jackson and forms one entry of ItemsXml. Scalar fields hold
 * the element values. The annotated fields nest this package's objects for sprites, status
 * effects, actions, salvage, repair, pricing, books, identification, sounds and equip effects.
 * Every field is a boxed type, String, array or object, so anything left out of the XML stays null
 * and can be told apart from an explicit false or 0.
 */
package dot.loading.xml.items;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ImmediateEffectXml;
import dot.loading.xml.ModifierXml;

import java.io.Serializable;

public class ItemXml implements Serializable
{

  private static final long serialVersionUID = -4048667674073855387L;

  public String    key;
  public String    clone;
  public String    name;
  public String    description;
  public String    actionText;
  public String    type;
  public String    icon;
  public String    sortKey;

  public Double    weight;
  public Integer   itemUseCooldown;
  public Integer   levelRequirement;
  public String    ammo;
  public String    tagline;
  public Boolean   ammoReload;
  public String    useSpeed;
  public String    hidesHead;
  public String    useRecoveryStat;
  public Boolean   canStack;
  public String    comment;
  public Boolean   twoHand;
  public Boolean   cannotDrop;
  public Boolean   specialItem;

  /**
   * Read as a list inside an enclosing wrapper element, like the other wrapped arrays below; an
   * absent wrapper leaves the array null.
   */
  @JacksonXmlProperty ( localName = "modifiers" )
  @JacksonXmlElementWrapper
  public ModifierXml [] modifiers;

  /**
   * Deprecated single sprite set; spriteOptions below holds a list of per-physique options with
   * the same equipment fields.
   */
  @JacksonXmlProperty ( localName = "sprites" )
  public EquipmentSpritesXml sprites;

  @JacksonXmlProperty ( localName = "spriteOptions" )
  @JacksonXmlElementWrapper
  public EquipmentSpriteOptionXml [] spriteOptions;

  @JacksonXmlProperty ( localName = "statusEffects" )
  @JacksonXmlElementWrapper
  public StatusEffectXml [] statusEffects;

  /**
   * Marked deprecated, so any use of this field draws compiler warnings; pickupEffects below uses
   * the same ImmediateEffectXml type.
   */
  @Deprecated
  @JacksonXmlProperty ( localName = "immediateEffects" )
  @JacksonXmlElementWrapper
  public ImmediateEffectXml [] immediateEffects;

  @JacksonXmlProperty ( localName = "itemActions" )
  @JacksonXmlElementWrapper
  public ItemActionXml [] itemActions;

  @JacksonXmlProperty ( localName = "pickupEffects" )
  @JacksonXmlElementWrapper
  public ImmediateEffectXml [] pickupEffects;

  @JacksonXmlProperty ( localName = "salvageInfo" )
  public ItemSalvageInfoXml salvageInfo;

  @JacksonXmlProperty ( localName = "repairInfo" )
  public ItemRepairInfoXml repairInfo;

  @JacksonXmlProperty ( localName = "bolsterInfo" )
  public ItemBolsterInfoXml bolsterInfo;

  @JacksonXmlProperty ( localName = "weaponAnimations" )
  public WeaponAnimationsXml weaponAnimations;

  @JacksonXmlProperty ( localName = "attackAnimation" )
  public AttackAnimationXml attackAnimation;

  @JacksonXmlProperty ( localName = "priceDetails" )
  public PriceDetailsXml priceDetails;

  @JacksonXmlProperty ( localName = "weaponDetails" )
  public WeaponDetailsXml weaponDetails;

  @JacksonXmlProperty ( localName = "bookInfo" )
  public BookInfoXml bookInfo;

  @JacksonXmlProperty ( localName = "identifyInfo" )
  public IdentifyInfoXml identifyInfo;

  @JacksonXmlProperty ( localName = "soundInfo" )
  public SoundInfoXml   soundInfo;


  @JacksonXmlProperty ( localName = "iconSwaps" )
  @JacksonXmlElementWrapper
  public IconSwapXml [] iconSwaps;

  
  @JacksonXmlProperty ( localName = "equipInfo" )
  public ItemEquipInfoXml equipInfo;
  
  /**
   * Tags, the cooldown and inventory effect, and weapon bonuses are each kept as one raw string
   * and are not split into arrays here.
   */
  public String tags;
  public String findInstruction;

  public String statusEffectCooldown;
  public String inventoryStatusEffect;
  
  public String weaponBonuses;
  
}
