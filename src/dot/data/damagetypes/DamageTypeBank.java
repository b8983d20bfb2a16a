/*
 * Single shared bank of damage types looked up by string key.
 */
package dot.data.damagetypes;

import dot.data.Bank;

public class DamageTypeBank extends Bank<String, DamageType>
{
	private DamageTypeBank() {  }
	
	public static DamageTypeBank instance = new DamageTypeBank();
}
