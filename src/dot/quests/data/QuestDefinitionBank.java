/*
 * Shared store of quest definitions keyed by string, via one instance.
 */
package dot.quests.data;

import dot.data.Bank;

public class QuestDefinitionBank extends Bank<String, QuestDefinition> {
	public static QuestDefinitionBank instance = new QuestDefinitionBank();

	private QuestDefinitionBank() {
		//singleton pattern
	}

}
