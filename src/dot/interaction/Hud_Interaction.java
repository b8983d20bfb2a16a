/*
 * Translates raw key presses into HUD and game actions, and changes the developer UI scale. The
 * consumer returned by keyPressedEvent forwards each KeyPressedEvent to keyPressed. keyPressed
 * checks the key against developer Alt shortcuts first, then the UI scale keys, then quick load,
 * and then the configurable bindings, stopping at the first match. Every action is reached through
 * the shared GameContextService: save, side panel, GUI creation, hotbar and notification services,
 * the player and the event bus.
 */
package dot.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.controls.KeyBindings;
import dot.data.CraftingStationType;
import dot.data.DefinedStatModifiers;
import dot.data.debug.GameSettings;
import dot.events.KeyPressedEvent;
import dot.events.PlayerInputFavoriteItemEvent;
import dot.events.PlayerInputWeaponSwapEvent;
import dot.gui.GuiCreationService;
import dot.gui.hud.Hud;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.IConsumes;
import dot.options.OptionsService;

import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.input.KeyHandler;
import dalrovel.input.KeyboardInputService;

import java.awt.event.KeyEvent;

public class Hud_Interaction {

    private final GameContextService service;
    private Hud hud;

    public Hud_Interaction(GameContextService service, Hud hud) {
        this.service = service;
        this.hud = hud;
    }

    /**
     * Lets the HUD subscribe to key events as an IConsumes callback, so event delivery stays
     * outside this class.
     */
    public IConsumes<KeyPressedEvent> keyPressedEvent() {
        // Inside the anonymous class, this means the consumer, so the outer instance is captured
        // under its own name to reach keyPressed.
        Hud_Interaction parent = this;
        return new IConsumes<KeyPressedEvent>() {
            @Override
            public void consumeEvent(KeyPressedEvent event) {
                parent.keyPressed(event.keyEvent);
            }
        };
    }

    /**
     * Each key press triggers at most one action, because every matching branch returns at once.
     * When two bindings share a key code, the earlier branch wins.
     */
    protected void keyPressed(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        KeyBindings keyBindings = service.keyBindings;
        KeyboardInputService keyboardInputService = service.keyboardInputService;
        GuiCreationService guiCreationService = service.guiCreationService;
        MapEditorService mapEditorService = service.mapEditorService;

        // Alt+W, F, E and X are editor shortcuts that only exist in developer mode. With Alt held
        // and any other key, control falls through to the ordinary bindings.
        if (GameSettings.developerMode) {
            boolean modifierKeyPressed = keyboardInputService.isPressed(KeyEvent.VK_ALT);
            if (modifierKeyPressed) {
                if (keyCode == KeyEvent.VK_W) {
                    guiCreationService.showWallPicker();
                    return;
                }
                if (keyCode == KeyEvent.VK_F) {
                    mapEditorService.FloorPickerTriggered();
                    return;
                }
                if (keyCode == KeyEvent.VK_E) {
                    guiCreationService.showFeaturePicker();
                    return;
                }

                if (keyCode == KeyEvent.VK_X) {
                    mapEditorService.deleteFeature();
                    return;
                }
            }
        }

        // A zero result means the key is not a scale switch, so zero doubles as the no-op signal
        // here.
        int uiScaleSwitchDirection = Hud_Interaction.isDeveloperUIScaleSwitch(service, keyCode);
        if (uiScaleSwitchDirection != 0) {
            developerUIScaleSwitch(uiScaleSwitchDirection);
            return;
        }

        // Quick load is checked before the focus mode gate, so it still works while a GUI has
        // focus. The bindings after the gate do not.
        if (keyBindings.isMatch("quickLoad", keyCode)) {
            service.saveGameService.quickLoad();
            return;
        }

        // the bindings below are ignored while the GUI is in focus mode
        if (GuiManager.Instance.isFocusMode) {
            return;
        }

        // From here on, bindings are compared by exact key code equality, unlike the isMatch call
        // used for quick load.
        if (keyCode == keyBindings.getCode("quickSave")) {
            service.saveGameService.quickSave();
            return;
        }


        if (keyCode == keyBindings.getCode("escapeDungeon")) {
            service.immediateEffectService.execute("escapedungeon", service.player);
            return;
        }

        if (keyCode == keyBindings.getCode("inventoryPane")) {
            service.guiSidePanelsService.openCloseInventory(false);
            return;
        }

        if (keyCode == keyBindings.getCode("favoriteItem")) {
            EventBus.fire(new PlayerInputFavoriteItemEvent());
            return;
        }

        if (keyCode == keyBindings.getCode("swapWeapons")) {
            EventBus.fire(new PlayerInputWeaponSwapEvent());
            return;
        }

        if (keyCode == keyBindings.getCode("weaponMasteryPane")) {
            service.guiSidePanelsService.openCloseWeaponMastery(false);
            return;
        }

        if (keyCode == keyBindings.getCode("skillsPane")) {
            service.guiSidePanelsService.openCloseSkills(false);
            return;
        }

        if (keyCode == keyBindings.getCode("characterPane")) {
            service.guiSidePanelsService.openCloseCharacter(false);
            return;
        }

        if (keyCode == keyBindings.getCode("questPane")) {
            service.guiCreationService.showQuests();
            return;
        }

        if (keyCode == keyBindings.getCode("reputationPane")) {
            service.guiCreationService.showReputation();
            return;
        }

        if (keyCode == keyBindings.getCode("magicPane")) {
            service.guiSidePanelsService.openCloseMagic(false);
            return;
        }

        if (keyCode == keyBindings.getCode("statsPane")) {
            service.guiSidePanelsService.openCloseStats(false);
            return;
        }

        if (keyCode == keyBindings.getCode("repairPane")) {
            // Repair, salvage and recipes all open for the station chosen by getStationType, not
            // for whatever station is nearby.
            service.guiCreationService.showRepair(getStationType());
            return;
        }

        if (keyCode == keyBindings.getCode("salvagePane")) {
            service.guiCreationService.showSalvage(getStationType());
            return;
        }

        if (keyCode == keyBindings.getCode("recipesPane")) {
            service.guiCreationService.showCookingStation(getStationType(), true);
            return;
        }

        if (keyCode == keyBindings.getCode("showAbilityPicker")) {
            service.guiCreationService.showAbilityPicker();
            return;
        }

        if (keyCode == keyBindings.getCode("hotBarUp")) {
            service.hotbarService.abilityBarUp();
            return;
        }

        if (keyCode == keyBindings.getCode("hotBarDown")) {
            service.hotbarService.abilityBarDown();
            return;
        }

    }

