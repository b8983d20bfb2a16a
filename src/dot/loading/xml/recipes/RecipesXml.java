/*
 * Root object of a recipes XML document, where each recipe child element becomes one RecipeXml.
 */
package dot.loading.xml.recipes;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName="recipes")
public class RecipesXml implements Serializable {
		
	private static final long serialVersionUID = -5240248423614341373L;
	
	/**
	 * The capitalised field name has no effect on the XML, because localName fixes the element
	 * name.
	 */
	@JacksonXmlProperty(localName="recipe")
	public RecipeXml[] Recipes;

}
