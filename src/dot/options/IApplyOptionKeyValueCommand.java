/*
 * Callback that receives an option's key and integer value; DefinedOptionKeyControl calls it on
 * apply.
 */
package dot.options;

public interface IApplyOptionKeyValueCommand {
	void execute(String key, int value);
}
