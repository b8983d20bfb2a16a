/*
 * Salvage data: materials as a string, and requiresBench, which reads false when absent.
 */
package dot.loading.xml.items;

import java.io.Serializable;

public class ItemSalvageInfoXml implements Serializable
{

  private static final long serialVersionUID = 9040518539663909448L;
 
  public String materials;
  public boolean requiresBench;
 
}
