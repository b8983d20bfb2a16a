/*
 * Holds a shop's item groups, with one ShopItemGroupXml per itemGroup element. It is null when
 * none appear.
 */
package dot.loading.xml.shops;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class ShopItemGroupsXml implements Serializable {

	private static final long serialVersionUID = 3909013451275966207L;
	
	@JacksonXmlProperty(localName="itemGroup")
	public ShopItemGroupXml[] itemGroups;

}
