/*
 * Root of an itemLists XML document; each itemList element becomes one ItemListXml in the
 * itemLists array, kept in document order.
 */
package dot.loading.xml.items;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "itemLists")
public class ItemListsXml implements Serializable
{

  private static final long serialVersionUID = -8642626115084642556L;

  @JacksonXmlProperty(localName = "itemList" )
  public ItemListXml [] itemLists;

}
