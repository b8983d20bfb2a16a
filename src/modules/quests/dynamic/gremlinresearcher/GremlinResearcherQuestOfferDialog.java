/*
 * Adds the quest offer to the offering NPC's conversation, and only to the NPC whose id it stored.
 * It registers a quest entry under the key "quest_researcher" and attaches a dialog option under
 * the same key that lists the requested items and gives two responses. Accepting clears the
 * conversation and hands the stored offer to the quest service, while refusing only clears the
 * conversation.
 */
package modules.quests.dynamic.gremlinresearcher;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.SimpleItemStack;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class GremlinResearcherQuestOfferDialog extends DialogExtender
{
	private static final long serialVersionUID = 2097277882669928330L;

	private final int npcEntityId;
	private final GremlinResearcherQuestOffer questOffer;
	
	
	public GremlinResearcherQuestOfferDialog(GremlinResearcherQuestOffer questOffer, int npcEntityId)
	{
		this.npcEntityId = npcEntityId;
		this.questOffer = questOffer;
	}
	
	@Override
	public boolean isValid(GameContextService context, Entity npc)
	{
		// Any other NPC is rejected, so the offer appears only with the NPC that made it.
		if(npc.Id != npcEntityId)
			return false;
		
		return true;
	}

	@Override
	public void apply(GameContextService context, Entity npc, DialogConversation conversation)
	{
		LocalizableText askPlayerText = T("I need help with my research.");
		LocalizableText askPlayerLabel = T("Ask about research.");

		String key = "quest_researcher";
		
		// The entry and the DialogOption built below share this key, which ties the entry's label
		// to the option's text.
		conversation.addQuestEntry(askPlayerText, askPlayerLabel, key);
		
		ArrayList<SimpleItemStack> itemList = questOffer.items;
		LocalizableText itemListText = SimpleItemStack.createListText(itemList);
		
		
		ICommand acceptQuest = () ->
		{
			context.dialogService.clearConversation();
			context.questService.acceptQuest(this.questOffer);
		};
		
		ICommand rejectQuest = () -> context.dialogService.clearConversation();
		
		// The {itemList} placeholder is replaced with the offer's item list text, e.g. "1 Gremlin
		// Crown".
		DialogOption.create(key)
			.addText(T("I'm performing research on gremlin culture, but I need more evidence to prove my theory."))
			.addText(T("If you can bring me {itemList}, it would help immensely."))
			.withTextReplacement("{itemList}", itemListText)
			.addText(T("You'd be rewarded too, of course."))
			
			.addResponse(T("Not interested."), rejectQuest)
			.addResponse(T("I'll help you (accept quest)."), acceptQuest)
			
			.applyTo(conversation);
	}
}
