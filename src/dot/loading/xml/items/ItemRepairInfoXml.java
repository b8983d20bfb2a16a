/*
 * Repair data; durability is a primitive double that reads 0.0 when absent, while neverBreaks
 * stays null.
 */
package dot.loading.xml.items;

import java.io.Serializable;

public class ItemRepairInfoXml implements Serializable
{

  private static final long serialVersionUID = 8532004088202603082L;
  
  public String materials;
  public double durability;
  public Boolean neverBreaks;

}
