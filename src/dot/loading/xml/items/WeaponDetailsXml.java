/*
 * Weapon details for an item, holding only its sound pack name.
 */
package dot.loading.xml.items;

import java.io.Serializable;

public class WeaponDetailsXml implements Serializable
{

  private static final long serialVersionUID = 8574973856194837886L;

  public String weaponSoundPack;
  
}
