/*
 * Displays one skill as a coloured bar with its localized name and icon. Unless the button is
 * display-only, it also shows an XP bar, a level number, and a marker when points can be spent.
 * Everything is painted into a cached image by redraw, which hover changes, selection changes and
 * outside callers trigger. Drawing only copies that image. Pressing calls select, which runs the
 * command and toggles the selected state.
 */
package dot.gui.sidepanes.skills;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.gui.DefinedFonts;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class SkillButton extends UxConcreteElement {

    public final GameContextService service;
    public final BufferedImage icon;
    public ICommand command;
    public SkillData skill;
    public boolean isSelected;
    public boolean isDisplayOnly;
    /**
     * Cached rendering; null until redraw first runs.
     */
    public BufferedImage image;
    /**
     * Unscaled default size used by the short constructor; the main constructor scales it.
     */
    public static final int WIDTH = 308;
    public static final int HEIGHT = 33;

    public SkillButton(int x, int y, int width, int height, SkillData skill, ICommand command,
                       GameContextService service, BufferedImage icon, boolean doRedraw) {
        super(new Rectangle(x, y, width, height));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.service = service;
        this.command = command;
        this.icon = Utils.uiScaleAlias(icon);
        this.skill = skill;
        this.isDisplayOnly = false;
        // Passing false lets a caller set isDisplayOnly before the first render, as the tooltip
        // list does.
        if (doRedraw) {
            this.redraw();
        }
    }

    public SkillButton(int x, int y, SkillData skill, ICommand command, GameContextService service) {
        this(x, y, WIDTH, HEIGHT, skill, command, service, skill.smallIcon, true);
    }

    @Override
    protected boolean _mouseEntered(int x, int y) {
        // The hover colour is baked into the cached image, so entering and leaving must rebuild
        // it.
        this.redraw();
        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        this.redraw();
        return true;
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        this.select();
        return true;
    }

    /**
     * With no command, the button cannot be selected.
     */
    public void select() {
        if (command == null) {
            return;
        }
        boolean before = this.isSelected;
        // The state is read before the command runs, because the pane's command deselects every
        // button, this one included. Trace: an unselected button ends up true; an already selected
        // one ends up false, so a second press deselects it.
        this.command.execute();
        this.isSelected = !before;
        this.redraw();
    }

    public void deselect() {
        if (!isSelected) {
            return;
        }
        this.isSelected = false;
        this.redraw();
    }

    public void drawBody(Graphics2D g, int x, int y, int selectedExtraWidth) {
        if (isSelected) {
            g.setColor(skill.getSelectedColor());
            // The selected fill extends right by the extra width and has no border; redraw's image
            // is 16 scaled pixels wider than the shape to hold it.
            g.fillRect(x, y, shape.width + Utils.uiScale(selectedExtraWidth), shape.height);
        } else {
            if (isMouseInside) {
                g.setColor(skill.getMouseHoverColor());
            } else {
                g.setColor(skill.getStandardColor());
            }
            g.fillRect(x, y, shape.width, shape.height);
            g.setColor(skill.getBorderColor());
            g.drawRect(x, y, shape.width - 1, shape.height - 1);
        }
    }

    public void drawNameAndIcon(Graphics2D g, int x, int y, int yName, int xIcon, int yIcon) {
        String name = GameContextService.L(skill.nameText);

        // Drawn after the body so that it renders on top of the mouse hover color.
        GraphicsUtility.drawShadowText(
                g,
                name,
                x + Utils.uiScale(42),
                y + Utils.uiScale(yName),
                skill.getLightTextColor(),
                Utils.uiScale(DefinedFonts.Text18)
        );
        g.drawImage(icon, x + Utils.uiScale(xIcon), y + Utils.uiScale(yIcon), null);
    }

    /**
     * Display-only buttons never offer spending; otherwise the skill must be unlocked and still
     * have something left to unlock.
     */
    public boolean canSpendPoints() {
        if (this.isDisplayOnly) {
            return false;
        }
        if (!this.service.playerSkills.isUnlocked(skill)) {
            return false;
        }
        return this.service.playerExperienceService.hasAnythingToUnlock(this.skill);
    }

    private void drawPointsMarker(Graphics2D g, int xBar, int yBar, int barLength) {
        if (!this.canSpendPoints()) {
            return;
        }

        BufferedImage mark = ImageBank.instance.getImageUIScaledAlias("ui_skill_point_plus");
        // Centres the plus mark on the right end of the bar's top edge.
        int xMark = xBar + barLength - (mark.getWidth() / 2);
        int yMark = yBar - (mark.getHeight() / 2);
        g.drawImage(mark, xMark, yMark, null);
    }

    public void drawXpBarAndLevel(Graphics2D g, int x, int y, int yXpBar, int yLevelText) {
        PlayerSkills playerSkills = service.playerSkills;

        double percent = playerSkills.percentRemaining(skill);
        int xBar = Utils.uiScale(175);
        int yBar = Utils.uiScale(yXpBar);
        int barLength = Utils.uiScale(75);
        int barHeight = Utils.uiScale(13);
        g.setColor(skill.getXpBarBackgroundColor());
        g.fillRect(x + xBar, y + yBar, barLength, barHeight);
        // Uses barLength - 1 so the fill stays inside the 1-pixel outline; at scale 1, 74 * 0.5
        // gives 37 pixels. Percent values outside 0 to 1 are clamped to an empty or full bar.
        int barFilled = (int) ((barLength - 1) * percent);
        if (barFilled < 0) {
            barFilled = 0;
        } else if (barFilled > barLength - 1) {
            barFilled = barLength - 1;
        }
        g.setColor(skill.getXpBarColor());
        g.fillRect(x + xBar + 1, y + yBar + 1, barFilled, barHeight - 1);
        g.setColor(Color.BLACK);
        g.drawRect(x + xBar, y + yBar, barLength, barHeight);

        drawPointsMarker(g, x + xBar, y + yBar, barLength);

        int level = playerSkills.getSkillLevel(skill);
        GraphicsUtility.drawShadowText(
                g,
                level + "",
                x + Utils.uiScale(261),
                y + Utils.uiScale(yLevelText),
                skill.getLightTextColor()
        );
    }

    public void redraw() {
        // Builds a fresh image on every call, so no old pixels remain after a state change.
        image = GraphicsUtility.getCompatibleImage(shape.width + Utils.uiScale(16), shape.height, 6);
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        this.drawBody(g, 0, 0, 12);
        this.drawNameAndIcon(g, 0, 0, 24, 8, 4);

        if (!isDisplayOnly) {
            // The bar group is offset 21 scaled pixels, so at scale 1 the bar starts at 196.
            this.drawXpBarAndLevel(g, Utils.uiScale(21), 0, 11, 23);
        }
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (image == null) {
            return;
        }

        g.drawImage(image, shape.x, shape.y, null);
    }
}
