/*
 * Outcome kinds for a finished path; None means nothing fires.
 */
package dot.interaction.playerstate.startturnactions;

public enum PathEnd {
    None,
    Feature,
    Dialog,
    Attack
}
