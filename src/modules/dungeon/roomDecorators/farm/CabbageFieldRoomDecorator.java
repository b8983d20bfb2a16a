/*
 * Supplies the cabbage crop key to the shared fenced-field layout, which plants it on alternate
 * rows.
 */
package modules.dungeon.roomDecorators.farm;

/**
 * Fenced field planted with cabbages.
 */
public class CabbageFieldRoomDecorator extends FarmFieldRoomDecorator {
	private static final long serialVersionUID = 5586854635925022796L;

	public CabbageFieldRoomDecorator() {
		super("cabbage_field", "farm_cabbage");
	}
}
