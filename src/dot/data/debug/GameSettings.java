/*
 * Holds the game's global settings as mutable static fields, along with the frame timers and
 * garbage-collection statistics used for developer output. set copies values from a
 * GameSettingsConfig, and it adjusts existing timers only when a timer setting changed.
 * initializeTimers builds the timers from the current timer settings and registers a
 * garbage-collection listener that feeds gameStatePerformance. set may run before initializeTimers
 * because it skips null timers, and the timers built later then take the timer values that set
 * stored. The nested _Reflection_ class lets callers look up each public static field by name.
 */
package dot.data.debug;

import com.sun.management.GarbageCollectionNotificationInfo;
import com.sun.management.GcInfo;

import dalrovel.PerformanceValues;
import dalrovel.SimpleDecimalFormat;
import dalrovel.Timer;
import dalrovel.Timer.AverageType;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

public class GameSettings {
	public static int printDevHudInterval;
	/**
	 * Static booleans start as false, and enum and object fields start as null, until set copies a
	 * config in.
	 */
	public static boolean
			showBounds,
			showImageBounds,
			showDevHud,
			showOccupied,
			showGrid,
			showRooms,
			showPathfindingIslands,
			showWallGrid,
			printDevHud,
			
			// creature
			player_ignoreWalls,
			creature_showState,
			creature_showTimeRemaining,
			creature_showTicks,
			creature_showLineOfSight,
			creature_showTarget,
			creature_showPath,
			creature_showWanderGoal,
			
			// logging
			logErrors,
			debugMode,
			assertsEnabled,
			
			// start
			skipCameraCenterOnRest,
			devScriptLoading,
			skipClassSelection,
			// map
			map_reveal,
			map_reveal_walls,
			map_explore,
			ignoreEscapePrevention,
			revealUnderground,
			showRegions,
			disableMenuAnimation,
			outsideLoad,
			// data loading
			fileExistsChecks,
			validSoundsCheck,
			logPerformanceAll,
			loadAllFloorsIntoMemory,
			showReservedTiles,

			// test flag
			testFlag,
			revealTraps,
			showDurability,
			showWorldTurnLength,

			checkForUpdates,
			
			checkRequirements,
			showFactionInfluence,
			showDangerExact,
			showDialogKey,
			enableMouseInput, keyboardListNavigation, disableTutorials, enableEarlyEscape,
			hotbarAutoSwap;

	// performance debug settings
	public static final boolean logPerformanceTurnProcs = false, logPerformanceNpcTurnProcs = false,
			logPerformanceEvents = false, logPerformancePathFinding = false;
	/**
	 * These thresholds are in milliseconds, and set cannot change them because they are static
	 * final; they do appear in _Reflection_.fieldMap, but writing a static final field through
	 * reflection throws IllegalAccessException.
	 */
	public static final double logPerformanceProcMinimumMs = 0.01, logPerformanceNpcProcMinimumMs = 0.05,
			logPerformanceEventMinimumMs = 1.0, logPerformancePathMinimumMs = 1.0;

	/**
	 * set overwrites animationSpeed, gameSpeed and cameraSpeed, but it never assigns uiScale, so
	 * uiScale keeps 1.0 unless other code changes it.
	 */
	public static double
			animationSpeed = 1.0,
			gameSpeed = 1.0,
			cameraSpeed = 1.0,
			uiScale = 1.0;
	/**
	 * set never assigns either scale, so both stay at 1.0 unless other code writes them.
	 */
	public static float
			worldScaleLoaded = 1.0f,
			worldScale = 1.0f;
	public static boolean
			disableInstantEnemyMove,
			showResistOverhead,
			showUnidentified,
			muteMenuMusic,
			muteMusicWithoutFocus,
			showCombatLog, logWeaponsUsed;

	/**
	 * This field is null until set runs; the DebugGameSettings preset picks Ignore.
	 */
	public static CacheSetting cacheSetting;
	// halting
	public static EnemySightedMovementStopSetting enemySightedMovementHalting;
	public static EnemyAttacksMovementStopSetting enemyAttacksMovementStopSetting;
	/**
	 * set copies each _Forced field straight from its own config field and does not combine it
	 * with the plain field.
	 */
	public static EnemySightedMovementStopSetting enemySightedMovementHalting_Forced;
	public static EnemyAttacksMovementStopSetting enemyAttacksMovementStopSetting_Forced;
	public static boolean showPathWhileMoving,
			showNames;
	@Deprecated
	public static boolean enableGuiFade;
	public static boolean displayNameToggle,
			creatureDeathSounds,
			creatureTalkSounds, creatureDefensiveSounds, creatureAttackedSounds,
			creatureAnnounceSound,
			OSScaling, antiAliasing, footStepSounds, logWarnings, showXpGainInToolTips,
			// screen effects
			specialEffectsDisabled, // disables some screen effects
			// lighting (base)
			lightingEnabled, lightingPlayerTorch, lightingNormals;

