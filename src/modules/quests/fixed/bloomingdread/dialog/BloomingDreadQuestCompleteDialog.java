/*
 * Gives the NPC it is attached to a post-quest menu for trading Vyrwort flowers, learning the
 * Vyrwort potion recipe and asking about the vine. On the first visit the entry response is a
 * potion offer that sets askedFollowupFlowerQuestion in the shared quest context and forwards to
 * the main node. Later visits enter the main node directly. Each sub-branch either forwards back
 * to the main node or exits, and the main node's Back response returns to the menu that was
 * extended. checkRequirements names the item and recipe ids the dialog uses.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.engine.component.Entity;
import dot.services.IHasRequirements;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;

public class BloomingDreadQuestCompleteDialog extends DialogExtender implements IHasRequirements {
	private static final long serialVersionUID = 1L;

	public BloomingDreadQuestCompleteDialog() {
	}

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		// Any entity is accepted, so this check places no limit on which NPC shows the menu.
		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null)
			return;

		String key = conversation.makeRootKey(
			"vyrwort_trade"
		);

		String _TRADE_FLOWER = conversation.makeKey(key);
		String _NO_FLOWER = conversation.makeKey(key);
		String _EXCHANGE_COMPLETE = conversation.makeKey(key);

		String _INTRO = conversation.makeKey(key);

		String _RECIPE_INTRO = conversation.makeKey(key);
		String _RECIPE_LEARNED = conversation.makeKey(key);
		String _RECIPE_NOT_QUALIFIED = conversation.makeKey(key);

		String _SPREADING = conversation.makeKey(key);
		String _POTION_OFFER = conversation.makeKey(key);

		// The check needs at least one vyrwort, which matches the single flower that tradeFlower
		// removes.
		ICondition hasFlower = s -> s.playerInventory.hasItem("vyrwort", 1);

		// Swaps exactly one flower for one potion and notifies the player. It runs only through
		// the exchange node, which hasFlower guards.
		ICommand tradeFlower = () -> {
			service.playerInventory.removeItem("vyrwort", 1);
			service.playerInventory.addItem("vyrwort_potion", 1);
			service.notificationService.addMessage(
				GameContextService.L("You trade a Vyrwort for a Vyrwort Potion.",
					GameContextService.LocalizationScope.__scope__("gui"))
			);
		};

		// Both skills must reach 15. For example, botany 20 with alchemy 14 fails and routes to
		// the not-qualified node.
		ICondition playerHasSkills = s -> {
			int botanyLevel = s.playerSkills.getSkillLevel("botany");
			int alchemyLevel = s.playerSkills.getSkillLevel("alchemy");
			return botanyLevel >= 15 && alchemyLevel >= 15;
		};

		ICommand teachRecipe = () -> {
			Recipe recipe = RecipeBank.instance.get("vyrwort_potion");
			service.playerExperienceService.unlockRecipe(recipe);
		};

		// This is read once, when the dialog is built, so after the player learns the recipe the
		// response disappears only on a later apply.
		boolean knowsRecipe = service.playerRecipes.isRecipeUnlocked("vyrwort_potion");

		BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();

		// The offer node's action sets this flag, so the first-visit branch keeps appearing until
		// the player has gone through it once.
		if (!context.askedFollowupFlowerQuestion) {
			menu.addResponse(
				LocalizableText.T("Can you still make potions from the Vyrwort flower?"), _POTION_OFFER
			);

			DialogOption.create(_POTION_OFFER)
				.addText(LocalizableText.T("I'll make more potions for you if you want, but no more experiments. I'm done meddling with this plant's magic."))
				.addForwardedPath(_INTRO)
				.addAction(() -> context.askedFollowupFlowerQuestion = true)
				.applyTo(conversation);
		} else {
			menu.addResponse(
				LocalizableText.T("About the Nyris Vine..."),
				_INTRO
			);
		}

		// The recipe question appears only when knowsRecipe was false at build time. Back targets
		// menu.key, which leaves this tree for the original menu.
		DialogOption.create(_INTRO)
			.addText(LocalizableText.T("The Nyris Vine? A cursed thing, if you ask me."))
			.addResponse(LocalizableText.T("I have a Vyrwort flower to trade."), _TRADE_FLOWER)
			.addResponseIf(LocalizableText.T("Can you teach me the recipe?"), _RECIPE_INTRO, !knowsRecipe)
			.addTrackedResponse(LocalizableText.T("Do you know why the plant is spreading?"), _SPREADING)
			.addResponse(LocalizableText.T("[Back]"), menu.key)
			.applyTo(conversation);

		// This is a routing node: players who meet playerHasSkills learn the recipe, and everyone
		// else reaches the fallback path.
		DialogOption.create(_RECIPE_INTRO)
			.addPath(playerHasSkills, _RECIPE_LEARNED)
			.addPath(_RECIPE_NOT_QUALIFIED)
			.applyTo(conversation);

		// teachRecipe looks up the recipe by id when it runs, then unlocks it for the player
		// before the conversation exits.
		DialogOption.create(_RECIPE_LEARNED)
			.addText(LocalizableText.T("So, you truly wish to tread this path? I hope you understand the risks."))
			.addText(LocalizableText.T("The Vyrwort is no ordinary ingredient. It's volatile, unnatural... dangerous."))
			.addText(LocalizableText.T("Very well. I'll teach you the recipe, but handle it with care."))
			.addAction(teachRecipe)
			.addExitAction()
			.applyTo(conversation);

		DialogOption.create(_RECIPE_NOT_QUALIFIED)
			.addText(LocalizableText.T("The Vyrwort potion is not something to take lightly. Only someone well-versed in both Botany and Alchemy could hope to handle it."))
			.addText(LocalizableText.T("Return when you've reached level 15 in both skills."))
			.addForwardedPath(_INTRO)
			.applyTo(conversation);

		// Trade a Vyrwort flower for a potion if the player has one.
		DialogOption.create(_TRADE_FLOWER)
			.addPath(hasFlower, _EXCHANGE_COMPLETE)
			.addPath(_NO_FLOWER)
			.applyTo(conversation);

		DialogOption.create(_EXCHANGE_COMPLETE)
			.addText(LocalizableText.T("Another Vyrwort? These plants make my skin crawl..."))
			.addText(LocalizableText.T("Here you are\u2014a Vyrwort Potion. Use it sparingly."))
			.addAction(tradeFlower)
			.addForwardedPath(_INTRO)
			.applyTo(conversation);

		// Shown when the player has no Vyrwort flower in their inventory.
		DialogOption.create(_NO_FLOWER)
			.addText(LocalizableText.T("You don't have a Vyrwort flower with you. If you find another, I'll craft a potion for you."))
			.addForwardedPath(_INTRO)
			.applyTo(conversation);

		DialogOption.create(_SPREADING)
			.addText(LocalizableText.T("Why it's spreading? I don't know, and frankly, I don't want to know."))
			.addText(LocalizableText.T("Whatever force drives it, I've no desire to meddle. This plant has already caused enough harm."))
			.addForwardedPath(_INTRO)
			.applyTo(conversation);
	}

	@Override
	public void checkRequirements() {
		ItemBank.instance.checkRequirement("vyrwort");
		RecipeBank.instance.checkRequirement("vyrwort_potion");
	}
}
