/*
 * Holds one crafting alternative of a recipe as bound by Jackson from XML. It groups the
 * requirements to check, the ingredient list and a single output entry.
 */
package dot.loading.xml.recipes;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.requirements.RequirementXml;

import java.io.Serializable;

public class RecipeCraftingOptionXml implements Serializable {

	private static final long serialVersionUID = 3635640627776761430L;
	
	/**
	 * The requirements array is read from inside an enclosing wrapper element. If that element is
	 * absent, the field stays null rather than becoming an empty array.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="requirements")
	public RequirementXml[] requirements;
	
	@JacksonXmlProperty(localName="ingredients")
	public RecipeIngredientsXml ingredients;
	
	@JacksonXmlProperty(localName="output")
	public RecipeIngredientXml output;
	
}
