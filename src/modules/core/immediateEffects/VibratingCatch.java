package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.combat.RefreshStatsService;
import dot.data.StatusEffectDefinition;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.visibility.PlayerVisionService;

import dalrovel.Params;

/**
 * Gives the source the vibrating status effect when a visible entity next to it already has that
 * effect. execute resolves the definition and scans the player's visible entities for a neighbour,
 * other than the source, within line distance 1 that carries the effect. It applies the definition
 * only if the source doesn't already have it, then refreshes the source's stats. It returns true
 * only when the effect is applied; a missing definition, no such neighbour or an existing effect
 * returns false.
 */
public class VibratingCatch implements ImmediateEffectFactory {
	/**
	 * This one key drives the definition lookup, the neighbour check and the check on the source
	 * itself.
	 */
	public static final String VIBRATING_KEY = "vibrating_status";
	
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("VibratingCatch", this);
	}

	@Override
	public boolean execute(GameContextService contextService, Entity source, Params tool) {
		PlayerVisionService playerVisionService = contextService.playerVisionService;
		RefreshStatsService refreshStatsService = contextService.refreshStatsService;
		StatusEffectsService statusEffectsService = contextService.statusEffectsService;
		
		StatusEffectDefinition definition = StatusEffectBank.instance.getSafeWithWarning(VIBRATING_KEY);
		if (definition == null) {
			Logger.warning("Failed to find status effect '" + VIBRATING_KEY + "'.");
			return false;
		}
		
		//Check if a vibrating monster is present
		boolean isAdjacent = playerVisionService.visibleEntities.stream()
			.filter(x -> x != source)
			.filter(x -> x.statusEffectComponent != null)
			.filter(x -> x.lineDistanceTo(source) <= 1)
			.anyMatch(x -> {
				return x.statusEffectComponent.activeStatusEffects.statusEffects.stream()
						.anyMatch(y -> y.is(VIBRATING_KEY));
			});
		
		if (!isAdjacent) {
			return false;
		}
		
		if (statusEffectsService.hasStatusEffect(source, VIBRATING_KEY)) {
			return false;
		}
		
		statusEffectsService.applyEffectsFromDefinition(source, null, definition);
		refreshStatsService.refreshStats(source);
		return true;
	}
}
