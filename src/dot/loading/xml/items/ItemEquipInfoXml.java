/*
 * Effect strings that an item runs when it is equipped and unequipped.
 */
package dot.loading.xml.items;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class ItemEquipInfoXml implements Serializable
{

  private static final long serialVersionUID = 2598524079939414187L;

  /**
   * Each list has its own wrapper holding one element per string, for example equipEffects around
   * equipEffect elements; an absent wrapper leaves the array null.
   */
  @JacksonXmlElementWrapper( localName = "equipEffects" )
  @JacksonXmlProperty ( localName = "equipEffect" )
  public String [] equipEffects;

  @JacksonXmlElementWrapper( localName = "unequipEffects" )
  @JacksonXmlProperty ( localName = "unequipEffect" )
  public String [] unequipEffects;
  
}
