/*
 * Returns a new PLayerFoundDynamo subscriber, which looks up the quest context itself when
 * subscribe() runs.
 */
package modules.quests.fixed.thecollector.content;

import dalrovel.ISubscribes;

import modules.quests.fixed.thecollector.TheCollectorQuestContext;

public class TheCollectorEvents {

	public static ISubscribes playerFoundDynamo(TheCollectorQuestContext context){
		return new PLayerFoundDynamo();
	}
}
