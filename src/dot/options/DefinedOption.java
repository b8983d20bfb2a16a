/*
 * Base type for one configurable setting: a string key and a display name, plus a pending value
 * that subclasses accept as text through set and report back as text through getSelectedItem.
 * Subclasses raise hasChanged when set moves to a different value, and apply pushes the current
 * value into the game. applyIfChanged joins these two steps: it applies only when the flag is
 * raised and then clears it through markApplied. The string constants are the keys that identify
 * each option, and the remaining fields hold display data such as category, sub-category and
 * tooltip text.
 */
package dot.options;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public abstract class DefinedOption {
	/**
	 * The string value, not the constant's name, is what ends up in the key field, and several
	 * values differ from their names; for example CapFPS is "capfps" and MuteMenuMusic is
	 * "menuMusic".
	 */
	public static final String WindowMode = "windowMode";
	public static final String DisplayNameMode = "displayNameMode";
	public static final String GameSpeed = "gameSpeed";
	public static final String CameraSpeed = "cameraSpeed";
	public static final String EnemySightedHalting = "enemySightedHalting";
	public static final String EnemyAttackHalting = "enemyAttackHalting";
	public static final String SpecialEffectsDisabled = "specialEffectsDisabled";
	public static final String EnemySightedHaltingForced = "enemySightedHaltingForced";
	public static final String EnemyAttackHaltingForced = "enemyAttackHaltingForced";
	public static final String AnimationSpeed = "animationSpeed";
	public static final String RenderMode = "renderMode";
	public static final String Lighting = "lighting";
	public static final String DebugMode = "debugMode";
	public static final String PerformanceLog = "performanceLog";
	public static final String SoundEffects = "soundEffects";
	public static final String Music = "music";
	public static final String MuteMenuMusic = "menuMusic";
	public static final String DisableMouseMovement = "disableMouseMovement";
	public static final String KeyboardListNavigation = "keyboardListNavigation";
	public static final String abilityBarAutoSwap = "abilityBarAutoSwap";
	public static final String UIScale = "uiScale";
	public static final String OsScaling = "osScaling";
	public static final String WorldScaling = "worldScaling";
	public static final String AntiAliasing = "antiAlias";
	public static final String MusicPlayer = "musicPlayer";
	public static final String SoundEffectPlayer = "soundEffectPlayer";
	public static final String AudioLatency = "audioLatency";
	public static final String SaveFileLog = "saveFileLog";
	public static final String CombatLog = "combatLog";
	public static final String CheckForUpdates = "checkForUpdates";
	public static final String AbilityBarColumns = "abilityBarColumns";
	public static final String AbilityBarRows = "abilityBarRows";
	public static final String KeyboardShowTooltipsWhenActive = "keyboardShowTooltipsWhenActive";
	public static final String RecipeShowOptionsSplit = "recipeShowOptionsSplit";
	public static final String RecipeShowSorted = "recipeShowSorted";
	public static final String WindowedLaunchSize = "windowedLaunchSize";
	public static final String WindowedLaunchWidth = "windowedLaunchWidth";
	public static final String WindowedLaunchHeight = "windowedLaunchHeight";
	public static final String Language = "language";
	public static final String DisableTutorial = "disable_tutorial";
	public static final String EnableFastStart = "enable_fast_start";
	public static final String FootstepSounds = "footstepSounds";
	public static final String CreatureDeathSounds = "creatureDeathSounds";
	public static final String CreatureTalkSounds = "creatureTalkSounds";
	public static final String CreatureAttackedSounds = "creatureAttackedSounds";
	public static final String CreatureAnnounceSounds = "creatureAnnounceSounds";
	public static final String CapFPS = "capfps";
	public static final String ScreenTinting = "screenTinting";
	public static final String ShowResistOverhead = "showResistOverhead";
	public static final String ShowXpGain = "showXpGain";
	public static final String ShowAbilityRequirements = "showAbilityRequirements";
	public static final String ShowCombatLog = "showCombatLog";
	public static final String LogWeaponsUsed = "logWeaponsUsed";
	public static final String ShowPathWhileMoving = "showPathWhileMoving";
	public static final String DisableTurnDelay = "disableTurnDelay";
	public static final String AscensionKnight = "class_knight";
	public static final String AscensionWarrior = "class_warrior";
	public static final String AscensionRogue = "class_rogue";
	public static final String AscensionRanger = "class_ranger";
	public static final String AscensionTraveller = "class_traveller";
	public static final String AscensionBrawler = "class_brawler";
	public static final String AscensionChef = "class_chef";
	public static final String AscensionDruid = "class_druid";
	public static final String AscensionCommoner = "class_commoner";
	public static final String AscensionPyromancer = "class_pyromancer";
	public static final String AscensionFulminar = "class_fulminar";
	/**
	 * These last three keys are the ones listed in DefinedOptionHidden.settings.
	 */
	public static final String allowDiagonalPathing = "allowDiagonalPathing";
	public static final String textHistoryMaxSize = "textHistoryMaxSize";
	public static final String maxNotificationTexts = "maxNotificationTexts";


	public final String key;
	public final LocalizableText name;
	/**
	 * The constructor does not set this, so it stays null until assigned, as do aboveText and
	 * toolTipTextRefresher.
	 */
	public LocalizableText toolTipText;
	/**
	 * Starts false; DefinedOptionHidden sets it to true.
	 */
	public boolean applyAlways;
	/**
	 * When true, getDisplayName marks the name with an asterisk.
	 */
	public boolean requireRestart;
	/**
	 * Protected so that subclasses can raise it in set; within this class only markApplied clears
	 * it.
	 */
	protected boolean hasChanged;
	public String category;
	public LocalizableText subCategory;
	public LocalizableText aboveText;
	public ICommand toolTipTextRefresher;

	public DefinedOption(String key, LocalizableText name) {
		this.key = key;
		this.name = name;
		this.hasChanged = false;
		this.applyAlways = false;
		this.requireRestart = false;
		this.category = "";
		this.subCategory = LocalizableText.T("");
	}

	/**
	 * Takes the text form of a value; each subclass parses it and decides whether to flag a
	 * change, and DefinedOptionSimple never flags one.
	 */
	public abstract void set(String key);

	/**
	 * Text form of the current value, the counterpart of set; the dropdown and simple kinds may
	 * return null.
	 */
	public abstract String getSelectedItem();


	public void markApplied() {
		hasChanged = false;
	}

	public boolean hasChanged() {
		return hasChanged;
	}

	/**
	 * If apply throws, markApplied is never reached, so the flag stays raised and a later call
	 * tries again.
	 */
	public void applyIfChanged() {
		if (!hasChanged) return;
		apply();
		markApplied();
	}

	/**
	 * Applies the current value whether or not it changed; applyIfChanged is the call that checks
	 * the flag.
	 */
	public abstract void apply();

	/**
	 * With requireRestart set, the name is combined with "*" through LocalizableText.Tc, so the
	 * user sees that the setting needs a restart; otherwise the name is returned as it is.
	 */
	public LocalizableText getDisplayName() {
		LocalizableText displayName = name;
		if (requireRestart) {
			displayName = LocalizableText.Tc(displayName, "*");
		}
		return displayName;
	}

	public void refreshText() {
		// Does nothing when no refresher has been assigned.
		if (toolTipTextRefresher == null) return;
		toolTipTextRefresher.execute();
	}
}