	/**
	 * These lighting values are 0.0 until set copies them from the config.
	 */
	public static double
			// lighting
			lightingAmbient, lightingStrength, lightingBounce, lightingRelief, lightingBevel,
			lightingContact, lightingBloom, lightingKnee;
	public static int lightingGlowLevel;
	public static boolean
			// ux
			showLocationProsperityGoal,
			showArmyStrength,
			showFactionOverlay, // show faction overlay
			// overworld
			showOverworldAttackableLocations, // show attackable locations
			showOverworldVisitedLocations,
			showAbilityRequirements,
			ignoreAbilityRequirements,
			logSaves,
			showAbilityCoordinates,
			logCombatToFile,
			logCombatToFilePlayerOnly
	;

	// audio
	public static MusicPlayerType musicPlayer;
	public static SoundEffectType soundPlayer;
	/**
	 * The Auto default only lasts until the first set call, which replaces this field with
	 * whatever the config holds.
	 */
	public static AudioBufferProfile audioBufferProfile = AudioBufferProfile.Auto;

	/**
	 * This defaults to a 10-by-1 hotbar, and set overwrites both values.
	 */
	public static int
			hotbarColumns = 10, hotbarRows = 1;

	public static boolean
			keyboardShowTooltipsWhenActive = false,
			recipeShowOptionsSplit,
			recipeShowSorted;

	public static boolean
			femaleArmorCheck,
			developerMode;

	/**
	 * set does not assign shopVersionId, isWikiMode, saveLastResolutionWindowMode or the windowed
	 * launch sizes, so these keep their initial values unless other code changes them.
	 */
	public static byte
			shopVersionId = 2;

	public static boolean isWikiMode = false;

	public static boolean
			saveLastResolutionWindowMode
			;

	public static int
			windowedLaunchWidth, windowedLaunchHeight;
	public static boolean localizationDisabled = false;
	/**
	 * set copies config.localizationKey as it is, so the config must supply a non-null key to keep
	 * this annotation's contract.
	 */
	@NotNull
	public static String localizationKey = "root";
	public static boolean localizationTransliteration = false;
	public static boolean skipPassTime = false;
	public static boolean allowDiagonalPathing = false;
	/**
	 * These defaults of 100 history entries and 4 notifications hold only until set copies the
	 * config's values.
	 */
	public static int textHistoryMaxSize = 100;
	public static int maxNotificationTexts = 4;
	public static boolean headless = false;
	public static boolean showItemTooltipPrice = false;

