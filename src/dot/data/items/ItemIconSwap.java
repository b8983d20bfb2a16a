/*
 * Pairs an integer amount with the key of an icon image.
 */
package dot.data.items;

public class ItemIconSwap {
    public int amount;
    public String iconImageKey;

}
