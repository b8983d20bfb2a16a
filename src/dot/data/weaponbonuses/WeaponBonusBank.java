/*
 * Single shared registry mapping string keys to weapon bonuses, created at class load.
 */
package dot.data.weaponbonuses;

import dot.data.Bank;

public class WeaponBonusBank extends Bank<String, WeaponBonus> {

	public static WeaponBonusBank instance;

	private WeaponBonusBank() {
	}

	static {
		instance = new WeaponBonusBank();
	}

}
