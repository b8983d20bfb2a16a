/*
 * Quest offer for the Oracle quest, built from an OracleQuestContext that must already be filled.
 * It keeps that context so the quest it creates and the reward text it shows work from the same
 * state.
 */
package modules.quests.fixed.oracle;

import dot.GameContextService;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.oracle.content.OracleActions;
import modules.quests.fixed.oracle.content.OracleQuestLog;

public class OracleQuestOffer extends QuestOffer
{
	private static final long serialVersionUID = -1058470668914158938L;
	private final OracleQuestContext context;

	public OracleQuestOffer(OracleQuestContext context)
	{
		super(OracleQuestContext.questKey, 
			context.locationStartZoneId, 
			context.startLocationEntityId,
			context.locationStartNameText,
			context.questStartNpcId, 
			false);
		
		this.title = OracleQuestContext.questName;
		this.titleText = LocalizableText.T(OracleQuestContext.questName);
		// The quest log builds the localized description from the context, and the plain
		// description string is taken from its root text.
		LocalizableText descriptionText = OracleQuestLog.jobDescription(context);
		this.description = descriptionText.rootText();
		this.descriptionText = descriptionText;
		this.context = context;
	}
	
	@Override
	public Quest createQuest(GameContextService service)
	{
		// Each call passes the same context to OracleActions, so the quest shares state with this
		// offer and with the global data entry.
		return OracleActions.createQuestTownStart(context);
	}
	
	@Override
	public LocalizableText getRewardDescription(GameContextService service)
	{
		// Only item stacks are listed here; the wisdom and reputation rewards do not appear in
		// this text.
		ArrayList<SimpleStack> displayStack = new ArrayList<>();
		for (SimpleItemStack item : this.context.rewardItems)
			displayStack.add(item.getDisplay());
		
		return SimpleStack.createListText(displayStack);
	}
	
	@Override
	public LocalizableText getTimeDescription(GameContextService service)
	{
		return LocalizableText.T("Unlimited");
	}
}
