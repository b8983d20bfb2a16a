/*
 * Holds one altar offer: the text and icon key to show, its oath price, and the command that runs
 * once it is paid for.
 */
package dot.gui.ahnaisshop;

import dalrovel.ICommand;

public class AhnaisShopAltarOffer {

    public AhnaisShopAltarOffer(String description, String iconKey, ICommand action, int price) {
        this.description = description;
        this.iconKey = iconKey;
        this.action = action;
        this.price = price;
    }

    public String description;
    public String iconKey;
    public ICommand action;
    public int price;
}
