/*
 * Root of an items XML document; each item element becomes one ItemXml in the Items array, kept in
 * document order.
 */
package dot.loading.xml.items;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement( localName = "items" )
public class ItemsXml implements Serializable
{

  private static final long serialVersionUID = 5056062485518726670L;

  @JacksonXmlProperty( localName = "item" )
  public ItemXml [] Items;

}
