/*
 * Shows the player's unlocked magic skills as a column of skill buttons. When any magic skills are
 * discovered but still locked, it adds a button showing their count, with a tooltip. refresh
 * rebuilds every child from service.playerSkills and keeps the selected skill selected. It runs
 * once at construction and again on each of six skill, ability and recipe events, which
 * addEventHandlers subscribes and the close hook unsubscribes. Clicking a skill deselects all
 * buttons and asks the side-panel service to open that skill's details. If the pane has no
 * children, a placeholder message is drawn instead.
 */
package dot.gui.sidepanes.magic;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.data.skills.SkillSet;
import dot.data.skills.SkillState;
import dot.data.skills.SkillTypes;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerRecipeLearnedEvent;
import dot.events.SkillDiscoveredEvent;
import dot.events.SkillExperienceGainedEvent;
import dot.events.SkillPointsUpdatedEvent;
import dot.events.SkillUnlockedEvent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.UxSidePane;
import dot.gui.sidepanes.skills.LockedSkillsButton;
import dot.gui.sidepanes.skills.LockedSkillsToolTip;
import dot.gui.sidepanes.skills.SkillButton;

import dalrovel.Utils;
import dalrovel.eventbus.EventReference;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class MagicPane extends UxSidePane implements ScreenSizeDependent
{

    protected ScreenInfo screenInfo;
    protected GameContextService service;
    public ArrayList<SkillButton> buttons;
    /**
     * Number of magic skills in the Discovered state, recounted on each refresh.
     */
    private long lockedSkillCount;
    private LockedSkillsButton lockedButton;
    /**
     * Unscaled vertical distance between consecutive skill buttons; it is passed through
     * Utils.uiScale where used.
     */
    public static final int BUTTON_STEP = 38;

    public MagicPane(ScreenInfo screenInfo, GameContextService service)
    {
        // The 352 x 400 base size is scaled below; resize later replaces the height with the
        // side-pane height.
        super(new Rectangle(0, 0, 352, 400));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.screenInfo = screenInfo;
        this.service = service;
        this.buttons = new ArrayList<>();

        // refresh lays the buttons out from shape.y as it stands; resize then sets the height and
        // moves the pane to the origin.
        refresh();
        resize();
        addEventHandlers();
    }

    private void addEventHandlers()
    {
        ArrayList<EventReference> eventListeners = new ArrayList<>();
        eventListeners.add(new EventReference(SkillUnlockedEvent.class, MagicPaneInteraction.skillUnlocked(this)));
        eventListeners.add(new EventReference(SkillDiscoveredEvent.class, MagicPaneInteraction.skillDiscovered(this)));
        eventListeners.add(new EventReference(SkillExperienceGainedEvent.class, MagicPaneInteraction.experiencedGain(this)));
        eventListeners.add(new EventReference(SkillPointsUpdatedEvent.class, MagicPaneInteraction.skillPointsUpdated(this)));
        eventListeners.add(new EventReference(PlayerAbilityLearnedEvent.class, MagicPaneInteraction.abilityLearned(this)));
        eventListeners.add(new EventReference(PlayerRecipeLearnedEvent.class, MagicPaneInteraction.recipeLearned(this)));

        for (EventReference eventListener : eventListeners)
        {
            eventListener.subscribe();
        }

        // The same list is captured, so exactly the references subscribed above are unsubscribed
        // when the pane closes.
        onCloseExtend(() -> {
            for (EventReference eventListener : eventListeners)
            {
                eventListener.unsubscribe();
            }
        });
    }

    public void refresh()
    {
        // Remember the selected skill so its selection survives the rebuild
        SkillData opened = null;
        // The loop does not stop at the first match, so if several buttons were selected the last
        // one wins.
        for (SkillButton button : buttons)
        {
            if (button.isSelected)
            {
                opened = button.skill;
            }
        }
        // Clearing childItems also removes the old locked-skills button, so a new one is built
        // only when the count is still positive.
        lockedButton = null;
        buttons.clear();
        childItems.clear();
        // addSkillButton adds the step before placing a button, so at scale 1 the first button's y
        // is shape.y + 42 + 38 = shape.y + 80.
        int yAt = shape.y + Utils.uiScale(42);

        // Button order follows the iteration order of skillSets.values().
        ArrayList<SkillSet> unlockedSkills = service.playerSkills.skillSets.values()
                .stream()
                .filter(x -> x.skill.type == SkillTypes.Magic)
                .filter(x -> x.state == SkillState.Unlocked)
                .collect(Collectors.toCollection(ArrayList::new));

        for (SkillSet skill : unlockedSkills)
        {
            yAt = addSkillButton(skill.skill, yAt);
        }

        lockedSkillCount = service.playerSkills.skillSets.values()
                .stream()
                .filter(x -> x.skill.type == SkillTypes.Magic)
                .filter(x -> x.state == SkillState.Discovered)
                .count();
        if (lockedSkillCount > 0)
        {
            int buttonWidth = Utils.uiScale(145);
            // The button is centred horizontally: at scale 1 the spare width is 352 - 145 = 207,
            // and half of it is added to shape.x.
            int buttonX = shape.x + Utils.half(shape.width - buttonWidth);
            // yAt holds the last skill button's y, or the start offset if no skill is unlocked.
            int buttonY = yAt + Utils.uiScale(50);

            LocalizableText buttonText = LocalizableText.T("Discovered Skills: %1$s", lockedSkillCount);
            LocalizableText toolTipTitle = LocalizableText.T("Discovered Magic Skills");
            LocalizableText toolTipText = LocalizableText.T("These magic skills have been discovered, but cannot gain experience or be used until a skill point is spent to unlock them.");

            LockedSkillsToolTip toolTip = new LockedSkillsToolTip(this.service, toolTipTitle, toolTipText, SkillTypes.Magic);
            lockedButton = new LockedSkillsButton(service, screenInfo, buttonX, buttonY, buttonWidth, null, buttonText, toolTip);

            childItems.add(lockedButton);
        }

        // The previous selection is restored by SkillData identity; if that skill is no longer an
        // unlocked magic skill, no button is selected.
        for (SkillButton button : buttons)
        {
            if (button.skill == opened)
            {
                button.isSelected = true;
                button.redraw();
                break;
            }
        }
    }

    /**
     * Selects the first button whose skill key equals skillKey; an unknown key leaves every button
     * unchanged.
     */
    public void selectSkill(String skillKey)
    {
        for (SkillButton button : buttons)
        {
            if (button.skill.key.equals(skillKey))
            {
                button.select();
                return;
            }
        }
    }

    /**
     * Only clears the flags; unlike refresh, it calls no redraw.
     */
    public void deselectAllSkills()
    {
        for (SkillButton b : buttons)
        {
            b.isSelected = false;
        }
    }

    private int addSkillButton(SkillData skill, int y)
    {

        SkillButton button = new SkillButton(
                shape.x + Utils.uiScale(22),
                y += Utils.uiScale(BUTTON_STEP),
                skill,
                () -> {
                    // Every button is deselected, including the one clicked, before the details
                    // view is opened.
                    for (SkillButton b : buttons)
                    {
                        b.deselect();
                    }
                    service.guiSidePanelsService.openSkillDetails(skill);
                }, service
        );

        buttons.add(button);
        childItems.add(button);

        return y;
    }

    @Override
    public void resize()
    {
        // Only the height follows the screen; the scaled width set in the constructor is kept.
        shape.height = UxSidePane.getSidePaneHeight(screenInfo);
        this.move(0,0);
        this.redrawBackground = true;
    }

    @Override
    protected void _draw(Graphics2D g)
    {
        drawPaneBackground(g);
        drawTitle(g, GameContextService.L("Magic"), Utils.uiScale(48));

        // No children means there are neither unlocked nor discovered magic skills to show.
        if (this.childItems.isEmpty())
        {
            g.setColor(DefinedColors.PanelText);
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            g.drawString(GameContextService.L("You have not yet unlocked any magic."), this.shape.x + Utils.uiScale(40), this.shape.y + Utils.uiScale(160));
        }
    }

}
