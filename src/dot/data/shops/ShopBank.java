/*
 * A single shared registry of shops keyed by string, reached through instance.
 */
package dot.data.shops;

import dot.data.Bank;

public class ShopBank extends Bank<String, Shop> {

    public static ShopBank instance = new ShopBank();

    /**
     * Being private, this constructor leaves instance as the only object.
     */
    private ShopBank() {
    }
}
