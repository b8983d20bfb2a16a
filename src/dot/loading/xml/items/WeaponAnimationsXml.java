/*
 * Weapon animation names for an item; only onHit is held.
 */
package dot.loading.xml.items;

import java.io.Serializable;

public class WeaponAnimationsXml implements Serializable
{

  private static final long serialVersionUID = -8658764920058880663L;
  
  public String onHit;

}
