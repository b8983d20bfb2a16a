/*
 * Holds one item type read from XML by Jackson: each public field takes the value of the same
 * name, and soundInfo nests the same SoundInfoXml type that items use.
 */
package dot.loading.xml.itemTypes;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.items.SoundInfoXml;

import java.io.Serializable;

public class ItemTypeXml implements Serializable
{

  private static final long serialVersionUID = -3128509049945675176L;

  public String              key;
  public String              name;
  public String              filterCategory;
  public String              weaponCategory;
  public String              icon;
  public String              associatedSkill;
  /**
   * As a Boolean, canStack stays null when the value is absent, which keeps it distinct from an
   * explicit false.
   */
  public Boolean             canStack;
  public String              equipType;

  @JacksonXmlProperty ( localName = "soundInfo" )
  public SoundInfoXml soundInfo;

  public String              sortKey;

}
