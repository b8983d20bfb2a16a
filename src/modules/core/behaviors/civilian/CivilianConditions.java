/*
 * Declares no members. CivilianBehavior takes its conditions from the shared Conditions class
 * instead.
 */
package modules.core.behaviors.civilian;

public class CivilianConditions {
	
}
