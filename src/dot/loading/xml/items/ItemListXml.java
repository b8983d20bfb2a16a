/*
 * A keyed item list: its items and filters as strings, plus optional steps read from a steps
 * wrapper that holds one step element per entry.
 */
package dot.loading.xml.items;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class ItemListXml implements Serializable
{

  private static final long serialVersionUID = -8838845097914101486L;

  public String key;
  public String items;
  
  public String tagFilter;
  public String typeFilter;
  public String weaponBonusFilter;

  @JacksonXmlElementWrapper( localName = "steps" )
  @JacksonXmlProperty ( localName = "step" )
  public ItemListStepXml [] steps;

}
