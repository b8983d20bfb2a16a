/*
 * Holds the game's shared runtime state and service references in one object that any code can
 * reach through the static serviceLocator, which the constructor points at the newest instance.
 * Player data, the active map and zone, recent attack results, load counters and the services are
 * public fields assigned from outside this class; the constructor only builds the collections and
 * sets a few starting values. String flags and typed save objects live in maps, and small accessor
 * methods fall back to defaults or to freshly built instances when an entry is missing. The static
 * L helpers look up text through the located instance's localization service and can format it
 * with arguments. The C helpers do the same and wrap the result in a ColoredStringLine, optionally
 * with color, font and format maps.
 */
package dot;

import dot.camera.CameraSlideService;
import dot.camera.ZoomSettings;
import dot.combat.AttackResult;
import dot.combat.CombatService;
import dot.combat.FloorBloodService;
import dot.combat.KnockbackService;
import dot.combat.ModifyHealthService;
import dot.combat.MonsterAbilityService;
import dot.combat.RefreshStatsService;
import dot.combat.animation.CombatAnimationService;
import dot.combat.animation.CombatContext;
import dot.combat.attackmodifier.AttackModifier;
import dot.controls.HighlightPathAnimationService;
import dot.controls.HighlightPathService;
import dot.controls.KeyBindings;
import dot.controls.KeyboardNavigationService;
import dot.controls.MouseDungeonService;
import dot.controls.MouseStatusService;
import dot.controls.PlayerMovementService;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.PlayerAbilityService;
import dot.data.PlayerKnowledge;
import dot.data.abilities.AbilityStatService;
import dot.data.abilities.AttackPerTargetModifier;
import dot.data.abilities.PlayerAbilities;
import dot.data.dates.WorldTime;
import dot.data.debug.GameSettings;
import dot.data.dreams.PlayerDreams;
import dot.data.enchantments.PlayerEnchantments;
import dot.data.items.ItemInteractionService;
import dot.data.overworld.OverworldLocation;
import dot.data.overworldevent.OverworldEventService;
import dot.data.overworldevent.battle.BattleService;
import dot.data.recipes.PlayerRecipes;
import dot.data.shops.ShopService;
import dot.data.skills.PlayerBooks;
import dot.data.skills.PlayerSkills;
import dot.engine.component.Entity;
import dot.factions.FactionInfluenceService;
import dot.fieldofview.FieldOfView;
import dot.gamestate.GameStateService;
import dot.gametick.GameTickService;
import dot.gui.CursorService;
import dot.gui.EntityHoverService;
import dot.gui.EntityRenderGroupingService;
import dot.gui.EntityRenderService;
import dot.gui.GuiCreationService;
import dot.gui.TileHoverService;
import dot.gui.ToolTipPositionService;
import dot.gui.ToolTipRenderService;
import dot.gui.abilities.AbilityService;
import dot.gui.blinkers.BlinkerService;
import dot.gui.charactercreation.CharacterCreationContainer;
import dot.gui.textalert.TextAlert;
import dot.gui.tileselection.TileInputRequestService;
import dot.interaction.AggressionAlertService;
import dot.interaction.CalculatorService;
import dot.interaction.DialogService;
import dot.interaction.GuiSidePanelsService;
import dot.interaction.ItemDurabilityService;
import dot.interaction.MapEditorService;
import dot.interaction.MapInteractionService;
import dot.interaction.OverworldMovementService;
import dot.interaction.SpriteRefreshService;
import dot.interaction.TimerService;
import dot.interaction.TriggerService;
import dot.interaction.ZoneLoadHelperService;
import dot.interaction.abilities.HotbarService;
import dot.interaction.abilities.RequirementsService;
import dot.interaction.ammo.AmmoService;
import dot.interaction.bolster.BolsterService;
import dot.interaction.dialog.TownDialogService;
import dot.interaction.dreams.DreamsService;
import dot.interaction.enchantments.EnchantingService;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.notification.NotificationService;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.playerstate.PlayerSemiTurnService;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.processEnemyTurns.ProcessEnemyTurnsService;
import dot.interaction.quantifiers.QuantifierService;
import dot.interaction.recipes.RecipeService;
import dot.interaction.repair.RepairService;
import dot.interaction.salvage.SalvageService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.storage.NearbyStorageService;
import dot.interaction.storage.ReachableItemsService;
import dot.items.ItemStatService;
import dot.items.PlayerInventory;
import dot.items.PlayerItemCooldowns;
import dot.mapgen3.caves.CaveService;
import dot.mapregion.MapRegionService;
import dot.options.OptionsService;
import dot.overworld.input.MouseOverWorldService;
import dot.pathfinding.PathFinderService;
import dot.player.PlayerExperienceService;
import dot.quests.QuestService;
import dot.render.systems.SpriteBuilderService;
import dot.saving.SaveGameService;
import dot.saving.files.SavedGameFile;
import dot.services.alignment.MonsterAlignmentService;
import dot.services.data.GlobalDataService;
import dot.services.door.DoorService;
import dot.services.monstersummoning.MonsterSummoningService;
import dot.services.npcslot.NpcSlotService;
import dot.services.placement.EntityPlacerService;
import dot.services.prosperity.ProsperityService;
import dot.services.rendereffects.RenderEffectsService;
import dot.services.reputation.ReputationService;
import dot.services.storage.GlobalStorageService;
import dot.services.study.StudyService;
import dot.services.tileSelection.TileSelectionService;
import dot.services.trackedentities.TrackedEntitiesService;
import dot.services.weariness.WearinessService;
import dot.sound.MusicService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;
import dot.tilemap.TileMapService;
import dot.visibility.PlayerVisionService;

