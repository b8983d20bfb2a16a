/*
 * Fixed set of crafting station kinds, each with a display name and its LocalizableText; get maps
 * config names onto these shared instances.
 */
package dot.data;

import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

public class CraftingStationType
{
	public final String name;
	public final LocalizableText nameText;
	
	public CraftingStationType(String name)
	{
		this.name = name;
		this.nameText = LocalizableText.T(name);
	}
	 
	
	public static CraftingStationType None = new CraftingStationType(JavaScanner.M("None"));
	public static CraftingStationType Cooking = new CraftingStationType(JavaScanner.M("Cooking Station"));
	public static CraftingStationType Brewing = new CraftingStationType(JavaScanner.M("Brewing Station"));
	public static CraftingStationType Workbench = new CraftingStationType(JavaScanner.M("Workbench"));
	public static CraftingStationType Enchanting = new CraftingStationType(JavaScanner.M("Enchanting"));
	public static CraftingStationType Study = new CraftingStationType(JavaScanner.M("Reading"));
	
	/**
	 * Matching ignores case, and config names differ from display names: "cooking" gives the
	 * Cooking Station instance and "reading" gives Study. Any other name throws, and a null name
	 * throws NullPointerException.
	 */
	public static CraftingStationType get(String craftingStation)
	{
		switch(craftingStation.toLowerCase())
		{
			case "none": return None;
			case "cooking": return Cooking;
			case "brewing": return Brewing;
			case "workbench": return Workbench;
			case "enchanting": return Enchanting;
			case "reading": return Study;
			default: throw new RuntimeException("Unrecognized crafting station " + craftingStation);
		}
	}
}
