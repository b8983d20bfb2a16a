/*
 * Collects priceModifier elements into an array of ShopPriceModifierXml, one entry per element.
 */
package dot.loading.xml.shops;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class ShopPriceModifiersXml implements Serializable {

	private static final long serialVersionUID = 357448636055194020L;
	
	@JacksonXmlProperty(localName="priceModifier")
	public ShopPriceModifierXml[] priceModifiers;

}
