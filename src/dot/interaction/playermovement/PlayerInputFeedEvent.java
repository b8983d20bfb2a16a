package dot.interaction.playermovement;

/**
 * Player wants to use an item to feed (a bar) with. Fill it or fill it again.
 */
public class PlayerInputFeedEvent {

}