import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.camera.CameraManager;
import dalrovel.graphics.ColoredStringLine;
import dalrovel.gui.GuiManager;
import dalrovel.input.KeyHandler;
import dalrovel.input.KeyboardInputService;
import dalrovel.input.MouseHandler;
import dalrovel.input.MouseStatus;
import dalrovel.localization.ILocalizable;
import dalrovel.localization.LocalizableText;
import dalrovel.localization.LocalizationService;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import modules.core.behaviorpackages.factionbattle.FactionBattleService;

public class GameContextService {
    /**
     * Each constructor call assigns this field, so the most recently built instance is the one
     * that every static L and C helper reads. Calling L before any instance exists, or before
     * localizationService is set on it, throws a NullPointerException.
     */
    public static GameContextService serviceLocator;
    public boolean showFactionGrid;
    public WorldTime worldTime;
    public CameraManager cameraManager;
    public MouseStatus mouseStatus;
    public SavedGameFile saveData;
    public PlayerSkills playerSkills;
    public PlayerKnowledge playerKnowledge;
    public PlayerRecipes playerRecipes;
    public PlayerAbilities playerAbilities;
    public PlayerEnchantments playerEnchantments;
    public PlayerInventory playerInventory;
    public PlayerDreams playerDreams;
    public PlayerItemCooldowns playerItemCooldowns;
    public KeyBindings keyBindings;
    public PlayerBooks playerBooks;
    public boolean isOverworld;
    public TileMap activeMap;
    public Entity player;
    public MapZone currentZone;
    public OverworldData overworldData;
    public String playerClass;
    public String playerClassKey;
    public LocalizableText playerClassText;
    public DungeonRenderSharedData dungeonRenderSharedData;
    public AbilityService abilityService;
    public FieldOfView playerFov;
    public TileInputRequestService tileInputRequestService;
    public TileSelectionService tileSelectionService;
    public EntityCreationService entityCreationService;
    public TileHoverService tileHoverService;
    public EntityHoverService entityHoverService;
    public HighlightPathService highlightPathService;
    public HighlightPathAnimationService highlightPathAnimationService;
    public PlayerStateService playerStateService;
    public PlayerVisionService playerVisionService;
    public GameTickService gameTickService;
    public CombatService combatService;
    public OverheadTextService overheadTextService;
    public CameraSlideService cameraSlideService;
    public MapRegionService mapRegionService;
    public Main gameStateManager;
    public KeyHandler keyHandler;
    public MouseHandler mouseHandler;
    public HotbarService hotbarService;
    public ItemInteractionService itemInteractionService;
    public PlayerMovementService playerMovementService;
    public RefreshStatsService refreshStatsService;
    public PlayerExperienceService playerExperienceService;
    public ItemStatService itemStatService;
    public AbilityStatService abilityStatService;
    public ZoomSettings zoomSettings;
    public PlayerAbilityService playerAbilityService;
    public NotificationService notificationService;
    public CursorService cursorService;
    public EntityPlacerService entityPlacerService;
    public MonsterAbilityService monsterAbilityService;
    public ToolTipRenderService toolTipRenderService;
    public EntityRenderService entityRenderService;
    public EntityRenderGroupingService entityRenderGroupingService;
    public ToolTipPositionService toolTipPositionService;
    public StatusEffectsService statusEffectsService;
    public RecipeService recipeService;
    public SalvageService salvageService;
    public RepairService repairService;
    public NearbyStorageService nearbyStorageService;
    public ReachableItemsService reachableItemsService;
    public BolsterService bolsterService;
    public EnchantingService enchantingService;
    public ModifyHealthService modifyHealthService;
    public CombatAnimationService combatAnimationService;
    public TextAlert textAlert;
    public AmmoService ammoService;
    public EntityMovementService movementService;
    public SpriteBuilderService spriteBuilderService;
    public TileMapService tileMapService;
    public CaveService caveService;
    public RequirementsService requirementsService;
    public DoorService doorService;
    public GuiCreationService guiCreationService;
    public OptionsService optionsService;
    public GameStateService gameStateService;
    public SaveGameService saveGameService;
    public ZoneLoadHelperService zoneLoadHelperService;
    public SpriteRefreshService spriteRefreshService;
    public ProcessEnemyTurnsService processEnemyTurnsService;
    public OverworldMovementService overworldMovementService;
    public ShopService shopService;
    public FloorBloodService floorBloodService;
    public SoundService soundService;
    public TimerService timerService;
    public DreamsService dreamsService;
    public BlinkerService blinkerService;
    public DialogService dialogService;
    public TownDialogService townDialogService;
    public MapInteractionService mapInteractionService;
    public QuestService questService;
    public StudyService studyService;
    public WearinessService wearinessService;
    public OverworldEventService overworldEventService;
    public ImmediateEffectService immediateEffectService;
    public PlayerSemiTurnService playerSemiTurnService;
    public PathFinderService pathFinderService;
    public MouseStatusService mouseStatusService;
    public MouseOverWorldService mouseOverWorldService;
    public MouseDungeonService mouseDungeonService;
    public GuiSidePanelsService guiSidePanelsService;
    public GlobalDataService globalDataService;
    public GlobalStorageService globalStorageService;
    public BattleService battleService;
    public KeyboardNavigationService keyboardNavigationService;
    public AggressionAlertService aggressionAlertService;
    public MapEditorService mapEditorService;
    public String playerName;
    /**
     * Starts at 100 in the constructor.
     */
    public double playerHungerCount;
    public TriggerService triggerService;
    public FactionInfluenceService factionInfluenceService;
    public KeyboardInputService keyboardInputService;
    public OverworldLocation lastEnteredLocation;
    /**
     * String flags keyed by name. setFlag(name) stores "1", and hasFlag checks only whether the
     * key is present, so a flag holding any value, even an empty one, counts as set.
     */
    public HashMap<String, String> flags;
    /**
     * Integer values keyed by name. The getFlagInt helper below parses its result from flags
     * rather than reading this map.
     */
    public HashMap<String, Integer> flagInts;
    /**
     * Backing store for getSaveData. Values of any type can sit under a string key, and
     * getSaveData replaces an entry whose type does not match the requested class.
     */
    public HashMap<String, Object> saveObjects;
    public boolean disableDungeonRender;
    public MusicService musicService;
    /**
     * Starts as "All" in the constructor.
     */
    public String inventoryFilter;
    public boolean showDangerGrid;
    /** Last attack by anyone size or tag */
    public AttackResult lastAttack;
    public AttackResult lastAttackAgainstPlayer;
    /**
     * Starts as an empty list from the constructor, so callers can add to it before any attack has
     * happened.
     */
    public ArrayList<AttackResult> lastAttacksAgainstPlayer;
    /**
     * Starts at 0 in the constructor.
     */
    public double playerWeariness;
    public GuiSettings guiSettings;
    /** Last attack from the player to a valid entity */
    public AttackResult lastAttackFromPlayer;
    public ReputationService reputationService;
    public MonsterSummoningService monsterSummoningService;

