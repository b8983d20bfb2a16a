/*
 * Scrollable column of SkillSelectionButton rows, with the skills that were already unlocked on
 * top and a wider gap before the merely discovered ones. The rows are children for input and
 * focus, but they are painted only through _drawPaneContents with the scroll offset. setHeight
 * fits the visible height to whole rows under a cap. realignButtons regroups the rows as points
 * unlock skills, and getContentsHeight gives the scrolled height using the same grouping.
 */
package dot.gui.levelup;

import dot.GameContextService;
import dot.data.skills.SkillSet;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScrollPane;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;

public class LevelupPaneSkillButtons extends ScrollPane {
    private ArrayList<SkillSet> unlockedSkills;
    private ArrayList<SkillSet> discoveredSkills;

    public final ArrayList<SkillSelectionButton> skillButtons = new ArrayList<>();

    protected ScreenInfo screenInfo;

    public LevelupPaneSkillButtons(GameContextService service,
                                   int x, int y, int width, int maxHeight,
                                   Collection<SkillSet> unlockedSkills,
                                   Collection<SkillSet> discoveredSkills,
                                   LevelupPane levelupPane) {
        super(x, y, width, maxHeight, null, false);

        final var buttonHeight = Utils.uiScale(SkillSelectionButton.HEIGHT);
        final var buttonStep = Utils.uiScale(BUTTON_STEP);
        final var buttonSeparation = buttonStep - buttonHeight;

        // Widens the pane by half a row gap plus the scrollbar width, while the rows keep the
        // width that was passed in.
        shape.width += buttonSeparation/2 + scrollbarWidth;
        
        showScrollBarAlways = false;
        drawBorder = false;

        this.unlockedSkills = new ArrayList<>(unlockedSkills);
        this.discoveredSkills = new ArrayList<>(discoveredSkills);

        // setHeight reads both lists, so it runs only after they are copied.
        setHeight();

        var yAt = y;

        for (var skillSet : this.unlockedSkills) {
            var skill = skillSet.skill;

            var skillIcon = Utils.uiScaleAlias(skill.smallIcon);

            var skillButton = new SkillSelectionButton(x, yAt,
                            width,
                            skill,
                            service,
                            skillIcon,
                            levelupPane,
                            false);

            skillButton.command = () -> levelupPane.skillSelected(skill);

            skillButtons.add(skillButton);

            yAt += buttonStep;
        }

        // The step after the last unlocked row includes a row gap, which is taken back before the
        // group gap is added.
        if (!this.unlockedSkills.isEmpty()) {
            yAt -= buttonSeparation;
        }

        var hasSeparation = !this.unlockedSkills.isEmpty() && !this.discoveredSkills.isEmpty();

        if (hasSeparation)
            yAt += Utils.uiScale(SEPARATION_STEP);

        for (var skillSet : this.discoveredSkills) {
            var skill = skillSet.skill;

            var skillIcon = Utils.uiScaleAlias(skill.smallIcon);

            var skillButton = new SkillSelectionButton(x, yAt,
                    width,
                    skill,
                    service,
                    skillIcon,
                    levelupPane,
                    true);

            skillButton.command = () -> levelupPane.skillSelected(skill);

            skillButtons.add(skillButton);

            yAt += buttonStep;
        }

        // To prevent Z-order errors, we will do the actual drawing in _drawPaneContents and just
        // add the elements for the event handler and as focus items.
        for (var button : skillButtons) {
            button.setDrawOverride(true);
            addChildItem(button);
        }

        recalculateScroll();
    }

