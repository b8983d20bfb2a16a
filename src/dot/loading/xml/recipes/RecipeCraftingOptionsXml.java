/*
 * Wraps a recipe's crafting alternatives, with each craftingOption element becoming one array
 * entry in document order.
 */
package dot.loading.xml.recipes;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class RecipeCraftingOptionsXml implements Serializable {

	private static final long serialVersionUID = 2710838607486243039L;
	
	@JacksonXmlProperty(localName="craftingOption")
	public RecipeCraftingOptionXml[] craftingOption;

}