    public ProsperityService prosperityService;

    public NpcSlotService npcSlotService;
    public FactionBattleService factionBattleService;
    public QuantifierService quantifierService;
    public ItemDurabilityService itemDurabilityService;
    public CalculatorService calculatorService;
    public TrackedEntitiesService trackedEntitiesService;
    public KnockbackService knockbackService;
    public LocalizationService localizationService;
    public RenderEffectsService renderEffectsService;

    public MonsterAlignmentService monsterAlignmentService;

    public boolean playerWasAttackedLastTurn;
    public CombatContext lastPlayerAttackCombatContext;
    public CombatContext lastCombatContext;
    /**
     * Created empty in the constructor, like playerGlobalAttackModifiers below, so both lists can
     * be iterated before anything is added to them.
     */
    public ArrayList<AttackPerTargetModifier> globalPerTargetModifiers;
    public boolean lastEndTurnAbilityDoesNotAggro;
    public Entity lastEntityKilledByPlayer;
    public AttackResult lastEntityKilledByPlayerAttack;

    public ArrayList<AttackModifier> playerGlobalAttackModifiers;

    /**
     * These counters start at zero by Java default, and nothing in this class changes them.
     */
    public int mainMenuLoadCount;
    public int dungeonLoadCount;
    public int overworldLoadCount;
    public int newGameCount;
    public int loadGameCount;


