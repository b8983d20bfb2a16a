/*
 * The only stage of an accepted elderberry quest. It adds the turn-in dialog for the quest giver,
 * reports the offer's town as its target location, and returns no next stage.
 */
package modules.quests.dynamic.elderberry.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.elderberry.ElderberryQuestOffer;

public class ElderberryQuestStage1 extends QuestStage {
	private static final long serialVersionUID = -8959472602198796488L;
	private final ElderberryQuestOffer questOffer;
	
	public ElderberryQuestStage1(Quest quest,LocalizableText descriptionText,long startTime,ElderberryQuestOffer questOffer){
		super(descriptionText,startTime);
		this.questOffer = questOffer;
		// -1 is stored instead of a tick count, which agrees with the offer's "Unlimited" time
		// description.
		this.expires = -1L;
		dialogueExtenders.add(new ElderberryQuestStage1Dialog(quest,questOffer));
	}
	
	
	@Override
	public QuestStage nextStage(GameContextService service) {
		return null;
	}

	
	@Override
	public int getTargetLocationEntityId(){
			return questOffer.townEntityId;
	}

}
