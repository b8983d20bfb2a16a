/*
 * Event with no fields; its type alone marks that an ability target selection was canceled.
 */
package dot.interaction.abilities;

public class AbilityTargetSelectCanceledEvent {

}
