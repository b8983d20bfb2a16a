/*
 * Reports whether any stack in the player's inventory has the item key "dynamo".
 */
package modules.quests.fixed.thecollector.content;

import dalrovel.ICondition;

public class TheCollectorConditions {

	public static ICondition playerHasDynamo() {
		return service -> {
			
			return service.playerInventory.items.stream().anyMatch(x -> "dynamo".equals(x.itemStack.itemData.key));
		};
	}
}
