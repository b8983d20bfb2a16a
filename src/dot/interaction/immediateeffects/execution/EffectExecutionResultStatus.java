package dot.interaction.immediateeffects.execution;

/**
 * ConditionalExecutionResult only checks the stop and exit settings for Fail. DidNotExecute and
 * Success are recorded without changing any flag.
 */
public enum EffectExecutionResultStatus {
	/**
	 * The result is from a tag which didn't run (returned early due to caller's intent)
	 */
	DidNotExecute,
	/**
	 * The result is from a tag which ran and did what it was supposed to do
	 */
	Success,

	/**
	 * The result is from a tag which ran but failed to do what it was supposed
	 * to do. This result turns on the conditional chain 'did fail' flag.
	 */
	Fail
}