	/**
	 * Copies the config into the statics in a single pass with no validation. Afterwards, every
	 * field except the timer triple simply mirrors the config, including null enums or strings.
	 */
	public static void set(GameSettingsConfig config) {
		// show
		showBounds = config.showBounds;
		showImageBounds = config.showImageBounds;
		showDevHud = config.showDevHud;
		showOccupied = config.showOccupied;
		showGrid = config.showGrid;
		showRooms = config.showRooms;
		showPathfindingIslands = config.showPathfindingIslands;
		showWallGrid = config.showWallGrid;
		printDevHud = config.printDevHud;
		printDevHudInterval = config.printDevHudInterval;
		// creature overlay
		player_ignoreWalls = config.player_ignoreWalls;
		creature_showState = config.creature_showState;
		creature_showTimeRemaining = config.creature_showTimeRemaining;
		creature_showTicks = config.creature_showTicks;
		creature_showLineOfSight = config.creature_showLineOfSight;
		creature_showTarget = config.creature_showTarget;
		creature_showPath = config.creature_showPath;
		creature_showWanderGoal = config.creature_showWanderGoal;
		// timers
		{
			// Keep the previous timer settings so the check below can tell whether the config
			// changes any of them.
			int beforeTimerSampleSize = timerSampleSize;
			AverageType beforeTimerAverageType = timerAverageType;
			int beforeTimerFormatPrecision = timerFormatPrecision;
			timerSampleSize = config.timerSampleSize;
			timerAverageType = config.timerAverageType;
			timerFormatPrecision = config.timerFormatPrecision;
			// only touch the existing timers when a timer setting changed
			if (timerSampleSize != beforeTimerSampleSize
					|| timerAverageType != beforeTimerAverageType
					|| timerFormatPrecision != beforeTimerFormatPrecision) {
				// The array holds the current field values, so its entries are null if
				// initializeTimers has not run yet. In that case this loop does nothing, and
				// initializeTimers later reads the new static values.
				Timer[] timers = getTimers();
				for (Timer timer : timers) {
					if (timer == null) {
						continue;
					}
					// The sample size goes through a setter, but the average type and precision
					// are assigned directly to the timer's fields.
					timer.setSampleSize(timerSampleSize);
					timer.averageType = timerAverageType;
					timer.formatPrecision = timerFormatPrecision;
				}
			}
		}
		// logging
		logErrors = config.logErrors;
		debugMode = config.debugMode;
		assertsEnabled = config.assertsEnabled;
		loadAllFloorsIntoMemory = config.loadAllFloorsIntoMemory;
		skipCameraCenterOnRest = config.skipCameraCenterOnRest;
		devScriptLoading = config.devScriptLoading;
		skipClassSelection = config.skipClassSelection;
		map_reveal = config.map_reveal;
		map_reveal_walls = config.map_reveal_walls;
		map_explore = config.map_explore;
		ignoreEscapePrevention = config.ignoreEscapePrevention;
		revealUnderground = config.revealUnderground;
		showRegions = config.showRegions;
		disableMenuAnimation = config.disableMenuAnimation;
		outsideLoad = config.outsideLoad;
		fileExistsChecks = config.fileExistsChecks;
		validSoundsCheck = config.validSoundsCheck;
		logPerformanceAll = config.logPerformanceAll;
		showReservedTiles = config.showReservedTiles;
		// test flag
		testFlag = config.testFlag;
		revealTraps = config.revealTraps;
		showDurability = config.showDurability;
		showWorldTurnLength = config.showWorldTurnLength;
		checkRequirements = config.checkRequirements;
		showFactionInfluence = config.showFactionInfluence;
		showDangerExact = config.showDangerExact;
		showDialogKey = config.showDialogKey;
		enableMouseInput = config.enablePathing;
		keyboardListNavigation = config.keyboardListNavigation;
		disableTutorials = config.disableTutorials;
		enableEarlyEscape = config.enableEarlyEscape;
		hotbarAutoSwap = config.hotbarAutoSwap;
		animationSpeed = config.animationSpeed;
		gameSpeed = config.gameSpeed;
		cameraSpeed = config.cameraSpeed;
		disableInstantEnemyMove = config.disableInstantEnemyMove;
		showResistOverhead = config.showResistOverhead;
		showUnidentified = config.showUnidentified;
		muteMenuMusic = config.muteMenuMusic;
		muteMusicWithoutFocus = config.muteMusicWithoutFocus;
		showCombatLog = config.showCombatLog;
		logWeaponsUsed = config.logWeaponsUsed;
		cacheSetting = config.cacheSetting;
		// halting
		enemySightedMovementHalting = config.enemySightedMovementHalting;
		enemyAttacksMovementStopSetting = config.enemyAttacksMovementStopSetting;
		enemySightedMovementHalting_Forced = config.enemySightedMovementHalting_Forced;
		enemyAttacksMovementStopSetting_Forced = config.enemyAttacksMovementStopSetting_Forced;
		showPathWhileMoving = config.showPathWhileMoving;
		showNames = config.showNames;
		enableGuiFade = config.enableGuiFade;
		displayNameToggle = config.displayNameToggle;
		creatureDeathSounds = config.creatureDeathSounds;
		creatureTalkSounds = config.creatureTalkSounds;
		creatureDefensiveSounds = config.creatureDefensiveSounds;
		creatureAttackedSounds = config.creatureAttackedSounds;
		creatureAnnounceSound = config.creatureAnnounceSound;
		OSScaling = config.OSScaling;
		antiAliasing = config.antiAliasing;
		footStepSounds = config.footStepSounds;
		logWarnings = config.logWarnings;
		showXpGainInToolTips = config.showXpGainInToolTips;
		specialEffectsDisabled = config.specialEffectsDisabled;
		lightingEnabled = config.lightingEnabled;
		lightingPlayerTorch = config.lightingPlayerTorch;
		lightingAmbient = config.lightingAmbient;
		lightingStrength = config.lightingStrength;
		lightingBounce = config.lightingBounce;
		lightingRelief = config.lightingRelief;
		lightingNormals = config.lightingNormals;
		lightingBevel = config.lightingBevel;
		lightingContact = config.lightingContact;
		lightingBloom = config.lightingBloom;
		lightingKnee = config.lightingKnee;
		lightingGlowLevel = config.lightingGlowLevel;
		// ux
		showLocationProsperityGoal = config.showLocationProsperityGoal;
		showArmyStrength = config.showArmyStrength;
		showFactionOverlay = config.showFactionOverlay;
		showOverworldAttackableLocations = config.showOverworldAttackableLocations;
		showOverworldVisitedLocations = config.showOverworldVisitedLocations;
		showAbilityRequirements = config.showAbilityRequirements;
		ignoreAbilityRequirements = config.ignoreAbilityRequirements;
		// audio
		musicPlayer = config.musicPlayer;
		soundPlayer = config.soundPlayer;
		audioBufferProfile = config.audioBufferProfile;
		logSaves = config.logSaves;
		showAbilityCoordinates = config.showAbilityCoordinates;
		logCombatToFile = config.logCombatToFile;
		logCombatToFilePlayerOnly = config.logCombatToFilePlayerOnly;

		hotbarColumns = config.hotbarColumns;
		hotbarRows = config.hotbarRows;
		keyboardShowTooltipsWhenActive = config.keyboardShowTooltipsWhenActive;
		recipeShowOptionsSplit = config.recipeShowOptionsSplit;
		recipeShowSorted = config.recipeShowSorted;
		femaleArmorCheck = config.femaleArmorCheck;
		developerMode = config.developerMode;
		checkForUpdates = config.checkForUpdates;

		localizationDisabled = config.localizationDisabled;
		localizationKey = config.localizationKey;
		localizationTransliteration = config.localizationTransliteration;
		skipPassTime = config.skipPassTime;
		allowDiagonalPathing = config.allowDiagonalPathing;
		textHistoryMaxSize = config.textHistoryMaxSize;
		maxNotificationTexts = config.maxNotificationTexts;
		headless = config.headless;
		showItemTooltipPrice = config.showItemTooltipPrice;
	}

