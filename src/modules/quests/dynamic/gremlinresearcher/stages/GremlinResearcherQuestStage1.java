/*
 * The quest's only stage: nextStage returns null, so no stage follows it. It expires a number of
 * days after its start, reports the offer's town as its target and attaches the hand-in dialog.
 */
package modules.quests.dynamic.gremlinresearcher.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.gremlinresearcher.GremlinResearcherQuestOffer;

public class GremlinResearcherQuestStage1 extends QuestStage
{
	private static final long serialVersionUID = 1241312618749596330L;
	
	private final GremlinResearcherQuestOffer questOffer;
	
	public GremlinResearcherQuestStage1(Quest quest, LocalizableText descriptionText, long startTime, GremlinResearcherQuestOffer questOffer, int days)
	{
		super(descriptionText, startTime);
		this.questOffer = questOffer;
		
		// For 14 days this is start + 1,008,000 ticks, and for 18 days start + 1,296,000.
		expires = startTime + 20 * 60 * 60 * days;	// 72000 ticks are a day.
		
		dialogueExtenders.add(new GremlinResearcherQuestStage1Dialog(quest, questOffer));
	}
	
	@Override
	public QuestStage nextStage(GameContextService context)
	{
		return null;
	}
	
	@Override
	public int getTargetLocationEntityId()
	{
		return questOffer.townEntityId;
	}
}
