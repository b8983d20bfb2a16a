/*
 * Immediate effect behind Mermo's ladder. Until the door-unlocked flag is set it reports the door
 * as locked. After that it delegates to the shared zone-change effect and plays a descent sound.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.immediateeffects.execution.EffectExecutionResultStatus;
import dot.services.door.DoorService;
import dot.sound.SoundService;

import dalrovel.Params;

public class MermoLadderDown implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("MermoLadderDown", this);
	}

	@Override
	public boolean execute(GameContextService services, Entity originEntity, Params params) {
		DoorService doorService = services.doorService;
		ImmediateEffectService immediateEffectService = services.immediateEffectService;
		SoundService soundService = services.soundService;

		// Locked case: notifies the player and returns true without moving them. Every path
		// returns true.
		if (!services.hasFlag(GremlinsGriefQuestContext.FLAG_MermoDoorUnlocked)) {
			doorService.notifyLocked();
			return true;
		}

		ImmediateEffect useLadderEffect = ImmediateEffectBank.instance.get("PlayerUsesZoneChange");
		EffectExecutionResultStatus result = immediateEffectService.execute(useLadderEffect, originEntity);
		// The sound plays for every result status except Fail.
		if (result != EffectExecutionResultStatus.Fail) {
			soundService.playSound("stairs_down_01");
		}

		return true;
	}

	@Override
	public String getDescription(GameContextService services, Params params) {
		// Provides no description text.
		return null;
	}
}
