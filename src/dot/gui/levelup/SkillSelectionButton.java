/*
 * One row per skill in the level-up list, showing the icon, the name and the level the skill will
 * reach. A locked row holds an unlock button that costs one point. An unlocked row holds - and +
 * buttons that move points between the player's pool and assignedPoints, and each change calls
 * LevelupPane.refresh. Pressing the row outside its buttons runs command, and hovering away from
 * the +/- area shows a delayed tooltip that is cleared on exit.
 */
package dot.gui.levelup;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.gui.ComplexButton;
import dot.gui.DefinedFonts;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class SkillSelectionButton extends UxConcreteElement {

    /**
     * Fixed at construction. Rows that start locked stay in the bottom group while they hold no
     * points, and their first assigned point pays for the unlock when the level-up is committed.
     */
    public boolean startedLocked;
    public SkillData skill;

    public SkillSelectionButton(int x, int y, int width, SkillData skill,
                                GameContextService service,
                                BufferedImage trUpIcon,
                                LevelupPane pointPane,
                                boolean startLocked)
    {
        super(new Rectangle(x, y, width, HEIGHT));

        // Only the height is scaled here; the width arrives already scaled from the list.
        shape.height = Utils.uiScale(shape.height);

        this.service = service;
        icon = trUpIcon;

        this.skill = skill;

        this.levelupPane = pointPane;

        assignedPoints = 0;
        isCurrentlyLocked = startLocked;
        this.startedLocked = startLocked;

        setButtons();
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y)
    {
        // A press inside one of the child buttons is consumed without running command, so using
        // +/- or unlock does not also open the skill details.
        for (UxElement childItem : childItems) {
            if (childItem instanceof UxConcreteElement concreteElement) {
                if (concreteElement.shape.contains(x, y))
                    return true;
            }
        }

        if (command != null)
            command.execute();

        return true;
    }

    @Override
    protected boolean _mouseMoved(int x, int y) {
        // Only one tooltip is built per hover; _mouseExited clears it so the next entry builds a
        // new one.
        if (toolTip != null)
            return false;

        // The cutoff applies only to unlocked rows; locked rows show the tooltip anywhere on the
        // row.
        if (!isCurrentlyLocked)
        {
            // Ignore the +/- buttons.
            if (x > shape.x + shape.width - Utils.uiScale(60))
                return false;
        }

        toolTip = new SkillSelectionTooltip(service, skill, x, y);
        service.toolTipPositionService.placeRightLeft(toolTip, this);

        service.guiCreationService.showTooltipAfterDelay(skill.key, toolTip, this, 200);

        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y)
    {
        if (toolTip != null) {
            GuiManager.Instance.clearTooltip(toolTip);
            toolTip = null;
        }
        return true;
    }

    /**
     * Replaces all children according to isCurrentlyLocked, so it must run again whenever that
     * flag changes.
     */
    private void setButtons()
    {
        childItems.clear();
        final var parent = this;

        if (this.isCurrentlyLocked)
        {
            final var unlockButtonWidth = Utils.uiScale(115);
            final var unlockButton = new ComplexButton(service,
                    shape.x + shape.width - Utils.uiScale(123),
                    shape.y + Utils.uiScale(7),
                    unlockButtonWidth,
                    L("unlock (1 point)"),
                    () -> {
                        // Unlocking takes one point from the pool and counts it in assignedPoints;
                        // nothing happens when no points are left.
                        if (service.playerSkills.skillPoints <= 0)
                            return;

                        service.playerSkills.removeSkillPoint();
                        parent.isCurrentlyLocked = false;
                        ++assignedPoints;

                        // The rebuild swaps out the unlock button whose click is still running, so
                        // the rebuild and the refresh are scheduled through the timer instead of
                        // being done in place.
                        service.timerService.executeAfter(0.05, () -> {
                            parent.setButtons();
                            levelupPane.refresh();
                        });
                    });

            unlockButton.shape.height = Utils.uiScale(20);
            unlockButton.textFont = Utils.uiScale(DefinedFonts.Text15);
            unlockButton.borderColor = Color.black;
            unlockButton.textColor = Color.black;
            unlockButton.backgroundColor = new Color(0xA1A1A1);
            unlockButton.highlightColor = new Color(0xBDBCBC);

            childItems.add(unlockButton);

            return;
        }

        ICommand upCommand;
        ICommand downCommand;
        
        upCommand = () -> {
            if (service.playerSkills.skillPoints <= 0)
                return;

            ++assignedPoints;

            service.playerSkills.removeSkillPoint();

            levelupPane.refresh();
        };

        // Returns one point to the pool. When a row that started locked reaches zero, it becomes
        // locked again and gets its unlock button back: unlock, +, -, - leaves 0 assigned and both
        // points back in the pool.
        downCommand = () -> {
            if (assignedPoints <= 0)
                return;

            --assignedPoints;

            service.playerSkills.addSkillPoint();

            if (assignedPoints < 1 && parent.startedLocked) {
                parent.isCurrentlyLocked = true;
                parent.setButtons();
            }

            levelupPane.refresh();
        };

        final var downButton = new SkillLevelChangeButton(
                shape.x + shape.width - Utils.uiScale(52),
                 shape.y + Utils.uiScale(7),
                "-",
                downCommand);

        final var upButton = new SkillLevelChangeButton(
                shape.x + shape.width - Utils.uiScale(28),
                shape.y + Utils.uiScale(7),
                "+",
                upCommand);

        childItems.add(downButton);
        childItems.add(upButton);
    }

    @Override
    protected void _draw(Graphics2D g)
    {
        draw(g, shape.x, shape.y);
    }

    @Override
    public void _overrideDraw(Graphics2D g, int offsetX, int offsetY)
    {
        draw(g, shape.x - offsetX, shape.y - offsetY);

        // Make a copy to avoid concurrent modification by removal of a button
        // when it is clicked by the mouse.
        // See SkillSelectionButton::setButtons().
        ArrayList<UxElement> items = new ArrayList<>(childItems);
        for (var item : items)
            item.overrideDraw(g, offsetX, offsetY);
    }

    private void draw(Graphics2D g, int startX, int startY)
    {
        final var playerSkills = service.playerSkills;

        int x = startX;
        int y = startY;
        int width = shape.width;
        int height = shape.height;

        int level;
        
        if (isMouseInside)
            g.setColor(skill.getMouseHoverColor());
        else
            g.setColor(skill.getStandardColor());

        g.fillRect(x, y, width, height);

        g.setColor(skill.getBorderColor());
        g.drawRect(x, y, width, height);

        var text = skill.nameText.localText();

        GraphicsUtility.drawShadowText(g,
                text,
                x + Utils.uiScale(41),
                y + Utils.uiScale(23),
                skill.getLightTextColor(),
                Utils.uiScale(DefinedFonts.Text18));

        g.drawImage(icon,
                x + Utils.uiScale(8),
                y + Utils.uiScale(4),
                null);

        // Locked rows get a translucent dark overlay and show no level number.
        if (isCurrentlyLocked) {
            g.setColor(new Color(0.094f, 0.094f, 0.094f, 0.15f));
            g.fillRect(x, y, width, height);

            return;
        }

        // The shown level is the current skill level plus assignedPoints, one less for rows that
        // started locked, and it is drawn in green while points are assigned; a level-4 skill with
        // 2 assigned points shows a green 6.
        level = playerSkills.getSkillLevel(this.skill);

        if (startedLocked)
            --level;

        Color fontColor;
        if (assignedPoints > 0)
            fontColor = Color.green;
        else
            fontColor = skill.getLightTextColor();

        GraphicsUtility.drawShadowText(g,
                level + assignedPoints + "",
                x + width - Utils.uiScale(90 - 8),
                y + Utils.uiScale(24),
                fontColor);
    }


    private final BufferedImage icon;
    private final GameContextService service;
    private final LevelupPane levelupPane;

    // Locked until a point is spent to unlock it.
    private boolean isCurrentlyLocked;
    /**
     * Points taken from the pool for this skill during the dialog, including the unlock point for
     * rows that started locked; LevelupPane reads it when the player continues.
     */
    public int assignedPoints;

    private SkillSelectionTooltip toolTip;
    protected ICommand command;

    /**
     * Unscaled row height; the list derives its row gap from BUTTON_STEP minus this value.
     */
    public static final int HEIGHT = 33;
}
