/*
 * Unit of work collected on transitions; execute returns a boolean and actionCost an int.
 */
package dalrovel.statemachine;

public interface Action {
	public boolean execute();
	public int actionCost();
}
