/*
 * Empty marker event; ApplyOnHitEffects fires it when the player's weapon poison runs out of hits.
 */
package dot.combat.events;

public class PlayerPoisonClearedEvent {
}
