/*
 * Immediate effect that, when run, tells the artifact quest its sacred creature was killed through
 * ArtifactQuestActions.sacredCreatureKilled and always reports success.
 */
package modules.quests.fixed.artifacts.interaction;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

import modules.quests.fixed.artifacts.ArtifactQuestActions;

public class ArtifactQuestSacredCreatureKilled implements ImmediateEffectFactory {
	@Override
	public ImmediateEffect create() {
		// The effect is keyed by the class name and given this factory to run execute.
		return new ImmediateEffect("ArtifactQuestSacredCreatureKilled", this);
	}

	@Override
	public boolean execute(GameContextService g, Entity subject, Params params) {
		ArtifactQuestActions.sacredCreatureKilled();
		return true;
	}

	@Override
	public String getDescription(GameContextService g, Params params) {
		return null;
	}
}
