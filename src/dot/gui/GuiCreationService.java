/*
 * Builds, shows and tears down the game's panes, pop-ups, menus, tooltips and map-editor pickers,
 * keeping GUI-manager items, keyboard observers and event-bus listeners in step with each pane's
 * lifetime. Most show methods construct a pane, subscribe listeners that forward key presses or
 * game events to it, and hand a cleanup command to the private five-argument showPane. That
 * showPane adds the pane and a click-outside catcher, optionally pushes focus, and registers a
 * close hook that undoes each step and runs the cleanup. The openPanes list records panes shown
 * that way; escape handling, info-box toggling and isPaneOpen read it. A few screens (loadout,
 * game over, faction battle HUD) are added to the GUI manager directly and stay out of openPanes.
 */
package dot.gui;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Main;
import dot.chaining.Chain;
import dot.controls.KeyBindings;
import dot.controls.KeyboardNavigationGroup;
import dot.data.BookText;
import dot.data.CraftingStationType;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityData;
import dot.data.dates.WorldTime;
import dot.data.debug.GameSettings;
import dot.data.dialog.DialogConversation;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.events.EnchantmentCraftedEvent;
import dot.data.enchantments.events.EnchantmentLearnedEvent;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.monsters.BodyData;
import dot.data.overworldevent.battle.BattleSummary;
import dot.data.recipes.Recipe;
import dot.data.shops.ShopInventory;
import dot.data.skills.SkillData;
import dot.data.spritebodyparts.SpriteBodypartData;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.spritebodyparts.SpriteBodypartType;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.engine.component.RefreshHarvestComponent;
import dot.engine.component.SpriteBodyComponent;
import dot.events.KeyPressedEvent;
import dot.events.RecipeLearnedEvent;
import dot.factions.FactionInfluenceService;
import dot.factions.FactionTile;
import dot.gui.abilitypicker.AbilityPicker;
import dot.gui.actionsMenu.ActionsMenu;
import dot.gui.actionsMenu.QuestMenu;
import dot.gui.ahnaisshop.AhnaisShopPane;
import dot.gui.book.BookPane;
import dot.gui.cardselection.CardSelectionData;
import dot.gui.cardselection.CardSelectionPane;
import dot.gui.cardselection.events.PlayerSelectionPaneCardSelectedEvent;
import dot.gui.cardselection.interaction.CardSelection;
import dot.gui.charactercreation.CharacterCreationContainer;
import dot.gui.charactercreation.selectitems.SpriteBodyPartGridItem;
import dot.gui.charactercreation.selectskills.ISkillSelected;
import dot.gui.charactercreation.selectskills.SkillChooserPane;
import dot.gui.contextmenu.ContextMenuContainer;
import dot.gui.contextmenu.ContextMenuOption;
import dot.gui.crafting.reading.ReadingPane;
import dot.gui.crafting.recipes.RecipePane;
import dot.gui.crafting.repair.RepairPane;
import dot.gui.crafting.salvage.SalvagePane;
import dot.gui.crafting.workbench.WorkbenchPane;
import dot.gui.craftingmenu.CraftingMenu;
import dot.gui.credits.CreditsPane;
import dot.gui.curseshop.CurseShopPane;
import dot.gui.curseshop.events.CurseShopLeftClickItemEvent;
import dot.gui.curseshop.interaction.CurseShopLeftClickItem;
import dot.gui.debug.ConsoleCommandsPane;
import dot.gui.debug.ConsoleWindow;
import dot.gui.debug.EntityStatsPane;
import dot.gui.debug.ShowFloorCache;
import dot.gui.debug.TileStatsPane;
import dot.gui.debug.ZoneOverviewPane;
import dot.gui.dialog.DialogContainer;
import dot.gui.dialog.DialogResponseBox;
import dot.gui.dream.DreamPane;
import dot.gui.dream.WearinessOnlyDreamPane;
import dot.gui.enchanting.EnchantingPane;
import dot.gui.enchantselect.EnchantSelectPane;
import dot.gui.factionbattlehud.FactionBattleHud;
import dot.gui.featureinfobox.FeatureInfoBox;
import dot.gui.gamemenu.GameMenuPane;
import dot.gui.griditemselection.GridItemSelectedCallback;
import dot.gui.griditemselection.GridItemSelection;
import dot.gui.griditemselection.GridSelectionItem;
import dot.gui.jobboard.JobBoardPane;
import dot.gui.levelup.LevelupPane;
import dot.gui.loadgame.LoadGamePane;
import dot.gui.loot.LootPane;
import dot.gui.map.WorldMap;
import dot.gui.monsterinfobox.MonsterInfoBox;
import dot.gui.options.OptionsPane;
import dot.gui.overworld.overworldLocation.OverworldLocationPane;
import dot.gui.overworld.overworldlocationinfobox.OverworldLocationInfoBox;
import dot.gui.popup.ConfirmPane;
import dot.gui.popup.PopupPane;
import dot.gui.quest.QuestPane;
import dot.gui.quickitem.QuickItemPane;
import dot.gui.repairshop.RepairShopPane;
import dot.gui.repairshop.events.RepairShopLeftClickItemEvent;
import dot.gui.repairshop.interaction.RepairShopLeftClickItem;
import dot.gui.reputation.ReputationPane;
import dot.gui.shop.ShopPane;
import dot.gui.shop.events.ShopLeftClickPlayerItemEvent;
import dot.gui.shop.events.ShopLeftClickShopItemEvent;
import dot.gui.shop.events.ShopRightClickPlayerItemEvent;
import dot.gui.shop.events.ShopRightClickShopItemEvent;
import dot.gui.shop.interaction.ShopLeftClickPlayerItem;
import dot.gui.shop.interaction.ShopLeftClickShopItem;
import dot.gui.shop.interaction.ShopRightClickPlayerItem;
import dot.gui.shop.interaction.ShopRightClickShopItem;
import dot.gui.sidepanes.inventory.InventorySortMenu;
import dot.gui.sidepanes.skilldetails.BuyItemPane;
import dot.gui.sleepselection.SleepSelection;
import dot.gui.storage.StoragePane;
import dot.gui.storage.events.StorageLeftClickPlayerItemEvent;
import dot.gui.storage.events.StorageLeftClickStorageItemEvent;
import dot.gui.storage.events.StorageRightClickPlayerItemEvent;
import dot.gui.storage.events.StorageRightClickStorageItemEvent;
import dot.gui.storage.interaction.StorageLeftClickPlayerItem;
import dot.gui.storage.interaction.StorageLeftClickStorageItem;
import dot.gui.storage.interaction.StorageRightClickPlayerItem;
import dot.gui.storage.interaction.StorageRightClickStorageItem;
import dot.gui.textpanel.TextPanelArea;
import dot.interaction.GuiSidePanelsService;
import dot.interaction.MapEditorService;
import dot.interaction.SpriteRefreshService;
import dot.interaction.TimerService;
import dot.interaction.abilities.HotbarService;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.recipes.RecipeCraftedEvent;
import dot.items.IConsumes;
import dot.items.PlayerInventorySortType;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.FeatureInteraction;
import dot.render.ImageCache;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;

import dalrovel.ICommand;
import dalrovel.ICommandValue;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.AnimationFrame;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.SpriteImage;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxAbstractElement;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxElement;
import dalrovel.input.KeyHandler;
import dalrovel.input.KeyObserver;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * One instance holds the per-session GUI state below; every pane and callback reaches the rest of
 * the game through the shared GameContextService field.
 */
public class GuiCreationService {
    private final GameContextService service;
    
    /**
     * Created on the first showContextMenu call and reused for every later menu. It is null before
     * that and again after clearAll, which makes the next showContextMenu create and add a fresh
     * container.
     */
    private ContextMenuContainer contextMenuContainer;
    
    /**
     * Source key of the pending delayed tooltip request, with the empty string meaning none is
     * pending. A repeat request from the same source is ignored while it is pending, and each
     * delayed command compares its own source against this field to decide whether it is still the
     * current request.
     */
    private String lastTooltipRequestSource = "";
    
    /**
     * Panes shown through showPane, in the order they were shown. A pane leaves this list through
     * gameStateManager.onNext after its close hook runs, not inside the hook, so a pane that has
     * just closed can still be listed until that deferred step runs.
     */
    private ArrayList<Pane> openPanes;
    
    public GuiCreationService(GameContextService service) {
        this.service = service;
        
        this.openPanes = new ArrayList<>();
    }
    
    /**
     * Matches with isInstance, so passing a superclass or interface also matches its subclasses.
     * Because removal from openPanes is deferred, this can still report true right after the
     * pane's close.
     */
    public <T> boolean isPaneOpen(Class<T> pane) {
        return this.openPanes.stream().anyMatch(x -> pane.isInstance(x));
    }
    
    /**
     * Searches the GUI manager's whole item list rather than openPanes, so a picker is found
     * however it was added; only the first match is closed. Returns true when a picker was closed,
     * which lets showAbilityPicker act as a toggle.
     */
    public boolean closeAbilityPicker() {
        HotbarService hotbarService = this.service.hotbarService;
        
        AbilityPicker alreadyOpen = (AbilityPicker) GuiManager.Instance.items.stream()
            .filter(x -> x instanceof AbilityPicker)
            .findFirst().orElse(null);
        
        if (alreadyOpen != null) {
            alreadyOpen.close();
            hotbarService.stopPickingAbilities();
            return true;
        }
        
        return false;
    }
    
