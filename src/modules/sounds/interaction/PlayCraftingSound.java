/*
 * Plays a sound when a recipe is crafted, chosen by priority. The recipe's own sound comes first,
 * then the alchemy or cooking sound, then "nail_wood_06". The alchemy and cooking sounds each have
 * two variants, picked by whether any output item key ends in "_potent" or "_superb". The
 * anonymous listener reaches the private helpers through parent.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.sounds.SoundBank;
import dot.interaction.recipes.RecipeCraftedEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;
import dot.sound.SoundService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayCraftingSound implements ISubscribes, IHasRequirements {

	private static final long	serialVersionUID	= 7220522903964652037L;

	private GameContextService service;

	public PlayCraftingSound(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		final PlayCraftingSound parent = this;

		// Play a sound for crafting some item at a workstation. 1) For recipes which specify a sound,
		// just use that one.2)
		// For alchemy/cooking, use some specific sound for the category. 3)
		// Fall back on a default.
		EventBus.subscribe(RecipeCraftedEvent.class, new IConsumes<RecipeCraftedEvent>() {
			@Override
			public void consumeEvent(RecipeCraftedEvent event) {
				Recipe recipe = event.recipe;
				SoundService soundService = service.soundService;

				// A recipe sound overrides its category, so an alchemy recipe that names its own
				// sound never plays a potion sound.
				if (recipe.sound != null) {
					soundService.playSound(recipe.sound);
				} else if (recipe.isCategory("alchemy")) {
					parent.playBrewPotionSound(event);
				} else if (recipe.isCategory("cooking")) {
					parent.playCookSound(event);
				} else soundService.playSound("nail_wood_06");
			}
		});
	}

	private void playCookSound(RecipeCraftedEvent event) {
		Recipe recipe = event.recipe;

		boolean isSuperb = false;
		// One matching output is enough. For example, outputs "stew" and "stew_superb" give the
		// superb sound, and the loop stops at the first match.
		for (ItemStack item : event.outputItems) {
			if (item.itemData.key.endsWith("_superb")) {
				isSuperb = true;
				break;
			}
		}

		SoundService soundService = service.soundService;
		// An empty output list leaves isSuperb false, so the ordinary cook sound plays.
		if (isSuperb) {
			soundService.playSound("cook_superb_01");
		} else {
			soundService.playSound("cook_02");
		}
	}

	private void playBrewPotionSound(RecipeCraftedEvent event) {
		Recipe recipe = event.recipe;

		boolean isPotent = false;
		// This is the same scan as in playCookSound, with the "_potent" suffix choosing the
		// stronger brew sound.
		for (ItemStack item : event.outputItems) {
			if (item.itemData.key.endsWith("_potent")) {
				isPotent = true;
				break;
			}
		}

		SoundService soundService = service.soundService;
		if (isPotent) {
			soundService.playSound("potion_and_alchemy_07");
		} else {
			soundService.playSound("potion_and_alchemy_02");
		}
	}

	@Override
	public void checkRequirements() {
		// Every key the listener can play by name is checked here. Sounds taken from recipe.sound
		// are not covered.
		SoundBank.instance.checkRequirement("nail_wood_06");
		SoundBank.instance.checkRequirement("potion_and_alchemy_02");
		SoundBank.instance.checkRequirement("potion_and_alchemy_07");
		SoundBank.instance.checkRequirement("cook_02");
		SoundBank.instance.checkRequirement("cook_superb_01");
	}

}
