/*
 * Pairs an effect's key with the status its execution returned; both fields are final.
 */
package dot.interaction.immediateeffects.execution;

public class EffectExecutionResult {

	public final String key;
	public final EffectExecutionResultStatus result;

	public EffectExecutionResult(String key, EffectExecutionResultStatus result) {
		this.key = key;
		this.result = result;
	}
}
