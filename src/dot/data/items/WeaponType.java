/*
 * Defines fixed weapon types as shared static instances, in three groups: blade, bludgeon and
 * polearm, each followed by three specific types. It resolves a type from a name prefix.
 */
package dot.data.items;

import java.util.ArrayList;

public class WeaponType {

	public static WeaponType Blade = new WeaponType("Blade Weapon");
		public static WeaponType Dagger = new WeaponType("Dagger");
		public static WeaponType Sword = new WeaponType("Sword");
		public static WeaponType Axe = new WeaponType("Axe");
	
	public static WeaponType Bludgeon = new WeaponType("Bludgeon Weapon");
		public static WeaponType Mace = new WeaponType("Mace");
		public static WeaponType Staff = new WeaponType("Staff");
		public static WeaponType Flail = new WeaponType("Flail");
	
	public static WeaponType Polearm = new WeaponType("Polearm Weapon");
		public static WeaponType Spear = new WeaponType("Spear");
		public static WeaponType Halberd = new WeaponType("Halberd");
		public static WeaponType Trident = new WeaponType("Trident");
	
		/**
		 * Builds the list again on each call in declaration order and returns the first type whose
		 * lowercased name starts with the lowercased key. So "s" yields Sword ahead of Staff and
		 * Spear, and "b" yields Blade Weapon ahead of Bludgeon Weapon.
		 */
		public static WeaponType Get(String key) {
			ArrayList<WeaponType> weaps = new ArrayList<WeaponType>();
			weaps.add(Blade);
			weaps.add(Dagger);
			weaps.add(Sword);
			weaps.add(Axe);
			weaps.add(Bludgeon);
			weaps.add(Mace);
			weaps.add(Staff);
			weaps.add(Flail);
			weaps.add(Polearm);
			weaps.add(Spear);
			weaps.add(Halberd);
			weaps.add(Trident);
			key = key.toLowerCase();
			for (WeaponType skill : weaps)
				if (skill.name.toLowerCase().startsWith(key))
					return skill;
			// The message shows the lowercased key rather than the caller's original text.
			throw new RuntimeException("Unrecognized weapon "+key);
		}
	
	public String name;
	
	public WeaponType(String name) {
		this.name = name;
	}
	
}