    /**
     * Registers itself as serviceLocator before doing anything else, so a second instance silently
     * replaces the first for all static helpers. It creates the lists and maps, a fresh
     * SavedGameFile, GuiSettings and DungeonRenderSharedData, and starting values for hunger,
     * weariness and the inventory filter. Every service field stays null until it is assigned from
     * outside.
     */
    public GameContextService() {
        GameContextService.serviceLocator = this;
        lastAttacksAgainstPlayer = new ArrayList<>();
        globalPerTargetModifiers = new ArrayList<>();
        playerGlobalAttackModifiers = new ArrayList<>();
        disableDungeonRender = false;
        playerWasAttackedLastTurn = false;
        inventoryFilter = "All";
        playerHungerCount = 100d;
        flags = new HashMap<>();
        flagInts = new HashMap<>();
        saveObjects = new HashMap<>();

        playerWeariness = 0;
        guiSettings = new GuiSettings();
        saveData = new SavedGameFile();
        dungeonRenderSharedData = new DungeonRenderSharedData();
    }


    /**
     * Each step checks for null on its own, so this can run before the render grouping service or
     * a zone exists, and either part is skipped when its target is absent.
     */
    public void clearCachedEntities() {
        if (entityRenderGroupingService != null) {
            entityRenderGroupingService.clear();
        }

        if (currentZone != null && currentZone.killedEntities != null) {
            currentZone.killedEntities.clear();
        }
    }

    public String getFlag(String flag, String defaultValue) {
        // Uses containsKey rather than a null check on get, so a key explicitly mapped to null
        // returns null instead of defaultValue.
        if (flags.containsKey(flag)) {
            return flags.get(flag);
        } else {
            return defaultValue;
        }
    }

    public String getFlag(String flag) {
        // A missing flag reads as an empty string here, not as null.
        return getFlag(flag, "");
    }

    public void clearFlag(String flag) {
        flags.remove(flag);
    }

    public void setFlag(String flag, String value) {
        flags.put(flag, value);
    }

    public void setFlag(String flag) {
        // Stores "1", which getFlagInt later parses as the integer 1.
        setFlag(flag, "1");
    }

