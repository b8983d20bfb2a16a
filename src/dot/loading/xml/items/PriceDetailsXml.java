/*
 * Trade data; buy and sell are strings, while sellRatio and canTrade stay null when absent.
 */
package dot.loading.xml.items;

import java.io.Serializable;

public class PriceDetailsXml implements Serializable
{

  private static final long serialVersionUID = -4555714457395932805L;

  public String             buy;
  public String             sell;
  public Double             sellRatio;
  public Boolean            canTrade;

}
