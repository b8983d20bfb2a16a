/*
 * Registers the "elderberry" quest. It is offered only in a location named "nerton", in any letter
 * case, and only by Adventurer NPCs. Each offer is built as an ElderberryQuestOffer, and repeat
 * checks and repeat bookkeeping are passed to one QuestRepeatComponent.
 */
package modules.quests.dynamic.elderberry;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.QuestDefinition;
import dot.quests.data.QuestOffer;
import dot.quests.data.QuestRepeatComponent;

import dalrovel.localization.LocalizableText;

public class ElderberryQuestDefinition extends QuestDefinition{
	/**
	 * Holds the repeat state; questMayBeRepeated and repeatQuest both go through this one
	 * instance.
	 */
	private QuestRepeatComponent repeatComponent = new QuestRepeatComponent("elderberry", 1);

	
	public ElderberryQuestDefinition(GameContextService service){
		super("elderberry");
		sources.add(NpcType.Adventurer);
	}

	@Override
	public QuestOffer createOffer(int startingZoneId,int startingLocationEntityId,LocalizableText locationName,Entity npcEntity) {
		return new ElderberryQuestOffer(key,startingLocationEntityId, startingZoneId,locationName,npcEntity);
	}




	@Override
	public boolean isOfferedInLocation(String name) {
		return name.equalsIgnoreCase("nerton");
	}


	
	@Override
	public boolean questMayBeRepeated(){
		// In debug mode the result of the repeat check is printed first, and the component is
		// asked again for the value that is returned.
		if (GameSettings.debugMode){
			System.out.print("The quest \"Elderberry\" may ");
			if (!repeatComponent.questMayBeRepeated()){System.out.print("NOT ");}
			System.out.println("be repeated.");
		}
		return repeatComponent.questMayBeRepeated();
	}
	
	@Override
	public void repeatQuest(){
		repeatComponent.repeatQuest();
	}
}
