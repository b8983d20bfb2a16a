/*
 * Temple bedroom variant keyed temple_bedroom4; its cupboard uses the temple_bedroom_closet4 loot
 * key.
 */
package modules.dungeon.roomDecorators.temple;

public class TempleBedroom4Decorator extends TempleBedroomDecorator {

	private static final long serialVersionUID = 6122074031348881372L;

	public TempleBedroom4Decorator() {
		super("temple_bedroom4", "temple_bedroom_closet4");
	}
}
