/*
 * An immediate effect that clears the artifact quest's oraculum reset flag and calls
 * ArtifactQuestActions.resetOraculum, but only when a quest context exists and the flag is set.
 * create wraps this factory in an ImmediateEffect under the name "ArtifactsQuestResetOraculum".
 */
package modules.dungeon.roomDecorators.sagohai;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestContext;

public class ArtifactsQuestResetOraculum implements ImmediateEffectFactory
{
	@Override
	public ImmediateEffect create()
	{
		return new ImmediateEffect("ArtifactsQuestResetOraculum", this);
	}

	@Override
	public boolean execute(GameContextService gameContext, Entity source, Params params)
	{
		// Every path returns true, including both early exits where nothing changes.
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();	
		if (questContext == null)
			return true;
		
		if (!questContext.oraculumRequiresReset)
			return true;

		// The flag is cleared before the reset call, so triggering the effect again does nothing
		// until something sets the flag back to true.
		questContext.oraculumRequiresReset = false;
		ArtifactQuestActions.resetOraculum();
		return true;
	}

	@Override
	public String getDescription(GameContextService gameContext, Params params)
	{
		return null;
	}
}
