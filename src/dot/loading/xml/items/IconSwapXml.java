/*
 * Pairs an amount with an icon; amount reads as 0 when absent.
 */
package dot.loading.xml.items;

import java.io.Serializable;

public class IconSwapXml implements Serializable
{

  private static final long serialVersionUID = -1424202699444382397L;
  
  public int    amount;
  public String icon;

}
