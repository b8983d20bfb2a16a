/*
 * Root of an itemTypes XML document; Jackson turns each itemType element into one ItemTypeXml in
 * the itemTypes array, kept in document order.
 */
package dot.loading.xml.itemTypes;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement( localName = "itemTypes" )
public class ItemTypesXml implements Serializable
{

  private static final long serialVersionUID = -2115841832580644979L;

  @JacksonXmlProperty ( localName = "itemType" )
  public ItemTypeXml [] itemTypes;

}
