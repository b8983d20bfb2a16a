/*
 * One attack animation frame, holding left and right equip sprites, an integer time and a stance.
 */
package dot.data.items;

import dot.data.stances.StanceData;

import dalrovel.graphics.SpriteImage;

public class ItemAttackAnimationFrame {
    public SpriteImage equipRight;
    public SpriteImage equipLeft;
    public int time;
    public StanceData stance;
}
