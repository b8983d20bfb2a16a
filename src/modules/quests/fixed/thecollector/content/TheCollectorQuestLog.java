/*
 * Produces the quest's localizable texts: the opening quest-log entry and the short job
 * description, both filled with the quest giver's name from the context. startLog first checks the
 * inventory. If a dynamo is already held, it marks it looted and picks a longer format that
 * already contains the report-back paragraph.
 */
package modules.quests.fixed.thecollector.content;

import static dot.GameContextService.serviceLocator;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.deployment.localization.JavaScanner.M;

import dalrovel.localization.LocalizableText;

import lombok.val;

import modules.quests.fixed.thecollector.TheCollectorQuestContext;

public class TheCollectorQuestLog {

	public static LocalizableText startLog(TheCollectorQuestContext context) {
		
		// if the player already has the dynamo, set it as looted
		
		val service = serviceLocator;
		
		//check if we found the item already
		boolean hasQuestItem = TheCollectorConditions.playerHasDynamo().test(service);
		
		String textFormat;
		// Setting didLootDynamo here keeps the pickup event from subscribing, because the found
		// message is already part of this log text.
		if(hasQuestItem){
			context.didLootDynamo = true;
			
			textFormat = M("%1$s has requested I retrieve an artifact called a Dynamo from %2$s.\n" +
							   "[p]\n" +
							   "He says I should look for a glowing blue capsule.\n" +
							   "[p]\n" +
							   "I've found the Dynamo and should report back to %1$s.\n",
							__description__(""
									+ "%1$s is the name of the quest giver NPC, e.g. \"Savo\".\n"
									+ "\n" +
									"%2$s is the name of the location that has the item to be retrieved.\n"
									+ ""));
		}else{
			textFormat = M("%1$s has requested I retrieve an artifact called a Dynamo from %2$s.\n" +
							   "[p]\n" +
							   "He says I should look for a glowing blue capsule.\n",
					__description__(""
							+ "%1$s is the name of the quest giver NPC, e.g. \"Savo\".\n"
							+ "\n" +
							"%2$s is the name of the location that has the item to be retrieved.\n"
							+ ""));
		}
		
		// Both formats use %1$s for the NPC name and %2$s for the location, so one argument order
		// serves both.
		val text = LocalizableText.T(textFormat, context.questStartNpcNameText, context.locationDungeonNameText);
		return text;
	}
	
	public static LocalizableText jobDescription(TheCollectorQuestContext context) {
		val text = LocalizableText.T("%1$s is looking for someone to retrieve a rare artifact from a temple.",
									__description__("%1$s is the name of the quest giver NPC, e.g. \"Savo\"."),
									context.questStartNpcNameText);
		
		return text;
	}
}