    /**
     * A toggle: when a picker is already up, the call only closes it and opens nothing new.
     */
    public void showAbilityPicker() {
        HotbarService hotbarService = this.service.hotbarService;
        
        if (this.closeAbilityPicker()) {
            return;
        }
                
        AbilityPicker abilityPicker = new AbilityPicker(this.service.gameStateManager, this.service);
        
        this.service.tileInputRequestService.finishSelection();
        
        // Replaces the default catcher from createClickToClose. A press inside the picker's
        // rectangle extended 200 pixels downward returns false and is not consumed; any other
        // press closes the picker and returns true. Example: with the picker at y 500 and height
        // 100 the allowed area spans y 500 to 800, so a press at y 750 passes through and a press
        // at y 850 closes it.
        UxAbstractElement clickToClose = new UxAbstractElement() {
            @Override
            protected boolean _mouseFirstPressed(int x, int y) {
                // Only close the picker if you click outside the abilities picker + extra
                // padding below it
                Rectangle closeArea = new Rectangle(abilityPicker.shape);
                closeArea.height += 200;
                if (closeArea.contains(x, y)) {
                    return false;
                }

                abilityPicker.close();
                return true;
            }
        };
        
        // stopPickingAbilities runs from this close hook, so the hotbar leaves picking mode
        // however the picker closes.
        ICommand onClose = () -> hotbarService.stopPickingAbilities();
        
        // Click-to-close is on and focus is off, so the picker does not push focus and the custom
        // catcher is not given focus either.
        this.showPane(abilityPicker, onClose, clickToClose, true, false);
    }
    
    /**
     * Only drops this class's references; it closes no pane, runs no close hook and removes
     * nothing from the GUI manager. After it, the next showContextMenu builds a new container.
     */
    public void clearAll() {
        this.contextMenuContainer = null;
        this.openPanes.clear();
        this.lastTooltipRequestSource = "";
    }
    
    /**
     * Returns the first ConsoleWindow in openPanes, or null when none is listed; a console closed
     * moments ago may still be returned until its deferred removal has run.
     */
    public ConsoleWindow getConsoleWindow() {
        for (Pane openPane : this.openPanes) {
            if (openPane instanceof ConsoleWindow) {
                return (ConsoleWindow) openPane;
            }
        }
        return null;
    }
    
    /**
     * Closes one pane for an escape request and reports whether it did. A pane with
     * escapeButtonQuits false is never closed. In focus mode a pane closes only when it, or any
     * element in its full child tree, is in the focus list, so panes outside the focused stack
     * stay open; outside focus mode every escapable pane closes.
     */
    private static boolean triggerClosePane(Pane openPane) {
        if (!openPane.escapeButtonQuits) {
            return false;
        }
        
        if (GuiManager.Instance.isFocusMode) {
            ArrayList<UxElement> focusElements = GuiManager.Instance.focusElements;
            if (focusElements.contains(openPane)) {
                openPane.close();
                return true;
            }

            var children = openPane.getFullTree();
            for (UxElement child : children) {
                if (focusElements.contains(child)) {
                    openPane.close();
                    return true;
                }
            }
    
            return false;
        }
        else {
            openPane.close();
            return true;
        }
    }
    
    /**
     * Handles an escape-style close in priority order. A focused context menu is hidden without
     * ending the call. Then the first BuyItemPane that closes ends the call; otherwise, when any
     * pane is open, all escapable panes are closed; otherwise the left side pane is closed;
     * otherwise the game menu opens when allowMenu is true.
     */
    public void triggerClose(boolean allowMenu) {
        GuiSidePanelsService guiSidePanelsService = this.service.guiSidePanelsService;
        
        if (GuiManager.Instance.isFocusMode && 
            this.contextMenuContainer != null &&
            GuiManager.Instance.focusElements.contains(this.contextMenuContainer)
            ) {
            this.contextMenuContainer.hideContextMenu();
        }
        
        // Close buy item panes first
        var clonedList = new ArrayList<>(this.openPanes);
        for (var openPane : clonedList) {
            if (openPane instanceof BuyItemPane) {
                var didClose = GuiCreationService.triggerClosePane(openPane);
                // Only one BuyItemPane closes per call, and the other open panes remain for a
                // later escape press.
                if (didClose) {
                    return;
                }
            }
        }
         
        // Close all open panes
        if (!this.openPanes.isEmpty()) {
            // Reaching this loop ends the call even if no pane actually closed, for example when
            // none has escapeButtonQuits set, so the side pane and the game menu are not reached
            // while any pane is listed.
            for (var openPane : clonedList) {
                GuiCreationService.triggerClosePane(openPane);
            }
            return;
        }
        
        // The side-panel service may be null, in which case this step is skipped.
        if (guiSidePanelsService != null && 
            guiSidePanelsService.activeLeftPane != null) {
            guiSidePanelsService.closeLeftPane();
            return;
        }
            
        // The game menu opens only with no pane listed and no left side pane active, and only when
        // the caller allows it.
        if (allowMenu && this.openPanes.isEmpty()) {
            this.showGameMenu();
            return;
        }        
    }
    
    public void showZoneOverview() {
        ZoneOverviewPane zoneOverviewPane = new ZoneOverviewPane(this.service);
        this.showPane(zoneOverviewPane);
    }
    
    public void showBookPane(BookText bookText, ICommand onClose) {
        BookPane bookPane = new BookPane(this.service, bookText);
        this.showPane(bookPane, onClose);
    }
    
    public void showEntityStats(Entity entity) {
        EntityStatsPane statsPane = new EntityStatsPane(this.service.gameStateManager, entity);
        this.showPane(statsPane);
    }
    
    public void showTileStats(MapPosition position) {
        TileStatsPane statsPane = new TileStatsPane(this.service.gameStateManager, this.service, position);
        this.showPane(statsPane);
    }
    
    /**
     * The click handler subscribes itself before the pane is shown and is unsubscribed in the
     * close hook, so it receives events only while this shop pane is open.
     */
    public void showCurseShop() {
        CurseShopPane cursePane = new CurseShopPane(this.service);
        CurseShopLeftClickItem shopLeftClickShopItem = new CurseShopLeftClickItem(cursePane, this.service);
        shopLeftClickShopItem.subscribe();
        
        this.showPane(cursePane, () -> {
            EventBus.unsubscribe(CurseShopLeftClickItemEvent.class, shopLeftClickShopItem);
        });
    }
    
    /**
     * Opens the enchant picker with no preset enchantment. After an item is enchanted, the
     * callback posts a localized message naming the item and swaps this pool entity to the
     * "enchanting_pool_used" feature.
     */
    public void showEnchantingPool(Entity enchantingPool) {
        ICommandValue<ItemData> postEnchantAction = (ItemData itemData) -> {
            // Pool is no longer working
            EntityCreationService entityCreationService = this.service.entityCreationService;
            NotificationService notificationService = this.service.notificationService;
            
            // The %1$s placeholder is filled with the item's name text; the description argument
            // explains that placeholder to translators.
            String text = GameContextService.L("You dip your %1$s in the pool.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name if the item, e.g. \"Iron Ring\".\n"),
                itemData.nameText);
            notificationService.addMessage(text);
            
            entityCreationService.swapFeature(enchantingPool, "enchanting_pool_used");
        };
        
