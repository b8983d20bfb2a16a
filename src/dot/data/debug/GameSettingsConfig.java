/*
 * Holds the game's settings and debug switches as public mutable fields, each starting at the
 * default written beside it. The class has no methods, so callers read and assign the fields
 * directly, and nothing here checks ranges, combinations or nulls. Most flags start false. The
 * ones that start true are logErrors, enablePathing, muteMusicWithoutFocus, showPathWhileMoving,
 * the five creature sound flags, footStepSounds, lightingPlayerTorch, lightingNormals,
 * showArmyStrength, recipeShowOptionsSplit and checkForUpdates.
 */
package dot.data.debug;

import dalrovel.Timer;
import dalrovel.annotations.NotNull;

public class GameSettingsConfig {
	public boolean showBounds = false;
	public boolean showImageBounds = false;
	public boolean showDevHud = false;
	public boolean showOccupied = false;
	public boolean showGrid = false;
	public boolean showRooms = false;
	public boolean showPathfindingIslands = false;
	public boolean showWallGrid = false;
	
	public boolean printDevHud = false;
	/**
	 * A plain int defaulting to 3; its unit and any lower limit are not set here, so zero or a
	 * negative value is stored as given.
	 */
	public int printDevHudInterval = 3;
	
	public boolean player_ignoreWalls = false;
	
	public boolean creature_showState = false;
	public boolean creature_showTimeRemaining = false;
	public boolean creature_showTicks = false;
	public boolean creature_showLineOfSight = false;
	public boolean creature_showTarget = false;
	public boolean creature_showPath = false;
	public boolean creature_showWanderGoal = false;
	
	public int timerSampleSize = 200;
	/**
	 * Defaults to Timer's own constant rather than a fixed choice, so changing
	 * Timer.DEFAULT_AVERAGE_TYPE changes this default too.
	 */
	public Timer.AverageType timerAverageType = Timer.DEFAULT_AVERAGE_TYPE;
	public int timerFormatPrecision = 3;
	
	public boolean logErrors = true;
	public boolean debugMode = false;

	public boolean assertsEnabled = false;

	public boolean loadAllFloorsIntoMemory = false;
	public boolean skipCameraCenterOnRest = false;
	public boolean devScriptLoading = false;
	public boolean skipClassSelection = false;
	public boolean map_reveal = false;
	public boolean map_reveal_walls = false;
	
	public boolean map_explore = false;
	public boolean ignoreEscapePrevention = false;
	public boolean revealUnderground = false;
	public boolean showRegions = false;
	
	public boolean disableMenuAnimation = false;
	
	public boolean outsideLoad = false;
	
	public boolean fileExistsChecks = false;
	public boolean validSoundsCheck = false;
	public boolean logPerformanceAll = false;
	
	public boolean showReservedTiles = false;
	
	public boolean testFlag = false;
	public boolean revealTraps = false;
	public boolean showDurability = false;
	public boolean showWorldTurnLength = false;
	public boolean checkRequirements = false;
	public boolean showFactionInfluence = false;
	public boolean showDangerExact = false;
	
	public boolean showDialogKey = false;
	public boolean enablePathing = true;
	
	public boolean keyboardListNavigation = false;
	
	public boolean disableTutorials = false;
	public boolean enableEarlyEscape = false;
	
	public boolean hotbarAutoSwap = false;
	
	/**
	 * The speed and scale fields all start at 1 and carry no bounds here, so zero or negative
	 * values are kept unchanged.
	 */
	public double animationSpeed = 1;
	public double gameSpeed = 1;
	public double cameraSpeed = 1;
	public float uiScale = 1;
	public float worldScaleLoaded = 1;
	/**
	 * worldScale and worldScaleLoaded are separate fields with the same default, so assigning one
	 * leaves the other as it was.
	 */
	public float worldScale = 1;
	
	public boolean disableInstantEnemyMove = false;
	
	public boolean showResistOverhead = false;
	public boolean showUnidentified = false;
	
	public boolean muteMenuMusic = false;
	public boolean muteMusicWithoutFocus = true;
	public boolean showCombatLog = false;
	public boolean logWeaponsUsed = false;
	
