/*
 * Callback that receives an integer value; DefinedOptionSlider calls it with the value being
 * applied.
 */
package dot.options;

public interface IApplyOptionValueCommand {
	void execute(int value);
}