	/**
	 * These statics are initialized when the class loads, before any method can run. So set always
	 * compares against 200, the default type and 3 the first time it is called.
	 */
	public static int timerSampleSize = 200;
	public static AverageType timerAverageType = Timer.DEFAULT_AVERAGE_TYPE;
	public static int timerFormatPrecision = 3;
	/**
	 * These stay null until initializeTimers assigns them.
	 */
	public static Timer
			lastEventAvg, fpsTimer, sleepTimer, lastRenderAvg, lastSystemAvg, lastGuiAvg, steamTimerAvg,
			outerLoopAvg, prepAvg, drawGround, drawWall, drawEntity, worldTurn, drawHoverTile, drawEntityOverTop,
			drawSpecialEffects, drawLighting;
	public static int lightingLightCount;

	/**
	 * Builds a new array from the current field values on every call, so reassigned timers show up
	 * here. A new timer field has to be added here and in initializeTimers, or set and the setup
	 * loop will never reach it.
	 */
	private static Timer[] getTimers() {
		Timer[] timers = {
				lastEventAvg, fpsTimer, sleepTimer, lastRenderAvg, lastSystemAvg, lastGuiAvg, steamTimerAvg,
				outerLoopAvg, prepAvg, drawGround, drawWall, drawEntity, worldTurn, drawHoverTile, drawEntityOverTop,
				drawSpecialEffects, drawLighting,
		};
		return timers;
	}

