package dot.interaction.playermovement;

/**
 * Player wants to use/consume a drink
 */
public class PlayerInputQuaffEvent {

}
