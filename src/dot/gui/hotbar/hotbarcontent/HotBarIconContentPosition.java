/*
 * Plain holder pairing hotbar content with its ability-bar position ids.
 */
package dot.gui.hotbar.hotbarcontent;

public class HotBarIconContentPosition {

    public Integer[] abilityBarPositionId;
    public HotbarIconContent hotbarIconContent;
}
