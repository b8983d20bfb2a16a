/*
 * Side pane listing the player's unlocked non-combat skills as stacked buttons. Below them, a
 * centred button counts discovered but locked non-combat skills and lists them in a tooltip. The
 * whole list is rebuilt by refresh, which the constructor calls and six game events trigger
 * through subscriptions held until the pane closes. Refresh keeps the selected skill across
 * rebuilds, and a button press deselects all buttons and opens that skill's detail panel.
 */
package dot.gui.sidepanes.skills;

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

import dalrovel.Utils;
import dalrovel.eventbus.EventReference;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class SkillsPane extends UxSidePane implements ScreenSizeDependent {

    protected ScreenInfo screenInfo;
    protected GameContextService service;
    /**
     * Rebuilt from scratch on each refresh; holds only the unlocked skill buttons, in creation
     * order.
     */
    public ArrayList<SkillButton> buttons;
    private long lockedSkillCount;
    private LockedSkillsButton lockedButton;
    /**
     * Unscaled vertical distance between consecutive skill buttons.
     */
    public static final int BUTTON_STEP = 38;

    public SkillsPane(ScreenInfo info, GameContextService service) {
        super(new Rectangle(0, 0, 352, 400));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.screenInfo = info;
        this.service = service;
        this.buttons = new ArrayList<>();
        this.refresh();
        this.resize();
        this.addEventHandlers();
    }

    private void addEventHandlers() {
        ArrayList<EventReference> eventListeners = new ArrayList<>();
        eventListeners.add(new EventReference(
                SkillUnlockedEvent.class,
                SkillsPaneInteraction.skillUnlocked(this)));
        eventListeners.add(new EventReference(
                SkillDiscoveredEvent.class,
                SkillsPaneInteraction.skillDiscovered(this)));
        eventListeners.add(new EventReference(
                SkillExperienceGainedEvent.class,
                SkillsPaneInteraction.experiencedGain(this)));
        eventListeners.add(new EventReference(
                SkillPointsUpdatedEvent.class,
                SkillsPaneInteraction.skillPointsUpdated(this)));
        eventListeners.add(new EventReference(
                PlayerAbilityLearnedEvent.class,
                SkillsPaneInteraction.abilityLearned(this)
        ));
        eventListeners.add(new EventReference(
                PlayerRecipeLearnedEvent.class,
                SkillsPaneInteraction.recipeLearned(this)
        ));
        // Subscribed at construction; the close hook captures this same list, so exactly these
        // references are unsubscribed.
        for (EventReference eventListener : eventListeners) {
            eventListener.subscribe();
        }
        this.onCloseExtend(() -> {
            for (EventReference listener : eventListeners) {
                listener.unsubscribe();
            }
        });
    }

    public void refresh() {
        SkillData opened = null;
        for (SkillButton button : this.buttons) {
            // If several buttons are selected, the last one wins.
            if (button.isSelected) {
                opened = button.skill;
            }
        }

        this.lockedButton = null;
        // Clearing childItems also drops the previous locked-skills button and its tooltip.
        this.buttons.clear();
        this.childItems.clear();
        // addSkillButton adds the step before placing, so at scale 1 the first button sits 42 + 38
        // = 80 below the pane's top.
        int yAt = shape.y + Utils.uiScale(42);
        ArrayList<SkillSet> unlockedSkills = this.service.playerSkills.skillSets.values().stream()
                .filter(x -> x.skill.type == SkillTypes.NonCombat)
                .filter(x -> x.state == SkillState.Unlocked)
                .collect(Collectors.toCollection(ArrayList::new));

        for (SkillSet skill : unlockedSkills) {
            yAt = this.addSkillButton(skill.skill, yAt);
        }

        this.lockedSkillCount = this.service.playerSkills.skillSets.values().stream()
                .filter(x -> x.skill.type == SkillTypes.NonCombat)
                .filter(x -> x.state == SkillState.Discovered)
                .count();
        // TODO this only counts non-combat skills!
        if (this.lockedSkillCount > 0) {
            int buttonWidth = Utils.uiScale(145);
            // Example at scale 1: a 352-wide pane places the 145-wide button about (352 - 145) /
            // 2, roughly 103, from the left.
            int buttonX = this.shape.x + Utils.half(shape.width - buttonWidth);
            // Placed 50 scaled pixels below the last button's y, or below the heading when no
            // skill is unlocked.
            int buttonY = yAt + Utils.uiScale(50);
            LocalizableText buttonText = LocalizableText.T("Discovered Skills: %1$s", this.lockedSkillCount);
            LocalizableText toolTipTitle = LocalizableText.T("Discovered Skills");
            LocalizableText toolTipText = LocalizableText.T("These skills have been discovered, but cannot gain experience or be used until a skill point is spent to unlock them.");
            LockedSkillsToolTip toolTip = new LockedSkillsToolTip(service, toolTipTitle, toolTipText, SkillTypes.NonCombat);
            lockedButton = new LockedSkillsButton(this.service, this.screenInfo, buttonX, buttonY, buttonWidth, null, buttonText, toolTip);
            this.childItems.add(lockedButton);
        }

        for (SkillButton button : this.buttons) {
            // Compared by reference, so the selection is restored only if the same SkillData
            // instance is still listed. The flag is set directly rather than through select, so
            // the command does not reopen the details panel.
            if (button.skill == opened) {
                button.isSelected = true;
                button.redraw();
                break;
            }
        }
    }

    /**
     * Runs select on the first button whose key matches, which toggles it; an unknown key does
     * nothing.
     */
    public void selectSkill(String skillKey) {
        for (SkillButton button : this.buttons) {
            if (button.skill.key.equals(skillKey)) {
                button.select();
                return;
            }
        }
    }

    public void deselectAllSkills() {
        for (SkillButton b : buttons) {
            // Only the flags change; the cached images keep their look until each button redraws.
            b.isSelected = false;
        }
    }

    private int addSkillButton(SkillData skill, int y) {
        // The compound assignment in the y argument advances y, and that advanced value is
        // returned for the next button.
        SkillButton button = new SkillButton(
                shape.x + Utils.uiScale(22),
                y += Utils.uiScale(BUTTON_STEP),
                skill,
                () -> {
                    // Clears every selection before the details open; SkillButton.select sets its
                    // own flag afterwards.
                    for (SkillButton b : this.buttons) {
                        b.deselect();
                    }
                    this.service.guiSidePanelsService.openSkillDetails(skill);
                },
                service
        );
        this.buttons.add(button);
        this.childItems.add(button);
        return y;
    }

    @Override
    public void resize() {
        shape.height = getSidePaneHeight(screenInfo);
        this.move(0, 0);
        // Marks the background for repainting at the new height.
        this.redrawBackground = true;
    }

    @Override
    protected void _draw(Graphics2D g) {
        drawPaneBackground(g);
        this.drawTitle(g, GameContextService.L("Skills"), Utils.uiScale(48));

        // Empty only when no skill is unlocked and none is discovered, since either case adds
        // children.
        if (this.childItems.isEmpty()) {
            g.setColor(DefinedColors.PanelText);
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            g.drawString(
                    GameContextService.L("You have not yet unlocked any skills."),
                    shape.x + Utils.uiScale(40),
                    shape.y + Utils.uiScale(160)
            );
        }
    }
}
