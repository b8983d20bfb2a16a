/*
 * Single shared bank of behaviour factories looked up by string key.
 */
package dot.data.behavior;

import dot.data.Bank;

public class BehaviorFactoryBank extends Bank<String, BehaviorFactory>
{
	private BehaviorFactoryBank() {  }
	
	public static BehaviorFactoryBank instance = new BehaviorFactoryBank();
}