    @Override
    protected int getContentsHeight() {
        // Returns 1 while the lists are still unassigned, before this constructor's body has set
        // them.
        if (unlockedSkills == null || discoveredSkills == null)
            return 1;

        // Top-group rows use the same test as realignButtons, so the counted height matches the
        // laid-out rows: nu=3 and nd=2 at scale 1 give 5·33 + 2·6 + 1·6 + 40 = 223.
        final var nu = (int) skillButtons.stream()
                .filter(sb -> !sb.startedLocked || sb.assignedPoints > 0)
                .count();
        final var nd = skillButtons.size() - nu;

        var hasSeparation = nu > 0 && nd > 0;

        final var buttonHeight = Utils.uiScale(SkillSelectionButton.HEIGHT);
        final var buttonStep = Utils.uiScale(BUTTON_STEP);
        final var buttonSeparation = buttonStep - buttonHeight;

        final var separationStep = Utils.uiScale(SEPARATION_STEP);

        var height = (nu + nd) * buttonHeight;
        if (nu > 1)
            height += (nu-1)*buttonSeparation;
        if (nd > 1)
            height += (nd-1)*buttonSeparation;
        if (hasSeparation)
            height += separationStep;

        return height;
    }

    @Override
    protected void _drawPaneContents(Graphics2D g, int offsetX, int offsetY) {
        for (var button : skillButtons) {
            button.overrideDraw(g, offsetX, offsetY);
        }
    }

    /**
     * Treats the current shape.height as the cap, subtracts the group gap when both groups exist,
     * and shows as many whole rows as fit, at least one. A 300 cap with both groups gives (300 -
     * 40) / 39 = 6 rows, so the height is 6·33 + 5·6 + 40 = 268. The group test uses the lists
     * fixed at construction, not the current row states.
     */
    public void setHeight()
    {
        var maxButtonsHeight = shape.height;
        var buttonsCount = unlockedSkills.size() + discoveredSkills.size();
        var hasSeparation = !unlockedSkills.isEmpty() && !discoveredSkills.isEmpty();

        final var buttonHeight = Utils.uiScale(SkillSelectionButton.HEIGHT);
        final var buttonStep = Utils.uiScale(BUTTON_STEP);
        final var buttonSeparation = buttonStep - buttonHeight;

        final var separationStep = Utils.uiScale(SEPARATION_STEP);

        if (hasSeparation)
            maxButtonsHeight -= separationStep;

        final var maxCount = Math.max(maxButtonsHeight / buttonStep, 1);
        final var count = Math.min(maxCount, buttonsCount);

        var height = count*buttonHeight + (count-1)*buttonSeparation;

        if (hasSeparation)
            height += separationStep;

        shape.height = height;
    }

    public void realignButtons()
    {
        final var buttonHeight = Utils.uiScale(SkillSelectionButton.HEIGHT);
        final var buttonStep = Utils.uiScale(BUTTON_STEP);
        final var buttonSeparation = buttonStep - buttonHeight;

        var x = shape.x;
        var y = shape.y;

        // A row belongs on top if it did not start locked or has points assigned. Unlocking a
        // discovered skill therefore moves it up, and taking all its points back moves it down
        // again.
        var topButtons = skillButtons.stream()
                .filter(sb -> !sb.startedLocked || sb.assignedPoints > 0)
                .toList();

        var bottomButtons = skillButtons.stream()
                .filter(sb -> sb.startedLocked && sb.assignedPoints <= 0)
                .toList();

        for (var button : topButtons) {
            button.move(x, y);
            y += buttonStep;
        }

        // Removes the extra separation after the last button.
        if (!topButtons.isEmpty())
            y -= buttonSeparation;

        final var hasSeparation = !topButtons.isEmpty() && !bottomButtons.isEmpty();

        if (hasSeparation)
            y += Utils.uiScale(SEPARATION_STEP);

        for (var button : bottomButtons) {
            button.move(x, y);
            y += buttonStep;
        }

        // Row positions changed, so the scroll range is recalculated.
        recalculateScroll();
    }

    /**
     * Vertical distance from one row's top to the next, which leaves a 6-pixel gap between
     * 33-pixel rows; SEPARATION_STEP is the extra gap between the two groups.
     */
    public static final int BUTTON_STEP = 39;
    public static final int SEPARATION_STEP = 40;
}
