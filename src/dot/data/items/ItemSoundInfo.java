/*
 * Sound names for an item's use, equip, unequip, drop and pickup.
 */
package dot.data.items;

public class ItemSoundInfo
{
	public String use;
	public String unequip;
	public String equip;
	public String drop;
	public String pickup;
}
