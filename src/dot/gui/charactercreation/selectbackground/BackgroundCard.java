package dot.gui.charactercreation.selectbackground;

import dot.data.debug.GameSettings;
import dot.data.loadouts.LoadoutData;
import dot.engine.EntityManager;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.engine.component.TimerComponent;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * A card representation of a particular LoadoutData in the parent BackgroundCardContainer.
 *
 */
public class BackgroundCard extends UxConcreteElement {

    private final BufferedImage image;
    private final BackgroundCardContainer parent;
    public boolean isMouseInsideOverride;
    // position kept as doubles while the card slides, so small steps aren't lost to rounding.
    private double xSave;
    private double ySave;
    private BufferedImage smallImage;
    public boolean isMiddle;
    private Entity animationEntity;
    public final LoadoutData loadout;

    /**
     * Constructor.
     *
     * @param loadout the loadout data for this card.
     * @param x       the x location.
     * @param y       the y location.
     * @param parent  the parent card container pane.
     */
    public BackgroundCard(LoadoutData loadout, int x, int y, BackgroundCardContainer parent) {

        // Unscaled base size is 181 by 386, which is the middle card's height. The container then
        // resizes the card to 181x316 or 221x386 depending on whether it is the middle card.
        super(new Rectangle(x, y, 181, 386));
        this.loadout = loadout;
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        image = Utils.uiScaleAlias(loadout.card, 1.1f);
        this.parent = parent;


        if (image != null) {
            // Same 181x316 size the container gives non-middle cards, so the side image fills its
            // card exactly.
            smallImage = GraphicsUtility.scaleImageNice(image, Utils.uiScale(181), Utils.uiScale(316));
        }
    }

    @Override
    protected void _draw(Graphics2D g) {
        // When the loadout has no card image, a black outline with a red inner fill is drawn
        // instead, inset by 2 pixels.
        if (image == null) {
            g.setColor(Color.black);
            g.fill(shape);
            g.setColor(new Color(0x9A1C1C));
            g.fillRect(shape.x + 2, shape.y + 2, shape.width - 4, shape.height - 4);
            return;
        }

        if (isMiddle) {
            g.drawImage(image, shape.x, shape.y, null);
            return;
        }

        g.drawImage(smallImage, shape.x, shape.y, null);

        // draw if mouse is on card
        if (isMouseInsideOverride) {
            Color color = new Color(0x50000000, true);
            g.setColor(color);
            g.fill(shape);
        } else { // draw to fade the picture of the card, meaning, it's not selected
            Color color = new Color(0x66000000, true);
            g.setColor(color);
            g.fill(shape);
        }
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        // The container never sets this flag on the middle card, so pressing the middle card is
        // not consumed.
        if (!isMouseInsideOverride) {
            return false;
        }

        parent.select(this);

        return true;
    }

    /**
     * Slide to this position.
     *
     * @param x the x position.
     * @param y the y position.
     */
    public void slideTo(int x, int y) {
        // Remove any running slide first, so two timers never move the same card toward different
        // targets.
        if (animationEntity != null) {
            EntityManager.instance.removeEntity(animationEntity);
            animationEntity = null;
        }

        animationEntity = new Entity();
        xSave = (double) shape.x;
        ySave = (double) shape.y;

        // Kept in a local because the execute parameter named parent (an Entity) hides the field
        // inside the anonymous class.
        BackgroundCardContainer container = parent;
        animationEntity.timerComponent = new TimerComponent(new ITimerCommand() {
            @Override
            public boolean isFinished() {
                return false;
            }

            @Override
            public boolean execute(double delta, Entity parent) {

                // Step is 400 per unit of delta, times uiScale. For example, delta 0.01 at scale 1
                // moves 4 pixels.
                double amount = delta * 400.0d * GameSettings.uiScale;
                boolean xTrue = false;
                boolean yTrue = false;
                // Snapping once within one pixel more than a step means the last step can't
                // overshoot and bounce around the target.
                double checkAmt = 1 + amount;

                double xDiff = xSave - (double) x;

                if (xDiff < -checkAmt) {
                    xSave += amount;
                } else if (xDiff > checkAmt) {
                    xSave -= amount;
                } else {
                    xSave = x;
                    xTrue = true;
                }

                double yDiff = ySave - (double) y;

                if (yDiff < -checkAmt) {
                    ySave += amount;
                } else if (yDiff > checkAmt) {
                    ySave -= amount;
                } else {
                    ySave = y;
                    yTrue = true;
                }


                shape.x = (int) xSave;
                shape.y = (int) ySave;

                boolean didFinish = xTrue && yTrue;

                if (didFinish) {
                    // refresh the hover status after the animation has finished
                    container.refreshHover();
                }

                // True only once both axes have snapped to the target.
                return didFinish;
            }
        }, true);

        EntityManager.instance.addEntity(animationEntity);
    }
}
