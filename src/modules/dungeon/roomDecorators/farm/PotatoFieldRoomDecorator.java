package modules.dungeon.roomDecorators.farm;

/**
 * Fenced field planted with potatoes.
 */
public class PotatoFieldRoomDecorator extends FarmFieldRoomDecorator {
	private static final long serialVersionUID = 8522537849336695224L;

	public PotatoFieldRoomDecorator() {
		super("potato_field", "farm_potato");
	}
}