	/**
	 * Its static block runs the first time the nested class is used, not when GameSettings loads.
	 * The keys are Java field names such as "gameSpeed", and the map also includes the final
	 * constants and the Timer fields.
	 */
	public static class _Reflection_ {
		public static HashMap<String, Field> fieldMap = new HashMap<>();
		static {
			// getDeclaredFields gives no particular order, but field names are unique within a
			// class, so put never replaces an entry.
			Field[] fields = GameSettings.class.getDeclaredFields();
			for (Field field : fields) {
				int modifiers = field.getModifiers();
				if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
					String name = field.getName();
					fieldMap.put(name, field);
				}
			}
		}
	}

	/**
	 * Replaces all seventeen timers with fresh ones sized by timerSampleSize, which discards any
	 * samples they had gathered.
	 */
	public static void initializeTimers() {
		lastEventAvg = new Timer(timerSampleSize);
		fpsTimer = new Timer(timerSampleSize);
		sleepTimer = new Timer(timerSampleSize);
		lastRenderAvg = new Timer(timerSampleSize);
		lastSystemAvg = new Timer(timerSampleSize);
		lastGuiAvg = new Timer(timerSampleSize);
		steamTimerAvg = new Timer(timerSampleSize);
		outerLoopAvg = new Timer(timerSampleSize);
		prepAvg = new Timer(timerSampleSize);
		drawGround = new Timer(timerSampleSize);
		drawWall = new Timer(timerSampleSize);
		drawEntity = new Timer(timerSampleSize);
		worldTurn = new Timer(timerSampleSize);
		drawHoverTile = new Timer(timerSampleSize);
		drawEntityOverTop = new Timer(timerSampleSize);
		drawSpecialEffects = new Timer(timerSampleSize);
		drawLighting = new Timer(timerSampleSize);

		// Every timer field was just assigned, so this loop needs no null check; the average type
		// and precision are applied here because the constructor only takes the sample size.
		Timer[] timers = getTimers();
		for (Timer timer : timers) {
			timer.averageType = timerAverageType;
			timer.formatPrecision = timerFormatPrecision;
		}
		// The listener reads this static field each time it fires, so its statistics go to
		// whichever PerformanceValues instance is current at that moment.
		gameStatePerformance = new PerformanceValues();
		// There is one bean for each collector of the running JVM, often separate beans for young
		// and old generation collections.
		List<GarbageCollectorMXBean> gcList = ManagementFactory.getGarbageCollectorMXBeans();
		for (GarbageCollectorMXBean gcBean : gcList) {

			// Garbage Collector callback
			NotificationEmitter emitter = (NotificationEmitter) gcBean;
			NotificationListener task = (Notification notification, Object handback) -> {

				// We get the Notification and we check that it's a GC notification
				String type = notification.getType();
				// An emitter can send other notification types, and only garbage-collection
				// notifications carry the CompositeData that from() parses.
				boolean isGarbageCollection = type.equals(GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION);
				if (!isGarbageCollection) {
					return;
				}
				// Get the information About the GC
				GarbageCollectionNotificationInfo info = GarbageCollectionNotificationInfo
						.from((CompositeData) notification.getUserData());

				// Name, action and cause of the GC
				String gcName = info.getGcName();
				String gcAction = info.getGcAction();
				String gcCause = info.getGcCause();

				// Here are the size of the memory before and after the GC
				GcInfo gcInfo = info.getGcInfo();
				// en masse get garbage freed
				long duration = gcInfo.getDuration();
				// Sums the used bytes over all memory pools. For example, pools using 300 MB and
				// 50 MB before collection and 120 MB and 50 MB after give 350 MB before, 170 MB
				// after and 180 MB freed.
				long beforeUsed = gcInfo.getMemoryUsageBeforeGc().values().stream().mapToLong(u -> u.getUsed()).sum();
				long afterUsed = gcInfo.getMemoryUsageAfterGc().values().stream().mapToLong(u -> u.getUsed()).sum();
				long freed = beforeUsed - afterUsed;
				// getDuration reports the collection time in milliseconds, and it is recorded
				// together with the freed byte count.
				gameStatePerformance.gc(duration, freed);
				// The console line is printed only while printDevHud is on, whereas the statistics
				// above are recorded on every collection.
				if (printDevHud) {
					System.out.printf("[GC] %s (%s) cause: %s, duration: %s ms, freed: %s (%s -> %s)%n%n", gcName, gcAction, gcCause,
							SimpleDecimalFormat.formatDecimal(duration, 3), Utils.formatBytesDev(freed), Utils.formatBytesDev(beforeUsed),
							Utils.formatBytesDev(afterUsed));
				}
			};
			// A null filter means the listener receives every notification, so the type check
			// inside the lambda does the filtering; the handback is unused.
			emitter.addNotificationListener(task, null, null);
		}
	}

	/**
	 * This stays null until initializeTimers creates it.
	 */
	public static PerformanceValues gameStatePerformance;
}
