/*
 * Single shared bank of encounter packages keyed by case-insensitive string.
 */
package dot.data;

import dot.data.dungeons.EncounterPackage;

public class EncounterPackageBank extends Bank<String, EncounterPackage>
{
	public static EncounterPackageBank instance = new EncounterPackageBank();
	
	private EncounterPackageBank()
	{
	}
}
