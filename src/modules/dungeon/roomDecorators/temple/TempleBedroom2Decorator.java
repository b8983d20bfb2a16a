/*
 * Temple bedroom variant keyed temple_bedroom2; its cupboard uses the temple_bedroom_closet2 loot
 * key.
 */
package modules.dungeon.roomDecorators.temple;

public class TempleBedroom2Decorator extends TempleBedroomDecorator {

	private static final long serialVersionUID = 8423176412158953502L;

	public TempleBedroom2Decorator() {
		super("temple_bedroom2", "temple_bedroom_closet2");
	}
}
