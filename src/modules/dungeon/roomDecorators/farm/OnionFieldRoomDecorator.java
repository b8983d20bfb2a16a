package modules.dungeon.roomDecorators.farm;

/**
 * Fenced field planted with onions.
 */
public class OnionFieldRoomDecorator extends FarmFieldRoomDecorator {
	private static final long serialVersionUID = -1253520055114728790L;

	public OnionFieldRoomDecorator() {
		super("onion_field", "farm_onion");
	}
}
