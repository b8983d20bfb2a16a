package modules.dungeon.roomDecorators.temple;

/**
 * Default bedroom whose cupboard uses loot key temple_bedroom_closet.
 */
public class TempleBedroomStandardDecorator extends TempleBedroomDecorator {

	private static final long serialVersionUID = 5166727409537332366L;

	public TempleBedroomStandardDecorator() {
		super("temple_bedroom", "temple_bedroom_closet");
	}
}
