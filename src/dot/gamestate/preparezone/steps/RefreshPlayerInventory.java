/*
 * Redraws the inventory pane only when it is the active right side pane. Identification of
 * inventory items is then checked whether or not the pane is shown.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.gui.sidepanes.inventory.InventoryPane;

public class RefreshPlayerInventory implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		if (serviceLocator.guiSidePanelsService.activeRightPane instanceof InventoryPane) {
			InventoryPane inventoryPane = (InventoryPane) serviceLocator.guiSidePanelsService.activeRightPane;
			inventoryPane.redraw();
		}
		serviceLocator.itemInteractionService.checkIdentifyInventoryItems();
	}
}
