/*
 * Declares a single checkRequirements hook, with no result and no checked exceptions.
 */
package dot.services;

public interface IHasRequirements {

	void checkRequirements();
}
