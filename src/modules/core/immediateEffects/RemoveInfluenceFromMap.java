/*
 * Immediate effect that clears faction influence at the player's overworld position through the
 * faction influence service. It passes a "locked" flag that defaults to true, always returns true
 * and has no description.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.factions.FactionInfluenceService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class RemoveInfluenceFromMap implements ImmediateEffectFactory {                                  

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("remove_influence_from_map", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {

		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;

		// On the overworld, the player entity's own position is used. Otherwise the position
		// stored in the overworld data is used, so the overworld tile is still targeted when the
		// effect fires on another map.
		MapPosition playerLocation = null;
		if (service.isOverworld){
			playerLocation = service.player.getMapPosition();
		} else {
			playerLocation = service.overworldData.playerPosition;
		}

		boolean locked = params.getBoolean("locked", true);
		factionInfluenceService.clearInfluence(playerLocation, locked);

		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return null;
	}

}
