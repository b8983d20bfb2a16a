package dot.data.monsterbehavior;

import dot.data.Bank;

/**
 * Bank that stores all monster behaviors by key.
 */
public class MonsterBehaviorBank extends Bank<String, MonsterBehavior> {

	/** This bank's instance 	 */
	public static MonsterBehaviorBank instance = new MonsterBehaviorBank();

}
