/*
 * Full-screen level-up dialog where the player spends skill points on non-combat and magic skills
 * before continuing. The constructor builds a LevelupPaneSkillButtons list and a Continue button.
 * refresh then draws the remaining-points header into a cached image, which _draw copies over a
 * flat background. Skill rows report clicks to skillSelected, which swaps a SkillDetailsPane side
 * view, and they call refresh after each point change. continueButtonClicked, reached by the
 * button or a confirm key, commits the assigned points, restores the player and closes the pane.
 */
package dot.gui.levelup;

import static dot.GameContextService.C;
import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.data.skills.SkillState;
import dot.data.skills.SkillTypes;
import dot.events.KeyPressedEvent;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.sidepanes.skilldetails.SkillDetailsPane;
import dot.interaction.notification.NotificationType;
import dot.items.IConsumes;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class LevelupPane extends Pane implements ScreenSizeDependent {

    public LevelupPane(ScreenInfo screenInfo, GameContextService service)
    {
        super(new Rectangle(0, 0, 330, 300 + 100));

        final var playerSkills = service.playerSkills;

        this.screenInfo = screenInfo;
        this.service = service;

        escapeButtonQuits = false;
        // Dungeon rendering is switched off while the pane exists; the close hook below switches
        // it back on, so the two must stay paired.
        service.disableDungeonRender = true;

        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        final var pointPaneWidth = shape.width;
        final var skillButtonShift = Utils.uiScale(81);
        final var belowSkillsPadding = Utils.uiScale(SKILL_PADDING_BOTTOM);
        final var continueButtonHeight = Utils.uiScale(CONTINUE_HEIGHT);

        final var screenHeight = this.screenInfo.getScreenHeight();
        // Room left for the skill list under the header offset, twice the bottom padding and the
        // Continue button; at scale 1 on a 1080-pixel screen that is 1080 - 81 - 100 - 40 = 859.
        final var maxSkillButtonsHeight = screenHeight
                - skillButtonShift
                - belowSkillsPadding*2
                - continueButtonHeight;

        // Only non-combat and magic skills are offered; unlocked ones form the top group, and
        // merely discovered ones form the bottom group, whose rows start locked.
        final var skillsUnlocked = playerSkills.skillSets.values().stream()
                .filter(s -> s.skill.type == SkillTypes.NonCombat || s.skill.type == SkillTypes.Magic)
                .filter(s -> s.state == SkillState.Unlocked)
                .toList();

        final var skillsDiscovered = playerSkills.skillSets.values().stream()
                .filter(s -> s.skill.type == SkillTypes.NonCombat || s.skill.type == SkillTypes.Magic)
                .filter(s -> s.state == SkillState.Discovered)
                .toList();

        var y = shape.y + skillButtonShift;
        var x = shape.x;

        skillButtons = new LevelupPaneSkillButtons(service,
                x + Utils.uiScale(SKILL_PADDING_SIDE),
                y,
                pointPaneWidth - Utils.uiScale(SKILL_PADDING_SIDE*2),
                maxSkillButtonsHeight,
                skillsUnlocked,
                skillsDiscovered,
                this);

        addChildItem(skillButtons);

        // The list's constructor has already fitted its height through setHeight, so y now marks
        // its bottom edge; with a 300-pixel list at scale 1 the pane becomes 81 + 300 + 50 + 40 =
        // 471 tall.
        y += skillButtons.shape.height;

        // Fit the pane around the skill buttons and the Continue button below them.
        shape.height = y - shape.y
                + belowSkillsPadding
                + continueButtonHeight;

        continueButton = new ComplexButton(service,
                L("Continue"),
                this::continueButtonClicked);

        continueButton.textFont = Utils.uiScale(DefinedFonts.Text18);
        continueButton.shape.height = continueButtonHeight;
        continueButton.shape.width = Utils.uiScale(140);
        continueButton.backgroundColor = DefinedColors.UnexploredColor;
        continueButton.borderColor = DefinedColors.PanelText;
        continueButton.borderSize = Utils.uiScale(2);

        continueButton.shape.y = shape.y + shape.height - continueButton.shape.height;
        continueButton.shape.x = shape.x + (int) ((shape.width - continueButton.shape.width) / 2.0);
        addChildItem(continueButton);

        onCloseExtend(() -> {
            service.disableDungeonRender = false;
            if (sideElement != null)
                sideElement.close();
        });

        setUpEventHandlers(
                KeyPressedEvent.class, (IConsumes<KeyPressedEvent>) (this::keyPressed)
        );

        // refresh resizes the list and the pane, then renders the header image; until it has run,
        // _draw paints only the background.
        refresh();
    }

    /**
     * Any of the three confirm bindings takes the same path as clicking Continue, including its
     * check for unspent points.
     */
    private void keyPressed(KeyPressedEvent event)
    {
        final var keyBindings = service.keyBindings;
        final boolean isConfirm = keyBindings.isMatch(event,
                "uiPrimary",
                "uiConfirm",
                "uiConfirmAlt");

        if (isConfirm)
        {
            continueButtonClicked();
        }
    }

    protected ScreenInfo screenInfo;

    protected SkillDetailsPane sideElement;
    /**
     * Called by a skill row's command. Picking the skill already shown returns without changes.
     * Picking another closes, hides and unregisters the old details pane before a new one is
     * created and registered, so only the latest one stays in the child list.
     */
    public void skillSelected(SkillData skill)
    {
        if (sideElement != null) {
            var shouldClose = false;
            if (sideElement.skill == skill) {
                shouldClose = true;
                return;
            }

            sideElement.close();
            sideElement.setVisible(false);
            childItems.remove(sideElement);
            GuiManager.Instance.removeFocusItem(sideElement);

            if (shouldClose)
                return;
        }

        service.soundService.playSound("ui_tight_03");

        var skillDetailsPane = new SkillDetailsPane(
                service.gameStateManager,
                service);

        skillDetailsPane.insideDreamMode = true;

        skillDetailsPane.setSkill(skill);
        skillDetailsPane.resize();

        childItems.add(skillDetailsPane);
        GuiManager.Instance.addFocusItem(skillDetailsPane);

        sideElement = skillDetailsPane;
    }

    private final GameContextService service;
    private BufferedImage image = null;

    /**
     * Rebuilds the header image from scratch after resizing, so the point count and the pane size
     * are current; the row buttons call this after each point change.
     */
    public void refresh()
    {
        resize();
        final var newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        final var g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        drawPointPane(g, 0, 0, shape.width);

        image = newImage;
    }

    private LevelupPaneSkillButtons skillButtons;

    public static final int PADDING_TOP = 36;

    /**
     * Draws the centered assign line PADDING_TOP scaled pixels below startY, filled in with the
     * player's current unspent point count.
     */
    private void drawPointPane(Graphics2D g, int startX, int startY, int width)
    {
        final var playerSkills = service.playerSkills;
        int skillPoints = playerSkills.skillPoints;

        final var y = startY + Utils.uiScale(PADDING_TOP);

        final var text =
                C("[color:white,font:Text26;A]Assign [color:green]%1$s[format:A] skill points\n",
                GameContextService.LocalizationDescription.__description__("%1$s is the number of skill points, e.g. \"2\"."),
                skillPoints);

        GraphicsUtility.drawCenteredStringScaled(g,
                text,
                startX,
                y,
                width);
    }

    public static final int ASSIGN_STEP= 45;

    public static final int SKILL_PADDING_SIDE = 16;
    public static final int SKILL_PADDING_BOTTOM = 50;
    public static final int CONTINUE_HEIGHT = 40;

    /**
     * Re-fits the list to the current screen height and carries the change in list height over to
     * the pane and the Continue button. If the list shrinks from 400 to 300, the pane loses 100
     * pixels and the button moves up 100. The pane is then recentered, and every
     * screen-size-dependent child is resized.
     */
    @Override
    public void resize() {
        final var skillButtonShift = Utils.uiScale(81);
        final var belowSkillsPadding = Utils.uiScale(SKILL_PADDING_BOTTOM);
        final var continueButtonHeight = Utils.uiScale(CONTINUE_HEIGHT);

        final var screenHeight = this.screenInfo.getScreenHeight();
        final var maxSkillButtonsHeight = screenHeight
                - skillButtonShift
                - belowSkillsPadding*2
                - continueButtonHeight;

        // prevHeight must be read before setHeight overwrites the height, because the difference
        // drives the pane adjustment.
        var prevHeight = skillButtons.shape.height;
        // setHeight reads shape.height as its cap, so the maximum is written in first.
        skillButtons.shape.height = maxSkillButtonsHeight;
        skillButtons.setHeight();
        skillButtons.realignButtons();

        var heightChange = skillButtons.shape.height - prevHeight;
        shape.height += heightChange;
        continueButton.shape.y += heightChange;

        center(service);

        for (UxElement childItem : childItems) {
            if (childItem instanceof ScreenSizeDependent element) {
                element.resize();
            }
        }
    }

    @Override
    protected void _draw(Graphics2D g)
    {
        g.setColor(DefinedColors.UnexploredColor);
        // Covers the whole screen with the background before drawing the cached header image at
        // the pane's position.
        g.fillRect(0, 0, screenInfo.getScreenWidth(), screenInfo.getScreenHeight());

        if (image != null) {
            g.drawImage(image,
                    shape.x,
                    shape.y,
                    null);
        }
    }

    private void continueButtonClicked()
    {
        final var modifyHealthService = service.modifyHealthService;
        final var notificationService = service.notificationService;
        final var playerExperienceService = service.playerExperienceService;
        final var playerSkills = service.playerSkills;
        final var soundService = service.soundService;
        final var statusEffectsService = service.statusEffectsService;

        // If no skill can take more levels, leftover points do not block continuing.
        final var hasSkills = playerSkills.hasSkillsToLevelUp();

        if (playerSkills.skillPoints > 0 && hasSkills) // there are skill points left and skills to spend them on.
        {
            notificationService.notifyInvalidAction(L("All skill points must be spent."));
            return;
        }

        final var skillButtons = this.skillButtons;

        // Apply the assigned points without playing level-up sounds.
        playerExperienceService.muteSound = true;

        // Each row's points are applied in turn. For a row that started locked, the first point
        // pays for unlockSkill, and the rest go to addInvestment and per-point levelUpSkill calls,
        // so a locked row with 3 assigned points unlocks and then invests 2. Rows with nothing
        // assigned are skipped.
        for (var sb : this.skillButtons.skillButtons) {
            if (sb.assignedPoints <= 0)
                continue;

            if (sb.startedLocked) {
                playerExperienceService.unlockSkill(sb.skill);
                --sb.assignedPoints;
            }

            var points = sb.assignedPoints;
            if (sb.assignedPoints > 0)
                playerExperienceService.addInvestment(sb.skill, points);
            for (int x = Utils.uiScale(0); x < sb.assignedPoints; ++x) {
                playerExperienceService.levelUpSkill(sb.skill);
            }
        }

        playerExperienceService.muteSound = false;
        soundService.playSound("special_click_13");

        // Leaving the dialog also clears fatigue and travel weariness, clears tracked wisdom and
        // restores 50 health and 50 energy; the rested message appears only when weariness was
        // above zero.
        statusEffectsService.removeByKey(service.player, "fatigued");
        if (service.playerWeariness > 0.0) {
            service.playerWeariness = 0;
            notificationService.addMessage(L("You feel rested. Your travel weariness gone."),
                    NotificationType.Special);
        }

        playerExperienceService.clearTrackedWisdom();

        modifyHealthService.heal(service.player, 50);
        modifyHealthService.addEnergy(service.player, 50);

        // Closing runs the hook set in the constructor, which re-enables dungeon rendering and
        // closes any details pane.
        close();
    }

    private ComplexButton continueButton;
}