    public boolean hasFlag(String flag) {
        // Tests only whether the key is present; the stored value is ignored, so a flag set to "0"
        // still returns true.
        return flags.containsKey(flag);
    }

    /**
     * Returns true if character creation container is active.
     */
    public boolean isCreatingCharacter() {
        // Outside focus mode, no focus elements or stacked layers are inspected, and the answer is
        // false even if a CharacterCreationContainer exists elsewhere.
        if (!GuiManager.Instance.isFocusMode) {
            return false;
        }

        // Checks the currently focused elements first, so the common case returns without walking
        // the stack.
        var isCreatingCharacter = GuiManager.Instance.focusElements.stream().anyMatch(x -> x instanceof CharacterCreationContainer);
        if (isCreatingCharacter) {
            return true;
        }

        // focusStack holds collections of elements, one per earlier focus layer. Flattening them
        // finds a character creation container that has been covered by another focused element.
        isCreatingCharacter = GuiManager.Instance.focusStack.stream()
                .flatMap(Collection::stream)
                .anyMatch(x -> x instanceof CharacterCreationContainer);
        if (isCreatingCharacter) {
            return true;
        }

        return false;
    }

    /** Use for things like bools, and integers */
    public <T> T getSaveData(String key, Class<T> clazz) {
        // If the key is missing, or holds an object of a different type, a new instance is built
        // through the class's no-argument constructor and stored. Later calls with the same key
        // then return that same object, so changes made to it persist in saveObjects. For example,
        // the first call for key "k" creates and stores an instance, and a second call returns
        // that exact instance. Reflection failures, such as a class without an accessible
        // no-argument constructor, are rethrown as a RuntimeException.
        Object savedObject = saveObjects.get(key);
        if (!clazz.isInstance(savedObject)) {
            try {
                savedObject = clazz.getDeclaredConstructor().newInstance();
            } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            saveObjects.put(key, savedObject);
        }

        // After the replacement step, savedObject is an instance of clazz, so the cast succeeds.
        if (clazz.isInstance(savedObject)) {
            return clazz.cast(savedObject);
        }


        return null;
    }

    public boolean playerInDungeon(String dungeonKey) {
        // When no zone is loaded the answer is false, whatever key is passed.
        if (currentZone == null) {
            return false;
        }

        var currentDungeonKey = currentZone.dungeonKey;

        // Compares the zone's dungeonKey with the requested key through StringUtils.isEqual rather
        // than calling equals on a field that may be null.
        return StringUtils.isEqual(currentDungeonKey, dungeonKey);
    }

