/*
 * Temple bedroom variant keyed temple_bedroom1; its cupboard uses the temple_bedroom_closet1 loot
 * key.
 */
package modules.dungeon.roomDecorators.temple;

public class TempleBedroom1Decorator extends TempleBedroomDecorator {

	private static final long serialVersionUID = 2510945347241217974L;

	public TempleBedroom1Decorator() {
		super("temple_bedroom1", "temple_bedroom_closet1");
	}
}
