/*
 * Supplies the carrot crop key to the shared fenced-field layout, which plants it on alternate
 * rows.
 */
package modules.dungeon.roomDecorators.farm;

/**
 * Fenced field planted with carrots.
 */
public class CarrotFieldRoomDecorator extends FarmFieldRoomDecorator {
	private static final long serialVersionUID = 1884604711680570492L;

	public CarrotFieldRoomDecorator() {
		super("carrot_field", "farm_carrot");
	}
}
