/*
 * Opens the book pane for the item whose key is given in the "Book" param; the key is spelled with
 * a capital B. The param must be present, the item must exist in ItemBank, and the item must carry
 * bookInfo. Each failed check logs a message and returns false without opening any pane.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemBank;
import dot.data.items.ItemBookInfo;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.gui.GuiCreationService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class ReadLoreBook implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("ReadLoreBook", this);
	}
	
	@Override
	public String getDescription(GameContextService gc, Params params) {
		return null;
	}
	
	@Override
	public boolean execute(GameContextService gc, Entity entity, Params params) {
		
		GuiCreationService guiCreationService = gc.guiCreationService;
		
		//find the item's itemdata by book
		String book = params.getStr("Book");
		if (book == null) {
			Logger.information("Attempt to read a book but no book param was specified.");
			return false;
		}
		
		//find the page data - can fail if the book isn't registered in an item
		ItemData matchingItem = ItemBank.instance.getSafe(book);
		if (matchingItem == null) {
			Logger.information("Attempt to read a book but the book item could not be found.");
			return false;
		}
		
		ItemBookInfo bookInfo = matchingItem.bookInfo;
		if (bookInfo == null) {
			Logger.information("Attempt to read a book but the book item does not have book info.");
			return false;
		}
		
		//show the book
		guiCreationService.showBookPane(bookInfo.bookText, null);

		return true;
	}

}
