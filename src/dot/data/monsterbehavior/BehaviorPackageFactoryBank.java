/*
 * Shared bank of behavior package factories, looked up by the key in each package reference.
 */
package dot.data.monsterbehavior;

import dot.data.Bank;

public class BehaviorPackageFactoryBank extends Bank<String, BehaviorPackageFactory> {
	
	public static BehaviorPackageFactoryBank instance = new BehaviorPackageFactoryBank();

}
