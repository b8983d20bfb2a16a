/*
 * Adds the gremlin chief offer to the conversation of a single NPC. isValid accepts only the
 * entity whose id matches the quest giver. apply builds a quest entry leading to a start node,
 * plus an info node that forwards back to the start node. The start node's responses depend on the
 * world flag set when the chief dies: if it is set the player can claim the reward at once;
 * otherwise the player can accept or decline.
 */
package modules.quests.fixed.gremlinchief;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class GremlinKingQuestOfferDialogue extends DialogExtender
{
	private static final long serialVersionUID = -8771402166526410623L;
	private final int npcEntityId;
	private final GremlinKingQuestOffer questOffer;

	public GremlinKingQuestOfferDialogue(
			GremlinKingQuestOffer questOffer,
			int npcEntityId)
	{
		this.npcEntityId = npcEntityId;
		this.questOffer = questOffer;
	}

	@Override
	public boolean isValid(GameContextService service, Entity entity)
	{
		if (entity.Id != this.npcEntityId)
		{
			return false;
		}

		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation)
	{
		var key = conversation.makeRootKey(this.questOffer.questKey.toLowerCase());

		var trailerText = LocalizableText.T("This gremlin terror must be stopped.");
		var askText = LocalizableText.T("Ask about gremlins.");
		var _START = conversation.makeKey(key);
		var _GREMLIN_INFO = conversation.makeKey(key);
		var _SUCCESS = conversation.makeKey(key);

		conversation
			.addQuestEntry(trailerText, askText, _START);

		ICommand acceptQuest = () -> 
		{
			service.questService.acceptQuest(this.questOffer);
			service.dialogService.clearConversation();
		};

		ICommand rejectQuest = () ->
		{
			service.dialogService.clearConversation();
		};

		// Completion pays the offer's wisdom and reputation rewards and adds its reward items,
		// which hold the bounty gold, to the player's inventory.
		ICommand completeQuest = () ->
		{
			service.dialogService.clearConversation();

			// The chief is already dead, so the quest is accepted and completed at once
			var quest = service.questService.acceptQuest(this.questOffer, true);
			service.questService.completeQuest(
					quest,
					questOffer.wisdomReward,
					questOffer.reputationReward);
			service.playerInventory.addItems(questOffer.rewardItems, true);
			service.dialogService.clearConversation();
		};

		// startDialog is not applied here; each branch below adds its responses and then applies
		// it. As a result, the start node gets either the claim response or the decline-and-accept
		// pair, never both.
		var startDialog = DialogOption
				.create(_START)
				.addText(
						LocalizableText.T("Gremlin hordes have been an escalating nuisance, attacking travellers and plundering supplies at will."))
				.addText(
						LocalizableText.T("Each horde is controlled by a different Gremlin Chief. We're particularly troubled by one who resides nearby."))
				.addText(
						LocalizableText.T("I am the fourth adventurer to try and kill him. I barely escaped with my life."))
				.addText(
						LocalizableText.T("Would you be interested in giving it a shot? We've raised a bounty of %1$s gold. The chief should be at %2$s.",
								this.questOffer.rewardGold,
								this.questOffer.hidingLocationNameText))
				.addTrackedResponse(
						LocalizableText.T("Tell me more about these gremlins."),
						_GREMLIN_INFO);

		// The info node is applied immediately and forwards back to the start node, so asking
		// about gremlins returns the player to the offer.
		DialogOption.create(_GREMLIN_INFO)
				.addText(
						LocalizableText.T("Gremlins are a pesky lot. They aren't the biggest or the strongest, but they're cunning and relentless."))
				.addText(
						LocalizableText.T("They tend to prefer dark, damp places, and build their fortresses underground."))
				.addText(LocalizableText.T(
						"Oh, and one more thing. Don't let their size fool you. A gremlin with a crown thinks he's ten feet tall and twice as mean."))
				.addForwardedPath(_START)
				.applyTo(conversation);

		// The check uses the world flag set by the death effect rather than quest state, so a
		// chief killed before the offer was taken still lets the player claim the bounty.
		if (service.hasFlag("gremlin_chief_death"))
		{
			startDialog.addResponse(
					LocalizableText.T("I already killed him (complete quest)."),
					_SUCCESS)
					.applyTo(conversation);

			DialogOption.create(_SUCCESS)
					.addText(
							LocalizableText.T("Oh, alright then. I guess here's your reward."))
					.addAction(completeQuest)
					.applyTo(conversation);
		}
		else
		{
			startDialog
				.addResponse(
						LocalizableText.T("Not interested."),
						rejectQuest)
				.addResponse(
						LocalizableText.T("I'll help you (accept quest)."),
						acceptQuest)
					.applyTo(conversation);
		}
	}
}
