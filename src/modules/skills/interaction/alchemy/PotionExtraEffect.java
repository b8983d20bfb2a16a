/*
 * When the player drinks a potion, rolls against the PotionExtraEffectChance stat and, on success,
 * adds a randomly built timed status effect to the player. subscribe must be called first to
 * register the instance for PlayerConsumedItemEvent. consumeEvent then filters the item and makes
 * the roll, and getExtraEffect builds a new effect on each call.
 */
package modules.skills.interaction.alchemy;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class PotionExtraEffect implements IConsumes<PlayerConsumedItemEvent>, ISubscribes{
	private static final long serialVersionUID = -1601725598597797083L;

	private final GameContextService service;
	public PotionExtraEffect(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerConsumedItemEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerConsumedItemEvent event) {
		var player = service.player;
		var statusEffectsService = service.statusEffectsService;

		if(!event.item.isType("potion"))return;
		double potionExtraEffectChance = player.statsComponent.getTotal("PotionExtraEffectChance");
		// A zero or negative chance exits here, so no roll is made.
		if(potionExtraEffectChance <= 0)return;

		// Potions whose key ends in "potent" double the chance before the roll, e.g. 0.15 becomes
		// 0.30.
		if(event.item.key.endsWith("potent"))
			potionExtraEffectChance *= 2;

		if(!Utils.roll(potionExtraEffectChance))return;

		var extraEffect = getExtraEffect();
		statusEffectsService.add(player, extraEffect);
	}

	public TurnActiveStatusEffect getExtraEffect() {
		var statusEffect = new TurnActiveStatusEffect();
		statusEffect.name = JavaScanner.M("Practiced Drinker"); //i18n: status effect name
		statusEffect.nameText = LocalizableText.T(statusEffect.name);
		// Each effect gets its own random duration, between 8 and 24 turns.
		statusEffect.turns = Utils.randInt(8, 24);
		statusEffect.color = new Color(0x80545E);
		statusEffect.icon = "statuseffects_4";
		var possibleBonusStats = new ArrayList<StatModifierType>();
		possibleBonusStats.add(DefinedStatModifiers.CritChance);
		possibleBonusStats.add(DefinedStatModifiers.HealingEfficiency);
		possibleBonusStats.add(DefinedStatModifiers.RepeatAttackChance);
		possibleBonusStats.add(DefinedStatModifiers.PhysicalResist);
		// One of the four stats is picked at random. Its bonus is drawn between 0.02 and 0.07 and
		// rounded to two decimals, e.g. 0.0438 becomes 0.04.
		var bonusStat = Utils.randomItem(possibleBonusStats);
		var bonusAmount = Utils.round(Utils.randDouble(0.02, 0.07), 2);
		statusEffect.modifiers.add(new StatModifier(bonusStat, bonusAmount));

		return statusEffect;
	}
}
