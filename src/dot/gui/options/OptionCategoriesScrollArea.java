/*
 * Builds a vertical list of OptionListItem buttons, one for each option category in the given
 * order, starting at the area's top-left corner. selectItem keeps exactly one item marked as
 * selected. The area draws nothing of its own.
 */
package dot.gui.options;

import dot.GameContextService;

import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

public class OptionCategoriesScrollArea extends UxConcreteElement {
  private ArrayList<OptionCategory> optionCategories;
  public ArrayList<OptionListItem> optionListItems = new ArrayList<>();

  public OptionCategoriesScrollArea(GameContextService service, int x, int y, int width, int height,
                             ArrayList<OptionCategory> optionCategories) {
    super(new Rectangle(x, y, width, height));

    this.optionCategories = optionCategories;
    int xAt = shape.x + 0;
    int yAt = shape.y + 0;
    for (OptionCategory optionCategory : optionCategories) {
      // Each button is two scaled pixels narrower than the area, and the buttons are spaced six
      // scaled pixels apart.
      int buttonWidth = shape.width - Utils.uiScale(2);
      OptionListItem listItem = new OptionListItem(service, optionCategory, shape, buttonWidth, xAt, yAt);
      yAt += listItem.shape.height + Utils.uiScale(6);
      childItems.add(listItem);
      optionListItems.add(listItem);
    }
  }

  public void selectItem(OptionListItem item) {
    for (OptionListItem loadoutItem : optionListItems) {
      // Every flag is cleared first so that only the given item ends up selected.
      loadoutItem.isSelected = false;
    }

    item.isSelected = true;
  }

  @Override
  protected void _draw(Graphics2D g) {
  }

}
