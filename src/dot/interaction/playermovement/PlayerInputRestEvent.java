package dot.interaction.playermovement;

/**
 * Player wants to rest / pass the turn
 */
public class PlayerInputRestEvent {

}
