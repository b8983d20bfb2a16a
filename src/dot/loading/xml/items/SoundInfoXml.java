/*
 * Sound names for item events, one string per event and null when absent; ItemTypeXml also nests
 * this type.
 */
package dot.loading.xml.items;

import java.io.Serializable;

public class SoundInfoXml implements Serializable
{

  private static final long serialVersionUID = -3977452015638669566L;

  public String drop;
  public String use;
  public String equip;
  public String unequip;
  public String pickup;

}