    public int getFlagInt(String paramName, int defaultValue) {
        // Reads from flags through getFlag, so a missing flag yields an empty string, which
        // parseInt rejects, and the default is returned. For example, a value of "12" returns 12,
        // while "abc" or an absent flag returns defaultValue.
        var value = getFlag(paramName);
        // This branch is reached only when the key is present but mapped to null.
        if (value == null) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Translates a key through the localization service of the current serviceLocator instance.
     */
    public static String L(String string) {
        var service = GameContextService.serviceLocator;
        var localizationService = service.localizationService;
        return localizationService.localize(string);
    }

    public static String L(String string, Object... args) {
        // Localizes first and formats second, so the placeholders come from the translated string,
        // not from the key.
        var localizedString = L(string);
        return StringUtils.format(localizedString, args);
    }

    /**
     * Carries a literal fallback text. __value__ builds one only when
     * GameSettings.localizationDisabled is set and returns null otherwise. The L overload taking a
     * LocalizationValue reads .value only in that same disabled case, so the null is never
     * dereferenced while localization is enabled.
     */
    public static class LocalizationValue {
        public String value;

        public LocalizationValue(String value) {
            this.value = value;
        }

        public static LocalizationValue __value__(String value) {
            if (GameSettings.localizationDisabled) {
                return new LocalizationValue(value);
            } else {
                return null;
            }
        }
    }

    /**
     * Its factory ignores the argument and returns null. The L and C overloads that accept this
     * type discard it, so it only selects an overload.
     */
    public static class LocalizationDescription {
        public static LocalizationDescription __description__(String _ignored) {
            return null;
        }
    }

    /**
     * Like LocalizationDescription, its factory ignores the argument and returns null, and
     * L(string, LocalizationScope) drops it and localizes the key normally.
     */
    public static class LocalizationScope {
        public static LocalizationScope __scope__(String _ignored) {
            return null;
        }
    }

    @SuppressWarnings("EControl")
    public static String L(String string, LocalizationValue localizationValue) {
        // With localization disabled, the literal carried by localizationValue is returned instead
        // of a lookup by key. Otherwise the call behaves exactly like L(string).
        if (GameSettings.localizationDisabled) {
            return localizationValue.value;
        } else {
            return L(string);
        }
    }

    @SuppressWarnings("EControl")
    public static String L(String string, LocalizationValue localizationValue, Object... args) {
        // Picks the text by the same disabled-or-enabled rule as the two-argument overload, then
        // substitutes the arguments into it.
        var formatString = L(string, localizationValue);
        return StringUtils.format(formatString, args);
    }

    @SuppressWarnings("EControl")
    public static String L(String string, LocalizationValue localizationValue, LocalizationDescription _ignoredDescription, Object... args) {
        // The description is dropped, and the call is handled by the value-and-arguments overload.
        return GameContextService.L(string, localizationValue, args);
    }

    @SuppressWarnings("EControl")
    public static String L(String string, LocalizationDescription _ignored, Object... args) {
        // The description is dropped, and the key is localized and formatted as by L(string,
        // args).
        return GameContextService.L(string, args);
    }

    @SuppressWarnings("EControl")
    public static String L(String string, LocalizationScope _ignored) {
        return GameContextService.L(string);
    }

    /**
     * Delegates to ILocalizable.localText rather than to serviceLocator's localization service.
     */
    public static String L(ILocalizable iLocalizable) {
        return ILocalizable.localText(iLocalizable);
    }

    /**
     * Converts several texts at once through LocalizableText.localTexts and returns them as a list
     * of strings.
     */
    public static ArrayList<String> L(Collection<LocalizableText> localizableTexts) {
        return LocalizableText.localTexts(localizableTexts);
    }

    /**
     * Localizes the key without formatting and wraps the text in a ColoredStringLine with no color
     * or font maps.
     */
    public static ColoredStringLine C(String string) {
        var text = L(string);
        return ColoredStringLine.of(text);
    }

    public static ColoredStringLine C(String string, Object... args) {
        // Localizes and formats through L(string, args) before wrapping the result.
        var text = GameContextService.L(string, args);
        return ColoredStringLine.of(text);
    }

    public static ColoredStringLine C(String string, LocalizationDescription _ignored, Object... args) {
        // The description is dropped, and the call forwards to the plain arguments overload.
        return C(string, args);
    }

    public static ColoredStringLine C(String string, Map<String, Color> colorMap, Object... args) {
        // The text is localized and formatted before the color map is applied, so the map works on
        // the translated string.
        var text = GameContextService.L(string, args);
        return ColoredStringLine.of(text, colorMap);
    }

    public static ColoredStringLine C(String string, Map<String, Color> colorMap, Map<String, Font> fontMap, Object... args) {
        // Same as the color-map overload, but also passes the font map to ColoredStringLine.of.
        var text = GameContextService.L(string, args);
        return ColoredStringLine.of(text, colorMap, fontMap);
    }

    public static ColoredStringLine C(String string,
                                      Map<String, Color> colorMap,
                                      Map<String, Font> fontMap,
                                      Map<String, Tuple<Color, Font>> formatMap,
                                      Object... args) {
        // Passes all three maps to ColoredStringLine.of after localizing and formatting the text.
        var text = GameContextService.L(string, args);
        return ColoredStringLine.of(text, colorMap, fontMap, formatMap);
    }

    public static ColoredStringLine C(String string,
                                      LocalizationDescription _ignored,
                                      Map<String, Color> colorMap,
                                      Object... args) {
        // The description is dropped, and the call forwards to the color-map overload with the
        // same arguments.
        return C(string, colorMap, args);
    }
}
