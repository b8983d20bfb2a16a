/*
 * An ingredient reference made of a key and a count. Because amount is a primitive int, it reads
 * as 0 when the element omits it.
 */
package dot.loading.xml.recipes;

import java.io.Serializable;

public class RecipeIngredientXml implements Serializable {

	private static final long serialVersionUID = 3946341369299809389L;
	
	public String key;
	public int amount;

}
