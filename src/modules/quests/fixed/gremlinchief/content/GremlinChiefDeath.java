/*
 * Defines the effect that runs when the gremlin chief dies. It always sets the gremlin_chief_death
 * world flag, which the offer dialogue checks, and then looks for an active gremlin_king quest.
 * Without such a quest it tells the player a reward may be waiting in nearby towns. With one, it
 * notifies the player and appends a report-back line naming the quest giver to the current stage's
 * description.
 */
package modules.quests.fixed.gremlinchief.content;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.gremlinchief.stages.GremlinKingQuestStage1;

public class GremlinChiefDeath implements ImmediateEffectFactory
{

	@Override
	public ImmediateEffect create()
	{
		return new ImmediateEffect("gremlin_chief_death", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity deadMonster, Params params)
	{
		var notificationService = service.notificationService;
		var questService = service.questService;

		service.setFlag("gremlin_chief_death", "1");

		var quest = questService.questsActive.stream()
				.filter(x -> x.key.equals("gremlin_king"))
				.findFirst()
				.orElse(null);

		if (quest == null)
		{
			notificationService.addMessage(
					GameContextService.L("The Gremlin Chief is dead."),
					NotificationType.Quest);

			notificationService.addMessage(
					GameContextService.L("There may be a reward. I should check nearby towns."),
					NotificationType.Quest);

			return true;
		}

		// The cast requires the active quest to still be on its first stage, whose offer supplies
		// the quest giver's localized name.
		var stage1 = (GremlinKingQuestStage1) quest.currentStage;
		var questOffer = stage1.questOffer;

		notificationService.addMessage(
				GameContextService.L("The Gremlin Chief is dead. I should report back."),
				NotificationType.Quest);

		var extraText = LocalizableText.T("I've killed The Gremlin Chief and should report back to %1$s.",
				GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."),
				questOffer.npcNameText);

		// The plain and localized descriptions are both rebuilt from the stage's basic text, not
		// its current text, so running this twice does not stack the extra line.
		stage1.description = stage1.basicDescription + "[p]" + extraText.rootText();
		stage1.descriptionText = LocalizableText.Tc(
				stage1.basicDescriptionText,
				"[p]",
				extraText);

		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params)
	{
		return null;
	}
}
