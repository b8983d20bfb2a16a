/*
 * Root of a shops document, with one ShopXml per shop element.
 */
package dot.loading.xml.shops;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName="shops")
public class ShopsXml implements Serializable {

	/**
	 * A fixed id keeps Java serialization compatible across compatible field edits.
	 */
	private static final long serialVersionUID = -2906711286983761430L;
	
	@JacksonXmlProperty(localName="shop")
	public ShopXml[] shops;

}
