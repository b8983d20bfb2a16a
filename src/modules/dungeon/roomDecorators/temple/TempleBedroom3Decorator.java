/*
 * Temple bedroom variant keyed temple_bedroom3; its cupboard uses the temple_bedroom_closet3 loot
 * key.
 */
package modules.dungeon.roomDecorators.temple;

public class TempleBedroom3Decorator extends TempleBedroomDecorator {

	private static final long serialVersionUID = 2569618652688646555L;

	public TempleBedroom3Decorator() {
		super("temple_bedroom3", "temple_bedroom_closet3");
	}
}
