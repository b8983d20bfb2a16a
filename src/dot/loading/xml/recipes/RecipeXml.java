/*
 * One recipe definition bound from XML, holding display text, crafting metadata, unlock info and
 * the nested crafting options.
 */
package dot.loading.xml.recipes;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.unlockinfo.UnlockInfoXml;

import java.io.Serializable;

public class RecipeXml implements Serializable {
	
	private static final long serialVersionUID = 1004333892077429856L;
	
	public String key;
	public String name;
	public String description;
	public String tagline;
	public String instructions;
	public String subType;
	/**
	 * Kept as raw text, with no numeric check when it is loaded.
	 */
	public String experienceGain;
	public String skill;
	public String craftingCategory;
	public String craftingStation;
	public String sound;
	public UnlockInfoXml unlockInfo;
	
	/**
	 * Null when the recipe has no craftingOptions element.
	 */
	@JacksonXmlProperty(localName="craftingOptions")
	public RecipeCraftingOptionsXml craftingOptions;
	
}