	public CacheSetting cacheSetting = CacheSetting.Load;
	public EnemySightedMovementStopSetting enemySightedMovementHalting = EnemySightedMovementStopSetting.AnyEnemy;
	public EnemyAttacksMovementStopSetting enemyAttacksMovementStopSetting = EnemyAttacksMovementStopSetting.AnyAttack;
	/**
	 * The _Forced variants start at DoNotStop, unlike the plain settings above, which start at
	 * AnyEnemy and AnyAttack, so the two pairs differ by default.
	 */
	public EnemySightedMovementStopSetting enemySightedMovementHalting_Forced = EnemySightedMovementStopSetting.DoNotStop;
	public EnemyAttacksMovementStopSetting enemyAttacksMovementStopSetting_Forced = EnemyAttacksMovementStopSetting.DoNotStop;
	public boolean showPathWhileMoving = true;
	
	public boolean showNames = false;
	public boolean enableGuiFade = false;
	public boolean displayNameToggle = false;
	
	public boolean creatureDeathSounds = true;
	public boolean creatureTalkSounds = true;
	public boolean creatureDefensiveSounds = true;
	public boolean creatureAttackedSounds = true;
	public boolean creatureAnnounceSound = true;
	
	public boolean OSScaling = false;
	public boolean antiAliasing = false;
	
	public boolean footStepSounds = true;
	
	public boolean logWarnings = false;
	
	public boolean showXpGainInToolTips = false;
	
	public boolean specialEffectsDisabled = false;
	/**
	 * Lighting starts disabled, and the tuning numbers below are only starting values; none of
	 * them, including the int lightingGlowLevel, has a range check here.
	 */
	public boolean lightingEnabled = false;
	public boolean lightingPlayerTorch = true;
	public double lightingAmbient = 0.20;
	public double lightingStrength = 1.6;
	public double lightingBounce = 0.55;
	public double lightingRelief = 0.55;
	public boolean lightingNormals = true;
	public double lightingBevel = 0.60;
	public double lightingContact = 0.45;
	public double lightingBloom = 0.40;
	public double lightingKnee = 0.75;
	public int lightingGlowLevel = 80;
	
	public boolean showOverworldAttackable = false;
	public boolean showLocationProsperityGoal = false;
	public boolean showArmyStrength = true;
	public boolean showFactionOverlay = false;
	public boolean showOverworldAttackableLocations = false;
	public boolean showOverworldVisitedLocations = false;
	
	public boolean showAbilityRequirements = false;
	public boolean ignoreAbilityRequirements = false;
	
	/**
	 * The music and sound choices use this package's enums: MusicPlayerType offers two values and
	 * SoundEffectType three.
	 */
	public MusicPlayerType musicPlayer = MusicPlayerType.JOrbis;
	public SoundEffectType soundPlayer = SoundEffectType.JavaSourceLine;
	public AudioBufferProfile audioBufferProfile = AudioBufferProfile.Auto;
	
	public boolean logSaves = false;
	
	public boolean showAbilityCoordinates = false;
	public boolean logCombatToFile = false;
	public boolean logCombatToFilePlayerOnly = false;
	
	/**
	 * Two separate counts defaulting to 10 and 1; nothing here keeps either above zero.
	 */
	public int hotbarColumns = 10;
	public int hotbarRows = 1;
	
	public boolean keyboardShowTooltipsWhenActive = false;
	
	public boolean recipeShowOptionsSplit = true;
	public boolean recipeShowSorted = false;
	
	public boolean femaleArmorCheck = false;
	
	public boolean developerMode = false;
	public boolean checkForUpdates = true;
	
	public boolean localizationDisabled = false;
	@NotNull
	public String localizationKey = "root";
	public boolean localizationTransliteration = false;
	
	public boolean skipPassTime = false;
	public boolean allowDiagonalPathing = false;
	
	/**
	 * Both limits are plain ints with no check here that they stay positive.
	 */
	public int textHistoryMaxSize = 100;
	public int maxNotificationTexts = 4;
	
	public boolean headless = false;
	
	public boolean showItemTooltipPrice = false;
}
