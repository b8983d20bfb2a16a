/*
 * Collects ingredient elements into an array. The localName maps the singular XML tag onto the
 * plural field.
 */
package dot.loading.xml.recipes;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class RecipeIngredientsXml implements Serializable {

	private static final long serialVersionUID = -6180739596744432656L;
	
	@JacksonXmlProperty(localName="ingredient")
	public RecipeIngredientXml[] ingredients;

}
