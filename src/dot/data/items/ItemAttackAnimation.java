/*
 * Holds the ordered frames of an item's attack animation and a hit splash offset.
 */
package dot.data.items;

import java.util.ArrayList;

public class ItemAttackAnimation {
    public int hitSplashOffSet;
    public ArrayList<ItemAttackAnimationFrame> frames = new ArrayList<ItemAttackAnimationFrame>();
}
