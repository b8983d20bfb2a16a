package dot.data.calculator;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;

/**
 * A plain data holder. Both fields stay null until they are assigned.
 */
public class Calculator
{
	// The key to use when looking up this data
	public String key;
	
	/** Immediate-effect evaluator for this calculator. */
	public ConditionalImmediateEffect conditionalEffect;
}