        EnchantSelectPane enchantPane = new EnchantSelectPane(this.service, null, postEnchantAction);
        this.showPane(enchantPane);
    }
    
    public void showAhnaisShop() {
        AhnaisShopPane ahnaisShopPane = new AhnaisShopPane(this.service);
        this.showPane(ahnaisShopPane);
    }
    
    public void showEnchantingSelection(Enchantment enchantment, ICommandValue<ItemData> postEnchantAction) {
        EnchantSelectPane repairPane = new EnchantSelectPane(this.service, enchantment, postEnchantAction);
        this.showPane(repairPane);
    }
    
    /**
     * The discount types, currency key and rate are passed straight to the pane; as in the curse
     * shop, the click handler lives exactly as long as the pane.
     */
    public void showRepairShop(String discountTypes, String currencyKey, double currencyRate) {
        RepairShopPane repairPane = new RepairShopPane(this.service, discountTypes, currencyKey, currencyRate);
        RepairShopLeftClickItem shopLeftClickShopItem = new RepairShopLeftClickItem(repairPane, this.service);
        shopLeftClickShopItem.subscribe();
        
        this.showPane(repairPane, () -> {
            EventBus.unsubscribe(RepairShopLeftClickItemEvent.class, shopLeftClickShopItem);
        });
    }
    
    public void showPopup(PopupPane popupPane) {
        this.showPane(popupPane);
    }
    
    /**
     * Builds a PopupPane from the two texts and shows it with the default flags: no close hook,
     * click-to-close and focus both on.
     */
    public void showPopup(LocalizableText title, LocalizableText text) {
        PopupPane popupPane = new PopupPane(this.service, title, text);
        this.showPopup(popupPane);
    }
    
    public void showConsole() {
        ConsoleWindow consoleWindow = new ConsoleWindow(this.service.gameStateManager, this.service);
        this.showPane(consoleWindow);
    }
    
    public void showConsoleCommands() {
        ConsoleCommandsPane consoleCommandsPane = new ConsoleCommandsPane(this.service);
        this.showPane(consoleCommandsPane);
    }
    
    public void showFloorCache() {
        ShowFloorCache showFloorCache = new ShowFloorCache(this.service);
        this.showPane(showFloorCache);
    }
    
    public void showGameMenu() {
        GameMenuPane gameMenuPane = new GameMenuPane(
            this.service,
            this.service.gameStateManager);     
        this.showPane(gameMenuPane);
    }
    
    public void showInventorySortMenu(int x, int y, 
        ArrayList<PlayerInventorySortType> selectableSortTypes, 
        PlayerInventorySortType selectedSortType, 
        Consumer<PlayerInventorySortType> sortTypeSelector) {
        
        InventorySortMenu sortMenu = new InventorySortMenu(
            this.service, x, y, selectableSortTypes, selectedSortType, sortTypeSelector);
        
        this.showPane(sortMenu);
    }
    
    public void showCraftingMenu() {
        CraftingMenu craftingMenu = new CraftingMenu(
            this.service);    
        this.showPane(craftingMenu);
    }
    
    public void showQuestMenu() {
        QuestMenu actionsMenu = new QuestMenu(
            this.service);    
        this.showPane(actionsMenu);
    }
    
    public void showActionsMenu() {
        ActionsMenu actionsMenu = new ActionsMenu(
            this.service);    
        this.showPane(actionsMenu);
    }    
    
    /**
     * Dream, weary-dream and level-up panes are shown with focus but without a click-outside
     * catcher, so a click outside them does not close them.
     */
    public void showDream() {
        var dream = this.service.dreamsService.selectDream();
        var dreamPane = new DreamPane(
            this.service, 
            this.service.gameStateManager, 
            dream);
        
        this.showPane(dreamPane, null, false, true);
    }       
    
    public void showWearinessOnlyDream() {
        var dreamPane = new WearinessOnlyDreamPane(
            this.service, 
            this.service.gameStateManager);
        
        this.showPane(dreamPane, null, false, true);
    }   
    
    /**
     * Passes the game state manager first and the service second, the reverse of most other pane
     * constructors here.
     */
    public void showLevelUp() {
        LevelupPane levelUpPane = new LevelupPane(this.service.gameStateManager, this.service);
        this.showPane(levelUpPane, null, false, true);
    }
    
    /**
     * The three-argument showPane sets both click-to-close and focus from its flag, so this buy
     * pane takes focus and closes on an outside click.
     */
    public void showRecipeUnlock(Recipe recipe, int x, int y, UxConcreteElement parentControl) {
        GuiManager.Instance.clearTooltip();
        
        BuyItemPane unlockItemPane = new BuyItemPane(this.service, recipe, x, y, parentControl);
        this.showPane(unlockItemPane, null, true);
    }
    
    /**
     * Same flow as showRecipeUnlock, with an ability instead of a recipe.
     */
    public void showAbilityUnlock(AbilityData ability, int x, int y, UxConcreteElement parentControl) {
        GuiManager.Instance.clearTooltip();
        
        BuyItemPane unlockItemPane = new BuyItemPane(this.service, ability, x, y, parentControl);
        this.showPane(unlockItemPane, null, true);
    }
    
    /**
     * Skills in disabledSkills are passed alongside the full list; the callback receives the
     * choice, and the pane closes on an outside click.
     */
    public void showSkillChooser(
        ISkillSelected callback,
        ArrayList<SkillData> skills, 
        ArrayList<SkillData> disabledSkills, 
        int x, int y) {
        
        SkillChooserPane skillChooserPane = new SkillChooserPane(
                this.service,
                callback,
                skills, 
                disabledSkills, 
                x, y);
        this.showPane(skillChooserPane, null, true);
    }
    
    /**
     * Uses the options pane's own clickToClose element as the catcher instead of the generated
     * default.
     */
    public void showOptionsMenu(ICommand onClose) {
        OptionsPane optionsPane = new OptionsPane(this.service);
        this.showPane(optionsPane, onClose, optionsPane.clickToClose, true, true);
    }
    
    /**
     * Bypasses showPane: the character creation container is not added to openPanes and gets no
     * catcher or close hook. Dungeon rendering is switched off and the side panels hidden before
     * the container is added with pushed focus.
     */
    public void showLoadoutPane() {
        this.service.disableDungeonRender = true;
        this.service.guiSidePanelsService.hideAll();
        
        CharacterCreationContainer characterCreationContainer = new CharacterCreationContainer(this.service);
        GuiManager.Instance.addItem(characterCreationContainer);
        GuiManager.Instance.setFocusPushStack(characterCreationContainer);
    }
    
    /**
     * Clears every GUI manager item, queued notifications and music before adding the game-over
     * window. It bypasses showPane and focus is set directly rather than pushed; openPanes is not
     * touched here.
     */
    public void showGameOverWindow(LocalizableText killedBy) {
        // Clear remaining GUI
        GuiManager.Instance.clearAll();
        
        NotificationService.clearQueuedMessages();
        
        this.service.musicService.stopMusic();
        this.service.soundService.playSound("death_jingle");
        
        GameOverWindow gameOverPane = new GameOverWindow(this.service.gameStateManager, this.service, killedBy);
        GuiManager.Instance.addItem(gameOverPane);
        GuiManager.Instance.setFocus(gameOverPane);
    }
    
    /**
     * The selection handler is subscribed on the event bus here and removed in the close hook.
     * Click-to-close is off and focus on, so an outside click does not dismiss the choice.
     */
    public void showCardSelection(String title, ArrayList<CardSelectionData> cards) {
        Main gameStateManager = this.service.gameStateManager;
        
        CardSelectionPane cardSelectionPane = new CardSelectionPane(gameStateManager, this.service, title, cards);
        
        CardSelection cardSelected = new CardSelection(cardSelectionPane, this.service);
        EventBus.subscribe(PlayerSelectionPaneCardSelectedEvent.class,
            cardSelected);
        
        this.showPane(cardSelectionPane, () -> {
            EventBus.unsubscribe(PlayerSelectionPaneCardSelectedEvent.class, cardSelected);
        }, false, true);
    }
    
    /**
     * Convenience form with no caller close action.
     */
    public void showStoragePane(LocalizableText name, ArrayList<ItemStack> items) {
        this.showStoragePane(name, items, null);
    }
    
    /**
     * Subscribes four click handlers and a key listener before showing the storage pane; all five
     * are removed in the close hook.
     */
    public void showStoragePane(LocalizableText name, ArrayList<ItemStack> items, ICommand onClose) {
        StoragePane pane = new StoragePane(this.service, this.service.gameStateManager, name, items);
        
        StorageRightClickPlayerItem storageRightClickPlayerItem = new StorageRightClickPlayerItem(pane, this.service);
        storageRightClickPlayerItem.subscribe();
        
        StorageRightClickStorageItem storageRightClickStorageItem = new StorageRightClickStorageItem(pane, this.service);
        storageRightClickStorageItem.subscribe();
 
        StorageLeftClickPlayerItem storageLeftClickPlayerItem = new StorageLeftClickPlayerItem(pane, this.service);
        storageLeftClickPlayerItem.subscribe();
        
        StorageLeftClickStorageItem storageLeftClickStorageItem = new StorageLeftClickStorageItem(pane, this.service);
        storageLeftClickStorageItem.subscribe();
        
        // Pressing the key bound to uiPrimary closes the pane, which runs the close hook below.
        IConsumes<KeyPressedEvent> accept = (KeyPressedEvent event) -> {
            if (event.keyEvent.getKeyCode() == this.service.keyBindings.getCode("uiPrimary")) {
                pane.close();
            }
        };
        EventBus.subscribe(KeyPressedEvent.class, accept);
        
        // Order matters: pane.accept() runs first, then the listeners are removed, and the
        // caller's onClose runs last, after accept and after every listener is gone.
        ICommand _onClose = () -> {
            pane.accept();
            
            EventBus.unsubscribe(KeyPressedEvent.class, accept);
            
            EventBus.unsubscribe(StorageRightClickPlayerItemEvent.class, storageRightClickPlayerItem);
            EventBus.unsubscribe(StorageRightClickStorageItemEvent.class, storageRightClickStorageItem);

            EventBus.unsubscribe(StorageLeftClickPlayerItemEvent.class, storageLeftClickPlayerItem);
            EventBus.unsubscribe(StorageLeftClickStorageItemEvent.class, storageLeftClickStorageItem);
            
            if (onClose != null) {
                onClose.execute();
            }
        };
        
        this.showPane(pane, _onClose);
    }
    
    /**
     * Four click handlers, one per side and mouse button, are subscribed for the pane's lifetime
     * and removed together in the close hook.
     */
    public void showShopPane(ShopInventory shop) {
        ShopPane shopPane = new ShopPane(this.service, this.service.gameStateManager, shop);
        
        ShopRightClickPlayerItem shopRightClickPlayerItem = new ShopRightClickPlayerItem(shopPane, this.service);
        shopRightClickPlayerItem.subscribe();
        
        ShopRightClickShopItem shopRightClickShopItem = new ShopRightClickShopItem(shopPane, this.service);
        shopRightClickShopItem.subscribe();
 
        ShopLeftClickPlayerItem shopLeftClickPlayerItem = new ShopLeftClickPlayerItem(shopPane, this.service);
        shopLeftClickPlayerItem.subscribe();
        
        ShopLeftClickShopItem shopLeftClickShopItem = new ShopLeftClickShopItem(shopPane, this.service);
        shopLeftClickShopItem.subscribe();
        
        ICommand onClose = () -> {
            EventBus.unsubscribe(ShopRightClickPlayerItemEvent.class, shopRightClickPlayerItem);
            EventBus.unsubscribe(ShopRightClickShopItemEvent.class, shopRightClickShopItem);

            EventBus.unsubscribe(ShopLeftClickPlayerItemEvent.class, shopLeftClickPlayerItem);
            EventBus.unsubscribe(ShopLeftClickShopItemEvent.class, shopLeftClickShopItem);
        };
        
        this.showPane(shopPane, onClose);
    }
        
    public void showJobBoard() {
        JobBoardPane pane = new JobBoardPane(this.service);
        this.showPane(pane);
    }
    
    /**
     * Passes the service first and the game state manager second, like GameMenuPane.
     */
    public void showLoadGame() {
        LoadGamePane loadGamePane = new LoadGamePane(
            this.service,
            this.service.gameStateManager);
        
        this.showPane(loadGamePane);
    }
    
    /**
     * Returns the container so callers can keep working with the open dialog. While it is open, a
     * key press is mapped to a response by the listener below, which the close hook removes after
     * running the caller's onClose.
     */
    public DialogContainer showDialog(DialogConversation conversation, Entity npc, ICommand onClose) {
        DialogContainer dialogContainer = new DialogContainer(this.service, conversation, npc);
        
        IConsumes<KeyPressedEvent> selectResponse = (KeyPressedEvent event) -> {
            KeyBindings keyBindings = this.service.keyBindings;
            int keyCode = event.keyEvent.getKeyCode();
            
            // Bindings dialog1 to dialog7 select responses 1 to 7, the array index plus one; for
            // example, a key matching dialog3 sits at index 2 and selects response 3. The first
            // matching binding wins.
            String[] dialogKeyBindings = {
                "dialog1",
                "dialog2",
                "dialog3",
                "dialog4",
                "dialog5",
                "dialog6",
                "dialog7",
            };
            for (int i = 0; i < dialogKeyBindings.length; i++) {
                if (keyBindings.isMatch(keyCode, dialogKeyBindings[i])) {
                    dialogContainer.selectResponse(i + 1);
                    return;
                }
            }
            
            // A primary or confirm key is only a fallback: it selects response 1 and only when the
            // response box exists and holds exactly one response.
            boolean primaryOrConfirm = keyBindings.isMatch(
                keyCode, 
                "uiPrimary",
                "uiConfirm",
                "uiConfirmAlt"
                );
            
            DialogResponseBox dialogResponseBox = dialogContainer.dialogResponseBox;
            if (dialogResponseBox != null &&
                dialogResponseBox.responsesSize() == 1 && 
                primaryOrConfirm) {
                dialogContainer.selectResponse(1);
                return;
            }
        };
        EventBus.subscribe(KeyPressedEvent.class, selectResponse);
        
        // The caller's onClose runs before the key listener is unsubscribed.
        ICommand _onClose = () -> {
            if (onClose != null) {
                onClose.execute();
            }
            EventBus.unsubscribe(KeyPressedEvent.class, selectResponse);
        };
        
        this.showPane(dialogContainer, _onClose);
        
        return dialogContainer;
    }
        
    public void showWorkBench() {
        // Purpose
        //  Show craftable items at a workbench
        
        // Show recipes
        WorkbenchPane workbenchPane = new WorkbenchPane(
            this.service.gameStateManager,
            this.service,
            CraftingStationType.Workbench);
        
        // Each crafted recipe refreshes the open tab so the pane's contents are redrawn after
        // crafting.
        IConsumes<RecipeCraftedEvent> recipeCrafted = (RecipeCraftedEvent event) -> {
            workbenchPane.refreshOpenTab();
        };
        EventBus.subscribe(RecipeCraftedEvent.class, recipeCrafted);
        
        IConsumes<KeyPressedEvent> craftSelected = (KeyPressedEvent event) -> {
            if (event.keyEvent.getKeyCode() == this.service.keyBindings.getCode("uiPrimary")) {
                workbenchPane.craftSelected();
            }
        };
        EventBus.subscribe(KeyPressedEvent.class, craftSelected);
        
        // Besides removing both listeners, the close hook returns the text log to its saved place
        // in the GUI item list.
        ICommand eventUnsubscribe = () -> {
            EventBus.unsubscribe(RecipeCraftedEvent.class, recipeCrafted);
            EventBus.unsubscribe(KeyPressedEvent.class, craftSelected);
            this.textLogReset();
        };
        this.showPane(workbenchPane, eventUnsubscribe);
        // Called after showPane, once the workbench is in the item list, so the text log is
        // re-added after it; textLogReset in the close hook restores the saved position.
        this.textLogMoveToTop();
    }
    
    /**
     * Like the workbench but with no refresh listener: only the uiPrimary key is wired to
     * craftSelected.
     */
    public void showStudyBench() {
        // Purpose
        //  Show craftable items at a study bench
        
        // Show recipes
        ReadingPane readingPane = new ReadingPane(
            this.service.gameStateManager,
            this.service,
            CraftingStationType.Study);
        
        IConsumes<KeyPressedEvent> craftSelected = (KeyPressedEvent event) -> {
            if (event.keyEvent.getKeyCode() == this.service.keyBindings.getCode("uiPrimary")) {
                readingPane.craftSelected();
            }
        };
        EventBus.subscribe(KeyPressedEvent.class, craftSelected);
        
        ICommand eventUnsubscribe = () -> {
            EventBus.unsubscribe(KeyPressedEvent.class, craftSelected);
            this.textLogReset();
        };
        
        this.showPane(readingPane, eventUnsubscribe);
        this.textLogMoveToTop();
    }
    
    /**
     * Throws when the entity has no location component. The faction influence at the entity's map
     * position is looked up and passed to the pane.
     */
    public void showOverworldLocationPane(Entity entity) {
        if (entity.overworldLocationComponent == null) {
            throw new RuntimeException("Attempt to enter location without a location component");
        }
        
        MapPosition location = entity.getMapPosition();
        FactionTile influence = this.service.factionInfluenceService.getFactionInfluence(location);
        
        OverworldLocationPane overworldLocationPane = new OverworldLocationPane(
            this.service,
            this.service.gameStateManager, 
            entity.overworldLocationComponent,
            influence);
        this.showPane(overworldLocationPane);
    }
    
    /**
     * A null target falls back to the player; any other target is passed through.
     */
    public void showQuickItemPane(LocalizableText title, ArrayList<InventoryItem> items, Entity target) {
        // Purpose
        //  Selection pane for quickly picking items; defaults to the player as target
    
        if (target == null) {
            target = this.service.player;
        }
        
        QuickItemPane quickItemPane = new QuickItemPane(
            this.service,
            title,
            items,
            target);
        this.showPane(quickItemPane);
    }
    
    /**
     * The container is created and added to the GUI manager only once, then reused; each call only
     * sets its position and option list.
     */
    public void showContextMenu(int x, int y, ArrayList<ContextMenuOption> options) {
        if (this.contextMenuContainer == null) {
            this.contextMenuContainer = new ContextMenuContainer();
            GuiManager.Instance.addItem(this.contextMenuContainer);
        }
        
        this.contextMenuContainer.setContextMenu(x, y, options);
    }
    
    /**
     * Opens the menu at the current mouse position.
     */
    public void showContextMenu(ArrayList<ContextMenuOption> options) {
        int x = this.service.mouseStatus.mouse_x;
        int y = this.service.mouseStatus.mouse_y;
        this.showContextMenu(x, y, options);
    }
    
    public void hideContextMenu() {
        if (this.contextMenuContainer != null) {
            this.contextMenuContainer.hideContextMenu();
        }
    }
    
    /**
     * Shows a tooltip for an element after a delay, unless the request has been superseded or the
     * mouse has left. A second request from the same source while one is pending is ignored. After
     * a shown tooltip the field is reset to empty, so a later hover of the same source starts a
     * new delay.
     */
    public void showTooltipAfterDelay(String source, UxConcreteElement toolTip, UxConcreteElement element, int delay) {
        if (this.lastTooltipRequestSource.equals(source)) {
            return;
        }

        this.lastTooltipRequestSource = source;

        GuiCreationService parent = this;
        // When the delay ends: if the mouse left the element and this request is still current,
        // the pending flag is cleared quietly; if it left and a newer request took over, the
        // current tooltip is cleared. If the mouse is inside but a newer request took over, only
        // this tooltip is cleared. Example: hovering A then B sets the field to "B"; A's command
        // then clears the tooltip and B's, with the mouse inside B, shows B's tooltip.
        ICommand command = () -> {
            if (!element.isMouseInside) {
                if (parent.lastTooltipRequestSource.equals(source)) {
                    parent.lastTooltipRequestSource = "";
                    return;
                }
                else {
                    GuiManager.Instance.clearTooltip();
                    return;
                }
            }

            if (!parent.lastTooltipRequestSource.equals(source)) {
                GuiManager.Instance.clearTooltip(toolTip);
                return;
            }

            parent.lastTooltipRequestSource = "";

            GuiManager.Instance.setTooltip(element, toolTip);
        };

        // A Chain waits the given delay and then runs the command once.
        Chain chain = new Chain(this.service, "Tooltip");
        chain.thenWait("Delay", delay);
        chain.thenExecute("Tooltip", command);
        chain.start();
    }
               
    /**
     * Lets a pane supply its own click catcher; showPane uses it only when the caller passed no
     * catcher.
     */
    public interface IClickToClose {
        public UxAbstractElement getClickToClose();
    }
    
    @NotNull
    private static UxAbstractElement createClickToClose(@NotNull UxClosableElement element) {
        UxAbstractElement clickToClose = new UxAbstractElement() {
            @Override
            protected boolean _mouseRightFirstPressed(int x, int y) {
                return _mouseFirstPressed(x, y);
            }
            
            @Override
            protected boolean _mouseFirstPressed(int x, int y) {
                if (element.shape.contains(x, y)) {
                    return false;
                }

                for (UxElement child : element.childItems) {
                    if (child instanceof UxConcreteElement concreteElement) {
                        if (concreteElement.shape.contains(x, y)) {
                            return false;
                        }
                    }
                }

                element.close();
                return true;
            }
        };
        return clickToClose;
    }
    
    /**
     * The default: no close hook, click-to-close and focus both on.
     */
    public void showPane(Pane pane) {
        this.showPane(pane, null);
    }
    
    /**
     * The three private overloads fill the catcher with null; this one turns both flags on, the
     * next uses one flag for both, and the four-argument form sets them separately.
     */
    private void showPane(Pane pane, ICommand onClose) {
        this.showPane(pane, onClose, true, true);
    }
    
    private void showPane(Pane pane, ICommand onClose, boolean enableClickToClose) {
        this.showPane(pane, onClose, null, enableClickToClose, enableClickToClose);
    }
    
    private void showPane(Pane pane, ICommand onClose, boolean enableClickToClose, boolean enableFocus) {
        this.showPane(pane, onClose, null, enableClickToClose, enableFocus);
    }       
    
    /**
     * Shows a pane and registers everything needed to undo it. With focus enabled the cursor is
     * set back to normal after a 0.07 delay on the timer service, skipped when no timer service
     * exists.
     */
    private void showPane(Pane pane, ICommand onClose, UxAbstractElement clickToClose, boolean enableClickToClose, boolean enableFocus) {        
        Main gameStateManager = this.service.gameStateManager;
        KeyHandler keyHandler = this.service.keyHandler;
        TimerService timerService = this.service.timerService;
                
        if (enableFocus && timerService != null) {
            timerService.executeAfter(0.07, () -> {
                CursorService cursorService = this.service.cursorService;
                cursorService.setAsNormal();
            });
        }
        
        // Added to openPanes before the GUI manager so isPaneOpen and triggerClose see the pane at
        // once.
        this.openPanes.add(pane);

        // Add new pane
        GuiManager.Instance.clearTooltip();
        GuiManager.Instance.addItem(pane);
        // Focus is pushed rather than set, so closing the pane later clears its own focus entry.
        if (enableFocus) {
            GuiManager.Instance.setFocusPushStack(pane);
        }
        
        // Link keyboard
        if (pane instanceof KeyObserver) {
            keyHandler.addObserver((KeyObserver) pane);
        }
        
        // Click to close
        if (enableClickToClose) {
            // Catcher precedence: the caller's argument, then the pane's own IClickToClose
            // element, then the generated default.
            if (clickToClose == null && pane instanceof IClickToClose clickToClosePane) {
                clickToClose = clickToClosePane.getClickToClose();
            }

            if (clickToClose == null) {
                clickToClose = GuiCreationService.createClickToClose(pane);
            }
            
            // The catcher is added after the pane; with focus enabled it also receives focus,
            // after the pane was pushed.
            GuiManager.Instance.addItem(clickToClose);
            
            if (enableFocus) {
                GuiManager.Instance.setFocus(clickToClose);
            }
        }
        
        // Clean up system
        UxAbstractElement finalClickToClose = clickToClose;
        // Close hook order: hide the pane, clear its focus when focus was pushed, remove pane and
        // catcher, reset the cursor, unlink the key observer, run the caller's onClose, then
        // remove the pane from openPanes through gameStateManager.onNext. Because that removal is
        // deferred, code in onClose still sees this pane listed.
        pane.onCloseExtend(() -> {
            CursorService cursorService = this.service.cursorService;

            // Hide and remove the pane, then switch back to normal cursor
            pane.setVisible(false);
            if (enableFocus) {
                GuiManager.Instance.clearFocus(pane);
            }
            GuiManager.Instance.removeItem(pane);
            if (enableClickToClose) {
                GuiManager.Instance.removeItem(finalClickToClose);
            }
            cursorService.setAsNormal();
            
            // Unlink keyboard
            if (pane instanceof KeyObserver) {
                keyHandler.removeObserver((KeyObserver) pane);
            }

            // Fire custom action
            if (onClose != null) {
                onClose.execute();
            }
            
            gameStateManager.onNext(() -> {
                this.openPanes.remove(pane);
            });
        });
                
        // Keyboard navigation starts last, after the pane, focus and catcher are in place.
        if (pane instanceof KeyboardNavigationGroup keyboardNavigation) {
            keyboardNavigation.startKeyboardNavigation();
        }
    }
    
    /**
     * Shows several popups as a diagonal cascade centred on screen. An empty list does nothing and
     * a single popup is shown at its own position. Each further popup is stepped shift pixels
     * right and down; if the cascade exceeds the screen the step shrinks, and the top-left corner
     * is clamped to zero.
     */
    public void showPaneStack(List<@NotNull PopupPane> popups) {
        Main gameStateManager = this.service.gameStateManager;
        
        if (popups.isEmpty()) {
            return;
        }
        
        if (popups.size() == 1) {
            this.showPane(popups.get(0));
            return;
        }
        
        int popupCount = popups.size();
        
        // Calculate start position
        int width = 0;
        int height = 0;
        
        int shift = Utils.uiScale(30);
        // Bounding size of the cascade: popup i ends at shift*i plus its own size. Example with
        // shift 30 and three 400x300 popups: width = max(400, 430, 460) = 460 and height = 360.
        for (int i = 0; i < popups.size(); i++) {
            Rectangle popupShape = popups.get(i).shape;
            
            width = Math.max(width, (shift * i) + popupShape.width);
            height  = Math.max(height, (shift * i) + popupShape.height);
        }
        
        int screenWidth = gameStateManager.getScreenWidth();
        int screenHeight = gameStateManager.getScreenHeight();
        
        // shiftCount is at least 1 here because lists of zero or one popup already returned, so
        // the divisions below are defined.
        int shiftCount = popupCount - 1;
        int widthShiftDelta = 0;
        int heightShiftDelta = 0;
        if (width > screenWidth) {
            int diff = width - screenWidth;

            // Ceiling division spreads the overflow over the steps. Example: width 460 on a
            // 440-wide screen gives diff 20 and shiftCount 2, so (20 + 1) / 2 = 10 pixels less per
            // step.
            widthShiftDelta = (diff + shiftCount - 1) / shiftCount;            
        }
        if (height > screenHeight) {
            int diff = height - screenHeight;
            
            heightShiftDelta = (diff + shiftCount - 1) / shiftCount;        
        }
        
        // Adapt spacing
        int shiftDelta = Math.max(widthShiftDelta, heightShiftDelta);
        // The larger of the two reductions is used, capped at shift - 1 so each step keeps at
        // least one pixel; after the cap the cascade can still exceed the screen.
        shiftDelta = Math.min(shiftDelta, shift - 1);
        
        if (shiftDelta > 0) {
            // The bounding size is reduced by the total removed; in the overflow example 460 - 10
            // * 2 = 440.
            width  -= shiftDelta * shiftCount;
            height  -= shiftDelta * shiftCount;
        }
        
        // Shift up by 10px for centering
        int centerYShift = Utils.uiScale(10);
        
        // Centres the cascade and lifts it by the scaled 10 pixels. Example: a 460x360 cascade on
        // an 800x600 screen starts at x 170 and y 110 when the scale leaves 10 unchanged.
        int x = Utils.half(screenWidth - width);
        int y = Utils.half(screenHeight - height) - centerYShift;
        
        // Clamping keeps the first popup's corner on screen when the cascade is wider or taller
        // than the screen.
        x = Math.max(x, 0);
        y = Math.max(y, 0);
        
        for (int i = 0; i < popups.size(); i++) {
            PopupPane popup = popups.get(i);
            
            // Each popup steps by the reduced amount; in the example the popups land at (170,110),
            // (200,140) and (230,170).
            int xAt = x + ((shift - shiftDelta) * i);
            int yAt = y + ((shift - shiftDelta) * i);
            
            popup.move(xAt, yAt);
        
            // Store the stacked position as an offset from the popup's own centered position
            
            int xCenter = Utils.half(screenWidth - popup.shape.width);
            int yCenter = Utils.half(screenHeight - popup.shape.height) - centerYShift;
            
            // In the example each popup centred alone would sit at (200,140), so the offsets come
            // out as (-30,-30), (0,0) and (30,30).
            popup.xCenterOffset = xAt - xCenter;
            popup.yCenterOffset = yAt - yCenter;
            
            // Each popup goes through showPane with click-to-close and focus, so the last one
            // shown is pushed onto focus last.
            this.showPopup(popup);
        }
    }
      
    /**
     * Refreshes the enchanting pane whenever an enchantment is crafted or learned, crafts the
     * selection on the uiPrimary key, and moves the text log as the workbench does; all three
     * listeners go in the close hook.
     */
    public void showEnchantingStation(CraftingStationType stationType, boolean hideSideButtons) {
        // Purpose
        //  Show craftable items at an enchanting station
        
        // Show enchantments
        EnchantingPane enchantmentPane = new EnchantingPane(
            this.service.gameStateManager,
            this.service,
            stationType,
            hideSideButtons);
        
        IConsumes enchantmentCrafted = new IConsumes<EnchantmentCraftedEvent>() {
            @Override
            public void consumeEvent(EnchantmentCraftedEvent event) {
                enchantmentPane.refresh();
            }
        };
        EventBus.subscribe(EnchantmentCraftedEvent.class, enchantmentCrafted);
        
        IConsumes enchantmentLearned = new IConsumes<EnchantmentLearnedEvent>() {
            @Override
            public void consumeEvent(EnchantmentLearnedEvent event) {
                enchantmentPane.refresh();
            }
        };
        EventBus.subscribe(EnchantmentLearnedEvent.class, enchantmentLearned);
        
        IConsumes craftSelected = new IConsumes<KeyPressedEvent>() {
            @Override
            public void consumeEvent(KeyPressedEvent event) {
                if (event.keyEvent.getKeyCode() == service.keyBindings.getCode("uiPrimary")) {
                    enchantmentPane.craftSelected();
                }
            }
        };
        EventBus.subscribe(KeyPressedEvent.class, craftSelected);
        
        ICommand eventUnsubscribe = () -> {
            EventBus.unsubscribe(EnchantmentCraftedEvent.class, enchantmentCrafted);
            EventBus.unsubscribe(EnchantmentLearnedEvent.class, enchantmentLearned);
            EventBus.unsubscribe(KeyPressedEvent.class, craftSelected);
            this.textLogReset();
        };
        this.showPane(enchantmentPane, eventUnsubscribe);
        this.textLogMoveToTop();
    }
    
    /**
     * Saves the log's index in the GUI item list, removes it and appends it at the end, then adds
     * it to the focus elements alongside the focused pane. With no text log it does nothing and
     * the saved index keeps its old value.
     */
    private void textLogMoveToTop() {
        TextPanelArea textLog = this.service.notificationService.textPanelArea;
        if (textLog == null) {
            return;
        }
        
        // indexOf returns -1 when the log is not in the list.
        this.lastTextLogIndex = GuiManager.Instance.items.indexOf(textLog);
        GuiManager.Instance.removeItem(textLog);
        GuiManager.Instance.addItem(textLog);
        GuiManager.Instance.focusElements.add(textLog);
    }
    
    /**
     * Set by textLogMoveToTop and read by textLogReset; it starts at 0, and only one value is kept
     * for all panes that move the log.
     */
    private int lastTextLogIndex;
    /**
     * Removes the log and re-adds it at the saved index, or appends it when the list has shrunk so
     * the index is past its last element. Example: with 4 items after removal, a saved index of 5
     * appends and a saved index of 2 reinserts at position 2.
     */
    private void textLogReset() {
        TextPanelArea textLog = this.service.notificationService.textPanelArea;
        if (textLog == null) {
            return;
        }
        GuiManager.Instance.removeItem(textLog);
        if (this.lastTextLogIndex > GuiManager.Instance.items.size() - 1) {
            GuiManager.Instance.addItem(textLog);
        }
        else {
            GuiManager.Instance.addItem(this.lastTextLogIndex, textLog);
        }
    }
    
    /**
     * Picks the title from the station type, with "Recipes" for any type other than Cooking or
     * Brewing, and opens the station with no status effect.
     */
    public void showCookingStation(CraftingStationType stationType, boolean showAllRecipes) {
        LocalizableText title = LocalizableText.T("Recipes");
        if (stationType == CraftingStationType.Cooking) {
            title = LocalizableText.T("Cooking Station");
        }
        else if (stationType == CraftingStationType.Brewing) {
            title = LocalizableText.T("Brewing Station");
        }
        
        this.showCookingStation(stationType, title, null, showAllRecipes);
    }
    
    /**
     * When a status effect definition is given, it is applied to the player as the pane opens, its
     * description becomes the pane's special tooltip, and the close hook removes it by key, so the
     * effect lasts only while the pane is open. Recipes refresh after each craft or newly learned
     * recipe.
     */
    public void showCookingStation(CraftingStationType stationType, LocalizableText title, StatusEffectDefinition statusEffect, boolean showAllRecipes) {
        // Purpose
        //  Show craftable items at a cooking pot / kitchen
    
        // Status effects 
        LocalizableText specialTooltip = null;
        if (statusEffect != null) {
            this.service.statusEffectsService.applyEffectsFromDefinition(this.service.player, null, statusEffect);
            specialTooltip = statusEffect.descriptionText;
        }
    
        // Show recipes
        RecipePane recipePane = new RecipePane(
            this.service.gameStateManager,
            this.service,
            title,
            specialTooltip,
            stationType,
            showAllRecipes);
        
        IConsumes recipeCrafted = new IConsumes<RecipeCraftedEvent>() {
            @Override
            public void consumeEvent(RecipeCraftedEvent event) {
                recipePane.refresh();
            }
        };
        EventBus.subscribe(RecipeCraftedEvent.class, recipeCrafted);
        
        IConsumes recipeLearned = new IConsumes<RecipeLearnedEvent>() {
            @Override
            public void consumeEvent(RecipeLearnedEvent event) {
                recipePane.refresh();
            }
        };
        EventBus.subscribe(RecipeLearnedEvent.class, recipeLearned);
        
        IConsumes craftSelected = new IConsumes<KeyPressedEvent>() {
            @Override
            public void consumeEvent(KeyPressedEvent event) {
                if (event.keyEvent.getKeyCode() == service.keyBindings.getCode("uiPrimary")) {
                    recipePane.craftSelectedItem();
                }
            }
        };
        EventBus.subscribe(KeyPressedEvent.class, craftSelected);
        
        ICommand onClose = () -> {
            EventBus.unsubscribe(RecipeCraftedEvent.class, recipeCrafted);
            EventBus.unsubscribe(RecipeLearnedEvent.class, recipeLearned);
            EventBus.unsubscribe(KeyPressedEvent.class, craftSelected);
            this.textLogReset();
            if (statusEffect != null) {
                this.service.statusEffectsService.removeByKey(this.service.player, statusEffect.key);
            }
        };
        
        this.showPane(recipePane, onClose);
        this.textLogMoveToTop();
    }
    
    /**
     * Only the uiPrimary key is wired, to repairSelectedItem; the text log is moved as for the
     * other crafting panes.
     */
    public void showRepair(CraftingStationType stationType) {
        // Purpose
        //  Repair equipment
    
        RepairPane repairPane = new RepairPane(
            this.service,
            stationType);
        
        IConsumes repairSelected = new IConsumes<KeyPressedEvent>() {
            @Override
            public void consumeEvent(KeyPressedEvent event) {
                if (event.keyEvent.getKeyCode() == service.keyBindings.getCode("uiPrimary")) {
                    repairPane.repairSelectedItem();
                }
            }
        };
        EventBus.subscribe(KeyPressedEvent.class, repairSelected);
        
        ICommand eventUnsubscribe = () -> {
            EventBus.unsubscribe(KeyPressedEvent.class, repairSelected);
            this.textLogReset();
        };
        this.showPane(repairPane, eventUnsubscribe);
        this.textLogMoveToTop();
    }
    
    /**
     * The command is given to the confirm pane itself; onClose runs from the close hook however
     * the pane closes.
     */
    public void showConfirm(String title, String description, ICommand command, ICommand onClose) {
        ConfirmPane confirmPane = new ConfirmPane(
            this.service,
            title,
            description,
            command);
        
        this.showPane(confirmPane, onClose);
    }
    
    /**
     * Acts only for features whose "player_placed" flag parses as true; a null entity, component
     * or flag returns silently. Works as a toggle: any open FeatureInfoBox is closed, and if it
     * showed the same entity Id nothing new opens. The box has click-to-close but no focus.
     */
    public void showFeatureInfoBox(Entity featureEntity) {
        if (featureEntity == null) {
            return;
        }
        
        FeatureComponent featureComponent = featureEntity.featureComponent;
        if (featureComponent == null) {
            return;
        }
        
        String flag = featureComponent.getFlag("player_placed");
        if (flag == null) {
            return;
        }
        
        boolean isFlagTrue = Utils.parseBoolean(flag);
        if (!isFlagTrue) {
            return;
        }
        
        // Only the first matching box in openPanes is closed.
        var matching = this.openPanes.stream()
            .filter(x -> x instanceof FeatureInfoBox).findFirst().orElse(null);
        if (matching != null) {
            matching.close();
            
            FeatureInfoBox infoBox = (FeatureInfoBox) matching;
            if (infoBox.featureEntity.Id == featureEntity.Id) {
                // Clicking twice closes
                return;
            }
        }
        
        FeatureInfoBox pane = new FeatureInfoBox(this.service, featureEntity, featureComponent.feature);
        this.showPane(pane, null, true, false);
    }
    
    /**
     * The same toggle as the feature box, without the flag check; entities are compared by Id.
     */
    public void showCreatureInfoBox(Entity creatureEntity) {
        CreatureComponent creatureComponent = creatureEntity.monsterComponent;
        if (creatureComponent == null) {
            return;
        }
        
        var matching = this.openPanes.stream()
            .filter(x -> x instanceof MonsterInfoBox).findFirst().orElse(null);
        if (matching != null) {
            matching.close();
            
            MonsterInfoBox infoBox = (MonsterInfoBox) matching;
            if (infoBox.monsterEntity.Id == creatureEntity.Id) {
                // Clicking twice closes
                return;
            }
        }
        MonsterInfoBox pane = new MonsterInfoBox(this.service, creatureEntity, creatureComponent.monster);
        this.showPane(pane, null, true, false);
    }
    
    /**
     * The same toggle, but the open box's entity is compared by reference rather than by Id. The
     * faction influence at the location's position is passed to the box.
     */
    public void showOverworldLocationInfoBox(Entity locationEntity) {
        FactionInfluenceService factionInfluenceService = this.service.factionInfluenceService;
        OverworldLocationComponent overworldLocationComponent = locationEntity.overworldLocationComponent;
        if (overworldLocationComponent == null) {
            return;
        }
        
        var matching = this.openPanes.stream()
            .filter(x -> x instanceof OverworldLocationInfoBox).findFirst().orElse(null);
        if (matching != null) {
            matching.close();
            
            OverworldLocationInfoBox infoBox = (OverworldLocationInfoBox) matching;
            if (infoBox.locationEntity == locationEntity) {
                // Clicking twice closes
                return;
            }
        }
        
        MapPosition locationPosition = locationEntity.getMapPosition();
        FactionTile influence = factionInfluenceService.getFactionInfluence(locationPosition);
        
        OverworldLocationInfoBox pane = new OverworldLocationInfoBox(this.service, locationEntity, overworldLocationComponent, influence);
        this.showPane(pane, null, true, false);
    }
    
    public void showQuests() {
        QuestPane questPane = new QuestPane(this.service);
        this.showPane(questPane);
    }
    
    public void showReputation() {
        ReputationPane reputationPane = new ReputationPane(this.service);
        this.showPane(reputationPane);
    }
    
    /**
     * Only the uiPrimary key is wired; unlike the other crafting panes, the text log is not moved.
     */
    public void showSalvage(CraftingStationType stationType) {
        SalvagePane salvagePane = new SalvagePane(
            this.service,
            stationType);
        
        IConsumes<KeyPressedEvent> craftSelectedItem = (KeyPressedEvent event) -> {
            if (event.keyEvent.getKeyCode() == this.service.keyBindings.getCode("uiPrimary")) {
                salvagePane.craftSelectedItem();
            }
        };
        EventBus.subscribe(KeyPressedEvent.class, craftSelectedItem);
                
        ICommand eventUnsubscribe = () -> EventBus.unsubscribe(KeyPressedEvent.class, craftSelectedItem);
        
        this.showPane(salvagePane, eventUnsubscribe);
    }
    
    /**
     * Marks the loot container opened and, for features with an open-state image, sets that image
     * and clears the animation component before the pane appears. The close hook handles emptying,
     * refresh timers, the on-close effect and the end of turn.
     */
    public void showLootMenu(Entity entity, ContainsLootComponent lootComponent) {
        lootComponent.isOpened = true;
        
        FeatureComponent featureComponent = entity.featureComponent;
        if (featureComponent != null) {
            SpriteImage openStateImage = featureComponent.feature.openStateImage;
            if (openStateImage != null) {
                entity.imageRenderComponent.setImage(openStateImage);
                entity.animationRenderComponent = null;
            }
        }
        
        LootPane lootPane = new LootPane(
            lootComponent,
            this.service,
            entity);
        
        ICommand onClose = () -> {
            ImmediateEffectService immediateEffectService = this.service.immediateEffectService;
            PlayerStateService playerStateService = this.service.playerStateService;
            WorldTime worldTime = this.service.worldTime;
            
            // An emptied feature swaps to its empty feature key when one is set; only without that
            // key is the empty-state image used.
            if (featureComponent != null && lootComponent.items.isEmpty() && 
                entity.imageRenderComponent != null) {
                // Emptied: swap to the empty feature or show the empty image
                
                String emptyFeature = featureComponent.feature.emptyFeatureKey;
                SpriteImage emptyImage = featureComponent.feature.emptyStateImage;
                
                if (emptyFeature != null) {
                    this.service.entityCreationService.swapFeature(entity, emptyFeature);
                }
                else if (emptyImage != null) {
                    entity.imageRenderComponent.setImage(emptyImage);
                    entity.animationRenderComponent = null;
                }
            }
            
            if (lootComponent != null) {
                int refreshHours = lootComponent.refreshHours;
                if (refreshHours > 0) {
                    Feature ripeFeature = entity.featureComponent.feature;
                    // The time is built from the current tick count and hours are added to that
                    // object, not to worldTime.
                    WorldTime currentTime = WorldTime.create(worldTime.getTimeInTicks());
                    // Randomize the refresh time between 75% and 105% of the configured hours
                    double refreshHoursShifted = Utils.randDouble(0.75 * refreshHours, 1.05 * refreshHours);
                    // Example: 20 configured hours draw a value between 15 and 21, such as 17.4,
                    // which Utils.weightedRound turns into whole hours before they are added.
                    refreshHours = Utils.weightedRound(refreshHoursShifted);
                    currentTime.addHours(refreshHours);
                    long refreshTimeStamp = currentTime.getTimeInTicks();
                    entity.refreshLootComponent = new RefreshHarvestComponent(
                        ripeFeature, refreshTimeStamp);
                    
                    if (lootComponent.refreshRequirementsFeature != null) {
                        entity.refreshLootComponent.refreshRequirementsFeature = lootComponent.refreshRequirementsFeature;
                    }
                }

                // Loot refresh has no random spread. When both hour fields are positive, this
                // second component replaces the one just built, since both assign
                // entity.refreshLootComponent, and it also carries the loot table key.
                int lootRefreshHours = lootComponent.lootRefreshHours;
                if (lootRefreshHours > 0) {
                    Feature ripeFeature = entity.featureComponent.feature;
                    WorldTime currentTime = WorldTime.create(worldTime.getTimeInTicks());
                    lootRefreshHours = Utils.weightedRound(lootRefreshHours);
                    currentTime.addHours(lootRefreshHours);
                    long refreshTimeStamp = currentTime.getTimeInTicks();
                    entity.refreshLootComponent = new RefreshHarvestComponent(
                        ripeFeature, refreshTimeStamp);
                    entity.refreshLootComponent.refreshLoottableKey = lootComponent.lootTable;
                }
            }
            
            // Fire on-close
            if (lootComponent.onClose != null) {
                // The effect list in onClose is executed with this entity as its target.
                immediateEffectService.execute(lootComponent.onClose, entity);
            }
                        
            // End turn if anything was looted
            if (lootPane.didLoot) {
                // The turn ends only if the pane recorded that something was taken.
                playerStateService.endTurn(EndTurnReason.Standard);
            }
        };
        
        this.showPane(lootPane, onClose);
    }

    public void showWorldMap() {
        this.showPane(new WorldMap(this.service));
    }
    
    public void showCredits() {
        this.showPane(new CreditsPane(this.service));
    }
    
    public void showSleepSelection() {
        this.showPane(new SleepSelection(this.service));
    }
    
    /**
     * Bypasses showPane: the HUD is not tracked in openPanes and gets no catcher; it is added and
     * brought to the top directly.
     */
    public void showFactionBattleHud(BattleSummary battleSummary) {
        FactionBattleHud factionBattleHud = new FactionBattleHud(battleSummary, this.service);
        GuiManager.Instance.addItem(factionBattleHud);
        GuiManager.Instance.bringToTop(factionBattleHud);
    }
    
    /**
     * Lists every feature in the feature bank, sorted by key, in a filterable grid; picking one
     * switches the map editor to placing that feature.
     */
    public void showFeaturePicker() {
        GuiCreationService guiCreationService = this.service.guiCreationService;
        Main gameStateManager = this.service.gameStateManager;
        
        Collection<Feature> featureTypes = FeatureBank.instance.items.values();
                
        MapEditorService mapEditorService = this.service.mapEditorService;
        GridItemSelectedCallback<Feature> callback = (Feature item) -> {
            MapEditorService mapEditorService2 = this.service.mapEditorService;
            mapEditorService2.enableFeaturePlacement(item);
        };
        
        ArrayList<GridSelectionItem<Feature>> selectableItems = featureTypes.stream()
            .sorted(Comparator.comparing(x -> x.key))
            .map(x -> new GridSelectionItem<Feature>(x, x.key, this.getFeatureGridIcon(x)))
            .collect(Utils.toArrayList());
        
        // Put previously selected at the beginning
        Set<Feature> previouslySelectedFeature = mapEditorService.previouslySelectedFeatures;
        ArrayList<GridSelectionItem<Feature>> previouslySelectedFeatures = selectableItems.stream()
            .filter(x -> previouslySelectedFeature.contains(x.data))
            .collect(Utils.toArrayList());
        // Removing and reinserting at index 0 moves previously selected features to the front
        // while keeping their key order.
        selectableItems.removeAll(previouslySelectedFeatures);
        selectableItems.addAll(0, previouslySelectedFeatures);
        
        // Base 4:3 ratio
        int defaultWidth = 900;
        // 900 * 0.75 = 675, the height for a 4:3 window; both sides are UI-scaled and then limited
        // to the screen size minus 4 pixels.
        int defaultHeight = (int) Math.round(defaultWidth * 0.75);
        
        int screenWidth = gameStateManager.getScreenWidth() - 4;
        int windowWidth = Math.min(screenWidth, Utils.uiScale(defaultWidth));
        
        int screenHeight = gameStateManager.getScreenHeight() - 4;
        int windowHeight = Math.min(screenHeight, Utils.uiScale(defaultHeight));
        
        // Builds the hover text for a grid button holding a Feature: its name, description, and
        // each immediate and conditional effect's toString, joined with "[p]" markers placed only
        // between parts. Anything else gets a NO_FEATURE_INFO tooltip.
        TooltipCreator tooltipCreator = (parent, x, y) -> {
            ToolTipPositionService toolTipPositionService = this.service.toolTipPositionService;

            SimpleToolTip toolTip = null;
            if (parent instanceof ComplexButton complexButton) {
                Object complexButtonData = complexButton.data;
                if (complexButtonData instanceof Feature feature) {
                    LocalizableText titleText = LocalizableText.T(feature.key);
                    ArrayList<String> textTexts = new ArrayList<>();

                    if (feature.name != null) {
                        if (!textTexts.isEmpty()) {
                            textTexts.add("[p]");
                        }
                        textTexts.add(feature.name);
                    }
                    if (feature.description != null) {
                        if (!textTexts.isEmpty()) {
                            textTexts.add("[p]");
                        }
                        textTexts.add(feature.description);
                    }
                  
                    FeatureInteraction interaction = feature.interaction;
                    if (interaction != null) {
                        if (interaction.immediateEffects != null) {
                            for (ImmediateEffectReference effect : interaction.immediateEffects) {
                                if (!textTexts.isEmpty()) {
                                    textTexts.add("[p]");
                                }
                                textTexts.add(effect.toString());
                            }
                        }
                        
                        if (interaction.conditionalEffects != null) {
                            for(ConditionalImmediateEffect effect : interaction.conditionalEffects) {
                                if (!textTexts.isEmpty()) {
                                    textTexts.add("[p]");
                                }
                                
                                textTexts.add(effect.toString());
                            }
                        }
                    }

                    LocalizableText textText = LocalizableText.Tc(textTexts.toArray(String[]::new));
                    toolTip = new SimpleToolTip(titleText, textText, x, y, true);
                }
            }
            
            if (toolTip == null) {
                toolTip = new SimpleToolTip(LocalizableText.T("NO_FEATURE_INFO"), null, x, y);
            }
            
            // Positioned relative to the hovered button before being returned.
            toolTipPositionService.placeBottomTopRightLeft(toolTip, parent);

            return toolTip;
        };
        // Starts at index 0 with the clamped window size.
        GridItemSelection<Feature> gridItem = new GridItemSelection<>(this.service, callback, tooltipCreator, selectableItems, 0, windowWidth, windowHeight, null, false);
        gridItem.allowFiltering = true;
        
        guiCreationService.showPane(gridItem);
    }
    
    /**
     * Draws a 120x120 transparent icon from the feature's sprite at zoom index 1, or from
     * animation frame 0. The image is scaled down to fit, keeping its aspect ratio, is never
     * enlarged, and is centred. Example: 240x160 gives scale min(0.5, 0.75) = 0.5, size 120x80,
     * drawn at (0,20). A feature with neither image gets its key written as text instead.
     */
    private BufferedImage getFeatureGridIcon(Feature x) {
        int iconSize = 120;
        int zoomLevel = 1;
        BufferedImage image = new BufferedImage(iconSize, iconSize, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();            

        BufferedImage featureImage = null;
        if (x.spriteImage != null) {
            featureImage = x.spriteImage.images[zoomLevel];
        }
        else if (x.animation != null) {
            AnimationFrame frame1 = x.animation.getFrame(0);
            featureImage = frame1.sprite.images[zoomLevel];
        }

        if (featureImage != null) {
            // Scale down
            int ow = featureImage.getWidth();
            int oh = featureImage.getHeight();

            double scale = Math.min((iconSize / (double)ow), (iconSize / (double)oh));
            if (scale > 1) {
                scale = 1;
            }

            int newWidth = (int) (ow * scale);
            int newHeight = (int) (oh * scale);

            BufferedImage scaled = GraphicsUtility.scaleImage(featureImage, newWidth, newHeight);

            int dx = (iconSize - newWidth) / 2;
            int dy = (iconSize - newHeight) / 2;

            g.drawImage(scaled, dx, dy, null);

            g.dispose();
            return image;
        }

        g.setFont(DefinedFonts.Text15);
        g.setColor(Color.WHITE);
        g.drawString(x.key, 0, 18);

        g.dispose();

        return image;
    }
    
    public void showFloorPicker() {
        GuiCreationService guiCreationService = this.service.guiCreationService;
        Collection<FloorTexture> floorTypes = FloorTextureBank.instance.items.values();
        GridItemSelectedCallback<FloorTexture> callback = (FloorTexture item) -> {
            MapEditorService mapEditorService = this.service.mapEditorService;
            mapEditorService.enableFloorPlacement(item);
        };
        
        ArrayList<GridSelectionItem<FloorTexture>> selectableItems = floorTypes.stream()
            .sorted(Comparator.comparingInt(x -> x.id)) // Sorted by id
            .map(x -> new GridSelectionItem<FloorTexture>(
                x, 
                this.getFloorTextureIcon(x)))
            .collect(Utils.toArrayList());
        
        GridItemSelection<FloorTexture> gridItem = GridItemSelection.gridSelection(this.service, callback, selectableItems);
        guiCreationService.showPane(gridItem);
    }
    
    /**
     * Uses the first fill tile, else the first edge tile, else the first transition tile, at zoom
     * index 1. Otherwise it reads the shared floor tile cache at the texture id times 100 plus
     * fixed offsets, with a larger offset when the texture has transition tiles; for id 3 the base
     * is 300.
     */
    private BufferedImage getFloorTextureIcon(FloorTexture floorTexture) {
        int zoomLevel = 1;
        
        BufferedImage image = null;
        if (floorTexture.fillTiles.size() > 0) {
            image = floorTexture.fillTiles.get(0).image.images[zoomLevel];
        }
        else if (floorTexture.edgeTiles.size() > 0) {
            image = floorTexture.edgeTiles.get(0).image.images[zoomLevel];
        }
        else if (floorTexture.transitionTiles.size() > 0) {
            image = floorTexture.transitionTiles.get(0).image.images[zoomLevel];
        }
           
        if (image == null) {
            int textureIdBase = floorTexture.id * 100;
            BufferedImage[][][] floorCache = ImageCache.floorTiles;
            if (floorTexture.hasTransitionTiles) {
                image = floorCache[zoomLevel][textureIdBase + 26 + 39][0];
            }
            else {
                image = floorCache[zoomLevel][textureIdBase + 26][0];
            }
        }        
        
        // The id label is drawn on an ARGB copy, so the source tile image itself is not drawn on.
        BufferedImage imageClone = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        imageClone.getGraphics().drawImage(image, 0, 0, null);
        
        Graphics2D g = imageClone.createGraphics(); 
        g.setFont(DefinedFonts.Text15);
        g.setColor(Color.WHITE);
        g.drawString("" + floorTexture.id, 2, 18);
        g.dispose();
        
        return imageClone;
    }
    
    /**
     * Only wall textures with at least one wall front are listed, sorted by id, each with its
     * first front at zoom index 1 as the icon.
     */
    public void showWallPicker() {
        GuiCreationService guiCreationService = this.service.guiCreationService;
        Collection<WallTexture> wallTypes = WallTextureBank.instance.wallTexturesById.values();
        GridItemSelectedCallback<WallTexture> callback = (WallTexture item) -> {
            MapEditorService mapEditorService = this.service.mapEditorService;
            mapEditorService.enableWallPlacement(item);
        };
                
        int zoomLevel = 1;
        ArrayList<GridSelectionItem<WallTexture>> selectableItems = wallTypes.stream()
            .filter(x -> x.wallFronts.size() > 0)
            .sorted(Comparator.comparingInt(x -> x.id))
            .map(x -> new GridSelectionItem<>(x, x.wallFronts.get(0).image.images[zoomLevel]))
            .collect(Utils.toArrayList());
        
        GridItemSelection<WallTexture> gridItem = GridItemSelection.gridSelection(this.service, callback, selectableItems);
        guiCreationService.showPane(gridItem);
    }
    
    /**
     * Works through the service argument rather than this.service. Returns without showing
     * anything when the entity has no sprite body or its physique has no parts of this type. Parts
     * are listed in their natural sort order.
     */
    public void showBodyPartSelector(GameContextService service, Entity entity, SpriteBodypartType type) {
        GuiCreationService guiCreationService = service.guiCreationService;
        SpriteBodyComponent spriteBodyComponent = entity.spriteBodyComponent;
        if (spriteBodyComponent == null) {
            return;
        }
        
        SpriteBodypartPhysique physique = spriteBodyComponent.physique;
        BodyData bodyData = BodyData.getAllBodypartData(physique);
        
        ArrayList<SpriteBodypartData> bodyparts = bodyData.bodyparts(type);
        if (bodyparts == null) {
            return;
        }

        GridItemSelectedCallback<SpriteBodyPartGridItem> callback = (SpriteBodyPartGridItem item) -> {
            SpriteRefreshService spriteRefreshService = service.spriteRefreshService;
            NotificationService notificationService = service.notificationService;
            
            SpriteBodypartData data = item.firstItem;
            // The "empty" key is mapped to null, so choosing it removes the body part instead of
            // setting one.
            if (data.key.equals("empty")) {
                data = null;
            }
            
            spriteBodyComponent.set(type, data);
            if (GameSettings.debugMode) {
                if (data == null) {
                    notificationService.addMessage("Removed " + type.key, NotificationType.Special);
                }
                else {
                    notificationService.addMessage("Set " + type.key + " to " + data.key, NotificationType.Special);
                }
            }
            
            // The human sprite is rebuilt only outside the overworld.
            if (!service.isOverworld) {
                spriteRefreshService.refreshHumanSprite(entity);
            }
        };
                
        ArrayList<GridSelectionItem<SpriteBodyPartGridItem>> selectableItems = bodyparts.stream()
            .sorted()
            .map(x -> new SpriteBodyPartGridItem(x))
            .map(x -> new GridSelectionItem<>(x, x.firstItem.getIcon()))
            .collect(Utils.toArrayList());

        // Only hair and beard get an "empty" choice, inserted first with no icon, so the player
        // can remove them.
        if (type == SpriteBodypartType.Beard ||
            type == SpriteBodypartType.Hair) {
            SpriteBodypartData empty = new SpriteBodypartData("empty");
            empty.type = type;
            SpriteBodyPartGridItem emptyWrapper = new SpriteBodyPartGridItem(empty);
            selectableItems.add(0, new GridSelectionItem<>(emptyWrapper, null));
        }
        
        GridItemSelection<SpriteBodyPartGridItem> gridItem = GridItemSelection.gridSelection(service, callback, selectableItems);
        guiCreationService.showPane(gridItem);
    }
}
