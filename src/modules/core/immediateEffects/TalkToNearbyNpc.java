/*
 * Starts a conversation with the closest NPC that has a dialog key, searching the region around
 * the source's center. Only NPCs under a line distance of 3 from the source are kept. The NPC's
 * dialog key is resolved through the dialog bank, and a conversation built for that NPC is handed
 * to the dialog service. No NPC in range returns true with nothing done; an unknown dialog key,
 * which is logged, or a null conversation returns false.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.engine.component.Entity;
import dot.interaction.DialogService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapregion.MapRegionService;

import dalrovel.Params;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.Comparator;

public class TalkToNearbyNpc implements ImmediateEffectFactory {
	
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("TalkToNearbyNpc", this);
	}

	@Override
	public boolean execute(GameContextService contextService, Entity source, Params tool) {
		MapRegionService mapRegionService = contextService.mapRegionService;
		DialogService dialogService = contextService.dialogService;
		
		Vector2D entityPosition = source.getMapPosition().toVector();
		MapSize entitySize = source.getMapSize();
		
		// The radius of 8 only gathers candidates, and the under-3 filter decides eligibility.
		// Sorting by that same distance makes findFirst pick the nearest: for NPCs at 1.5, 2.4 and
		// 3.0, the one at 1.5 wins and the one at 3.0 is dropped.
		Entity matchingEntity = mapRegionService.getNearbyEntities(source.getCenterPosition(), 8).stream()
			.filter(x -> x.npcComponent != null)
			.filter(x -> x.npcComponent.dialogKey != null)
			.filter(x -> x.lineDistanceTo(entityPosition, entitySize) < 3)
			.sorted(Comparator.comparingDouble(x -> x.lineDistanceTo(entityPosition, entitySize)))
			.findFirst()
			.orElse(null);

		if (matchingEntity == null)
			return true;
		
		DialogConversationFactory dialog = DialogBank.instance.getSafe(matchingEntity.npcComponent.dialogKey);
		if (dialog == null) {
			Logger.warning("Failed to find dialog " + matchingEntity.npcComponent.dialogKey);
			return false;	
		}

		DialogConversation conversation = dialog.create(contextService, matchingEntity);
		if (conversation == null)
			return false;
		
		dialogService.initiateDialog(conversation, matchingEntity);
		return true;
	}

	@Override
	public String getDescription(GameContextService contextService, Params tool) {
		return null;
	}
}
