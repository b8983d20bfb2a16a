package dot.interaction.immediateeffects.execution;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;

import dalrovel.Params;

import java.util.ArrayList;

/**
 * Holds results from a group of effects which are tied to the same 'conditional' wrapper in an ImmediateEffect
 * instance.
 */
public class ConditionalExecutionResult {

	/**
	 * The effect in question which holds our immediate effect references for this conditional execution.
	 */
	private final ConditionalImmediateEffect effect;

	/**
	 * Set only by a Fail whose settings ask to leave the whole chain. Whenever this is set,
	 * didStopOnEffectFail is set too.
	 */
	public boolean didExitChain;

	/**
	 * Set by a Fail whose settings ask to stop running the rest of this conditional.
	 */
	public boolean didStopOnEffectFail;

	/**
	 * True if one or more of the sub-effects returned an execution result of Fail.
	 */
	public boolean didConditionsFail;

	/**
	 * Collection of execution results. This only includes effects which were included within the
	 * 'conditional' tag that this result is for.
	 */
	public ArrayList<EffectExecutionResult> results = new ArrayList<>();

	public ConditionalExecutionResult() {
		// dummy constructor for when there is no attached conditional
		effect = null;
	}

	public ConditionalExecutionResult(ConditionalImmediateEffect effect) {
		this.effect = effect;
	}

	/**
	 * Results are kept in call order. Only a Fail result can then set the stop or exit flags.
	 */
	public void addResult(String key,
	                      ImmediateEffectReference effectExecuted,
	                      EffectExecutionResultStatus result) {
		results.add(new EffectExecutionResult(key, result));
		checkFailures(key, effectExecuted, result);
	}

	private void checkFailures(String key,
	                           ImmediateEffectReference effectExecuted,
	                           EffectExecutionResultStatus result) {
		if (result != EffectExecutionResultStatus.Fail) return;
		didConditionsFail = true;
		boolean stopOnEffectFail, exitOnEffectFail;

		// check if we support effect-specific failure controls
		if (effect != null) {
			// The wrapper's settings win. If either wrapper flag is on, the reference params are
			// never read. Exit is checked before stop here.
			if (effect.exitOnEffectFail) {
				didExitChain = true;
				didStopOnEffectFail = true;
				return;
			} else if (effect.stopOnEffectFail) {
				didStopOnEffectFail = true;
				return;
			}
		}

		// look for static definition inside the effect reference params.
		Params params = effectExecuted.params;
		// With no params, a Fail leaves both flags unchanged.
		if (params == null) return;
		stopOnEffectFail = params.getBoolean("stopOnEffectFail", false);
		// Params check stop first. If both are true, only didStopOnEffectFail is set and
		// didExitChain stays false, the reverse of the wrapper order.
		if (stopOnEffectFail) {
			didStopOnEffectFail = true;
			return;
		}
		exitOnEffectFail = params.getBoolean("exitOnEffectFail", false);
		if (exitOnEffectFail) {
			didExitChain = true;
			didStopOnEffectFail = true;
		}
	}
}
