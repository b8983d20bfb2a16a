/*
 * Swaps the first mermo_ladder_down feature in the current zone for mermo_ladder_down_unlocked,
 * but only once the quest exists and the mermoDoorUnlocked flag is set. The mermoDoorArtUpdated
 * flag limits the swap to one run, and the door's discovered state is carried across the swap.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.quests.data.Quest;

import dalrovel.Params;

public class OpenMermoLadder implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("OpenMermoLadder", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity subject, Params params) {
		EntityCreationService entityCreationService = service.entityCreationService;
	    Quest quest = GremlinsGriefActions.getQuest();
	    // Every early exit returns true, the same value as the path that does the swap.
	    if (quest == null) return true;
	    
	    if (!service.hasFlag("mermoDoorUnlocked")) return true;

	    if (service.hasFlag("mermoDoorArtUpdated")) return true;
	    
	    final Entity mermoDoor = service.currentZone.entities.stream()
	            .filter(x -> x.featureComponent != null)
	            .filter(x -> x.featureComponent.feature.is("mermo_ladder_down"))
	            .findFirst()
	            .orElse(null);
	    
	    if (mermoDoor == null) return true;

	    // The flag is set before the swap, so later calls stop at the mermoDoorArtUpdated check
	    // even though the same door is still in the zone.
	    service.setFlag("mermoDoorArtUpdated");

	    // This is read before swapFeature so it can be written back afterwards.
	    final boolean isDiscovered = mermoDoor.mapSpatialComponent.isDiscovered;

	    // swap to new feature
	    entityCreationService.swapFeature(mermoDoor, "mermo_ladder_down_unlocked");

	    // preserve discovery
	    mermoDoor.mapSpatialComponent.isDiscovered = isDiscovered;
	    
	    return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
	    return null;
	}
}
