package modules.dungeon.roomDecorators.farm;

/**
 * Fenced field planted with tomatoes.
 */
public class TomatoFieldRoomDecorator extends FarmFieldRoomDecorator {
	private static final long serialVersionUID = -5664904006046199227L;

	public TomatoFieldRoomDecorator() {
		super("tomato_field", "farm_tomato");
	}
}
