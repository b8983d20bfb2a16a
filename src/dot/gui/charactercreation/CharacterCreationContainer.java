/*
 * Runs a full-screen, step-by-step character creation wizard. One CharacterCreationContext is
 * created in the constructor and shared by every step, while the pane for the current step is
 * rebuilt each time the step changes. Next and Previous events from the bus change the step
 * counter inside a callback given to gameStateManager.onNext, and loadStep then swaps in the
 * matching pane. Stepping below 1 returns to the main menu, and stepping past the confirm pane
 * restores dungeon rendering and removes the container from the GuiManager. Drawing paints black,
 * then the scaled background, then the step title above the active pane.
 */
package dot.gui.charactercreation;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.charactercreation.confirm.ConfirmPane;
import dot.gui.charactercreation.events.CharacterCreationWizardNextClicked;
import dot.gui.charactercreation.events.CharacterCreationWizardPrevClicked;
import dot.gui.charactercreation.selectbackground.SelectBackgroundContainer;
import dot.gui.charactercreation.selectitems.SelectItemsPane;
import dot.gui.charactercreation.selectskills.SelectSkillsPane;
import dot.gui.charactercreation.selecttraits.SelectPerkPane;
import dot.items.IConsumes;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxAbstractElement;
import dalrovel.gui.UxElement;
import dalrovel.gui.UxScalingElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CharacterCreationContainer extends UxAbstractElement implements ScreenSizeDependent, UxScalingElement {

    private final GameContextService service;
    private final CharacterCreationContext context;

    private BufferedImage backgroundImage;
    private int backgroundX;
    private int backgroundY;

    private Pane activePane;
    private String titleText;
    private int step;

    public CharacterCreationContainer(GameContextService service

    ) {
        this.service = service;
        // Dungeon rendering stays off until loadStep runs its finishing code.
        this.service.disableDungeonRender = true;
        this.context = new CharacterCreationContext();

        // Step 1 is background selection, and the switch in loadStep maps each step to its pane.
        this.step = 1;
        this.loadStep();
        this.addEventHandlers();

        // _draw checks backgroundImage for null, so drawing works even before this has run.
        this.calculateBackground();
    }

    @Override
    public void resetScale() {
        // The background is recomputed and the children are resized, then loadStep rebuilds the
        // current pane at the new UI scale. Choices survive in the context, but any state held
        // only by the old pane is lost.
        this.calculateBackground();

        this.resize();

        this.loadStep();
    }

    private void addEventHandlers() {
        // Inside the anonymous classes below, this refers to the consumer, so the outer container
        // is held here.
        CharacterCreationContainer parent = this;
        IConsumes<CharacterCreationWizardNextClicked> goNext = new IConsumes<CharacterCreationWizardNextClicked>() {
            @Override
            public void consumeEvent(CharacterCreationWizardNextClicked event) {
                // The step change and pane rebuild run in the callback passed to onNext, not
                // directly during event dispatch. When the callback runs is up to
                // gameStateManager.
                CharacterCreationContainer.this.service.gameStateManager.onNext(() -> {
                    parent.step++;
                    parent.loadStep();
                });
            }
        };

        IConsumes<CharacterCreationWizardPrevClicked> goPrev = new IConsumes<CharacterCreationWizardPrevClicked>() {
            @Override
            public void consumeEvent(CharacterCreationWizardPrevClicked event) {
                CharacterCreationContainer.this.service.gameStateManager.onNext(() -> {
                    parent.step--;
                    parent.loadStep();
                });
            }
        };

        EventBus.subscribe(CharacterCreationWizardNextClicked.class, goNext);
        EventBus.subscribe(CharacterCreationWizardPrevClicked.class, goPrev);

        // Unsubscribing on close stops a closed wizard from reacting to later Next or Previous
        // events.
        this.onClose(() -> {
            EventBus.unsubscribe(CharacterCreationWizardNextClicked.class, goNext);
            EventBus.unsubscribe(CharacterCreationWizardPrevClicked.class, goPrev);
        });
    }

    private void loadStep() {
        // Clearing the children first drops the previous pane and any wizard buttons it added to
        // this container.
        this.childItems.clear();
        
        // There is no return here, so step 0 goes on through the switch, finds no case and also
        // runs the finishing code after it.
        if (this.step < 1) {
            this.close();
            this.service.gameStateService.enterMainMenu();
        }

        // This closes and removes the previous pane, so the setStep methods called below find
        // activePane null.
        this.clearActiveStep();

        // Step 5 shows the confirm pane through setStep6. Step 6 or higher matches no case and
        // falls through to the finishing code.
        switch (step) {
            case 1:
                this.setStep1();
                return;
            case 2:
                this.setStep2();
                return;
            case 3:
                this.setStep3();
                return;
            case 4:
                this.setStep4();
                return;
            case 5:
                this.setStep6();
                return;
        }

        
        // Reached when Next is pressed on the confirm step. Rendering is restored, then the
        // container closes and leaves the GuiManager.
        this.service.disableDungeonRender = false;
        this.close();
        GuiManager.Instance.clearFocus(this);
        GuiManager.Instance.removeItem(this);
    }

    private void setStep4() {
        SelectItemsPane skillsPane = new SelectItemsPane(this.service, this.context);
        this.childItems.add(skillsPane);
        this.titleText = GameContextService.L("Roll Your Gear and Appearance...");
        if (this.activePane != null) {
            this.activePane.close();
        }
        this.activePane = skillsPane;
    }

    private void setStep6() {
        ConfirmPane confirmPane = new ConfirmPane(this.service, this.context);
        this.childItems.add(confirmPane);
        // The title is empty rather than null, so _draw still runs its title branch but shows
        // nothing.
        this.titleText = "";
        if (this.activePane != null) {
            this.activePane.close();
        }
        this.activePane = confirmPane;
    }

    private void setStep3() {
        // Collects the distinct perk types listed by the selected loadout, so two entries of the
        // same type count once.
        List<String> validTypes = this.context.selectedLoadout.selectPerks
                .stream().map(x -> x.type)
                .distinct()
                .collect(Collectors.toList());

        // Only abilities that have perkInfo and a type in that list are offered. selectedLoadout
        // must already have been set by step 1.
        ArrayList<AbilityData> perks = AbilityBank.instance.abilities.values().stream()
                .filter(x -> x.perkInfo != null)
                .filter(x -> validTypes.contains(x.perkInfo.type))
                .collect(Collectors.toCollection(ArrayList::new));

        SelectPerkPane perksPaine = new SelectPerkPane(this.service, this.context, perks);
        this.childItems.add(perksPaine);
        this.titleText = GameContextService.L("Determine Your Traits...");
        if (this.activePane != null) {
            this.activePane.close();
        }
        this.activePane = perksPaine;
    }

    /**
     * Does nothing when no pane is active. Otherwise it closes the pane, detaches it and clears
     * the reference.
     */
    private void clearActiveStep() {
        if (this.activePane == null) {
            return;
        }
        this.activePane.close();
        this.childItems.remove(this.activePane);
        this.activePane = null;
    }

    private void setStep2() {
        SelectSkillsPane skillsPane = new SelectSkillsPane(this.service, this.context);
        this.childItems.add(skillsPane);
        this.titleText = GameContextService.L("Pick Your Skills...");
        if (this.activePane != null) {
            this.activePane.close();
        }
        this.activePane = skillsPane;
    }

    private void setStep1() {
        SelectBackgroundContainer container = new SelectBackgroundContainer(this.service, this.context);
        this.childItems.add(container);
        this.titleText = GameContextService.L("Choose Your Background...");
        if (this.activePane != null) {
            this.activePane.close();
        }
        this.activePane = container;
    }

    @Override
    protected void _draw(Graphics2D g) {
        int width = this.service.gameStateManager.getScreenWidth();
        int height = this.service.gameStateManager.getScreenHeight();

        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);

        if (this.backgroundImage != null) {
            g.drawImage(this.backgroundImage, this.backgroundX, this.backgroundY, null);
        }

        String titleText = this.titleText;
        // The title is drawn only once a pane exists, 35 scaled pixels above the pane's top edge.
        if (titleText != null && this.activePane != null) {
            g.setColor(Color.white);
            GraphicsUtility.drawCenteredString(g, titleText, 0, this.activePane.shape.y - Utils.uiScale(35), width, Utils.uiScale(DefinedFonts.Text26));
        }
    }

    private void calculateBackground() {
        int width = this.service.gameStateManager.getScreenWidth();
        int height = this.service.gameStateManager.getScreenHeight();

        // The border is 5% of the larger screen side, capped at uiScale(100).
        double borderSize = Math.min(Math.max(width, height) * 0.05, Utils.uiScale(100));

        BufferedImage originalBackground = ImageBank.instance.getImage("background_temple_fade");

        int originalBackgroundWidth = originalBackground.getWidth();
        int originalBackgroundHeight = originalBackground.getHeight();

        double scale = 1;
        // On a portrait screen the image is fitted to the width minus the border, otherwise to the
        // height minus the border. Example, taking uiScale(100) as 100 with a 1920x1080 screen:
        // the border is min(96, 100) = 96, and scale is (1080-96)/image height.
        if (height > width) {
            scale = (width - borderSize) / originalBackgroundWidth;
        } else {
            scale = (height - borderSize) / originalBackgroundHeight;
        }

        int newWidth = (int) (scale * originalBackgroundWidth);
        int newHeight = (int) (scale * originalBackgroundHeight);

        BufferedImage resize = GraphicsUtility.scaleImageAlias(originalBackground, newWidth, newHeight);
        backgroundImage = resize;
        int backgroundWidth = this.backgroundImage.getWidth();
        int backgroundHeight = this.backgroundImage.getHeight();

        // The image is centred, and one larger than the screen gets a negative offset and is
        // cropped evenly. Example: a 1230x984 result on 1920x1080 gives backgroundX = 345 and
        // backgroundY = 48.
        this.backgroundX = -(int) Math.round(((double) backgroundWidth - width) / 2);
        this.backgroundY = -(int) Math.round(((double) backgroundHeight - height) / 2);
    }

    @Override
    public void resize() {
        // Only children that implement ScreenSizeDependent are repositioned. Unlike resetScale,
        // the current pane is not rebuilt.
        this.calculateBackground();
        for (UxElement childItem : this.childItems) {
            if (childItem instanceof ScreenSizeDependent) {
                ((ScreenSizeDependent) childItem).resize();
            }
        }
    }

}
