/*
 * Bolster data for an item, holding only its materials as one string.
 */
package dot.loading.xml.items;

import java.io.Serializable;

public class ItemBolsterInfoXml implements Serializable
{

  private static final long serialVersionUID = 3283294236377216357L;

  public String             materials;

}