    /**
     * Picks the crafting station the player can act as: Workbench when the player's total
     * WorkbenchNotRequired stat is positive, otherwise None. A total of exactly zero gives None.
     */
    private CraftingStationType getStationType() {
        CraftingStationType activeStation = CraftingStationType.None;
        double stat = service.player.statsComponent.getTotal(DefinedStatModifiers.WorkbenchNotRequired);
        if (stat > 0) {
            activeStation = CraftingStationType.Workbench;
        }
        return activeStation;
    }

    /// returns: -1: "-"
    ///           0: not a valid input
    ///           1: "="
    public static int isDeveloperUIScaleSwitch(GameContextService service, int keyCode) {

        KeyHandler keyHandler = service.keyHandler;
        if (!GameSettings.developerMode) return 0;

        // Alt must be held, so a plain minus or equals key press is never treated as a scale
        // switch.
        boolean modifierKeyPressed = keyHandler.isPressed(KeyEvent.VK_ALT);
        if (!modifierKeyPressed) return 0;

        int direction;
        switch (keyCode) {
            case KeyEvent.VK_MINUS:
                direction = -1;
                break;
            case KeyEvent.VK_EQUALS:
                direction = 1;
                break;
            default:
                direction = 0;
        }

        return direction;
    }

    /**
     * Moves the UI scale one UIScale step from the current GameSettings.uiScale, downward for a
     * negative direction and upward for a positive one.
     */
    private void developerUIScaleSwitch(int direction) {
        NotificationService notificationService = service.notificationService;
        if (direction == 0) {
            Logger.warning("No direction to switch UI scale to.");
            return;
        }

        double currentUIScale = GameSettings.uiScale;
        OptionsService.UIScale uiScaleBefore = null;
        OptionsService.UIScale uiScaleAfter = null;

        // Walks the enum in declaration order. uiScaleAfter is the first value larger than the
        // current scale, and uiScaleBefore is the last smaller value seen before that point. With
        // values 0.75, 1.0 and 1.25 and a current scale of 1.0, before is 0.75 and after is 1.25.
        for (OptionsService.UIScale uiScaleValue : OptionsService.UIScale.values()) {
            if (uiScaleValue.scale < currentUIScale) {
                uiScaleBefore = uiScaleValue;
            }
            if (uiScaleValue.scale > currentUIScale) {
                uiScaleAfter = uiScaleValue;
                break;
            }
        }

        OptionsService.UIScale uiScaleToApply = null;
        // A value equal to the current scale is never chosen, so a switch always changes the scale
        // when a neighbour exists.
        if (direction < 0 && uiScaleBefore != null) {
            uiScaleToApply = uiScaleBefore;
        }
        if (direction > 0 && uiScaleAfter != null) {
            uiScaleToApply = uiScaleAfter;
        }

        // At either end of the range there is no neighbour in the requested direction, so the
        // method returns without applying anything or notifying.
        if (uiScaleToApply == null) {
            return;
        }

        uiScaleToApply.apply();

        // The same text goes to the transient notification and, with a trailing period, to the
        // message log.
        String message = "Set UI scale to " + uiScaleToApply.description;
        notificationService.notify(message);
        notificationService.addMessage(message + ".", NotificationType.Standard);
    }
}
