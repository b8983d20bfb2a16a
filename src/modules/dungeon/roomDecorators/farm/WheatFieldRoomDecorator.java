package modules.dungeon.roomDecorators.farm;

/**
 * Fenced field planted with wheat.
 */
public class WheatFieldRoomDecorator extends FarmFieldRoomDecorator {
	private static final long serialVersionUID = -581758419981635631L;

	public WheatFieldRoomDecorator() {
		super("wheat_field", "farm_wheat");
	}
}
