/*
 * Builds the full catalogue of options once, at construction, and keeps it both as an ordered list
 * and as a key lookup. Each option is given apply actions, built here as lambdas that write
 * GameSettings or GameManager fields or call services from the GameContextService. At startup,
 * partialLoad reads settings.json and applies every option but the window mode. Later the options
 * screen sets values through setOption, and applyChanges applies them and saves. save writes each
 * option's selected item key as a string, and load turns stored text back into set calls by key.
 */
package dot.options;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dot.GameContextService;
import dot.Logger;
import dot.Main;
import dot.WindowMode;
import dot.controls.KeyBindings;
import dot.data.debug.AudioBufferProfile;
import dot.data.debug.EnemyAttacksMovementStopSetting;
import dot.data.debug.EnemySightedMovementStopSetting;
import dot.data.debug.GameSettings;
import dot.data.debug.MusicPlayerType;
import dot.data.debug.SoundEffectType;
import dot.data.localization.LocalizationBundleBank;
import dot.gui.options.events.HotbarOptionUpdateEvent;

import dalrovel.FileUtils;
import dalrovel.GameManager;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.localization.LocalizableText;
import dalrovel.localization.LocalizationBundle;
import dalrovel.localization.LocalizationService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

/**
 * The catalogue of user options. Each option pushes its value into GameSettings or a service when
 * applied, and the selected values are kept in settings.json in the working folder (OS adjusted).
 * Options with an empty category are stored but not shown on the options screen.
 */
public class OptionsService {

	/**
	 * Only a file name; getSettingsPath adjusts it for the OS before every read and write.
	 */
	public static final String SettingsFile = "settings.json";

	/**
	 * Category names stored on each option by add; stored-only options get the empty string
	 * instead.
	 */
	public static final String General = "General";
	public static final String Movement = "Movement";
	public static final String Audio = "Audio";
	public static final String Graphics = "Graphics";
	public static final String Controls = "Controls";

	/**
	 * In ascending scale order; stepping through the scales relies on it.
	 */
	public enum UIScale {
		Scale75(0.75, "75%"),
		Scale100(1.0, "100%"),
		Scale125(1.25, "125%"),
		Scale150(1.5, "150%"),
		Scale175(1.75, "175%"),
		Scale200(2.0, "200%"),
		;

		/**
		 * Compared with GameSettings.uiScale by exact double equality when the drop-down is built,
		 * so a setting such as 1.1 matches no constant.
		 */
		public final double scale;
		public final String description;

		UIScale(double scale, String description) {
			this.scale = scale;
			this.description = description;
		}

		/**
		 * Writes the setting first and then resets the GUI scale.
		 */
		public void apply() {
			GameSettings.uiScale = scale;
			GuiManager.resetUiScale();
		}
	}

	/**
	 * Item keys are String.valueOf of these values and labels are rounded percents: 0.75 gives key
	 * "0.75" and label "75%". A current speed not in the list leaves its drop-down with no
	 * selection.
	 */
	private static final double[] speeds = { 0.5, 0.75, 1.0, 1.25, 1.5, 2.0, 3.0 };
	/**
	 * GameSettings.worldScale is a float. Every value here is exactly representable as a float, so
	 * widening back to double gives the same key text.
	 */
	private static final double[] worldScales = { 1.0, 1.25, 1.5, 1.75, 2.0 };
	/**
	 * Width and height pairs kept as strings. Each pair forms an item key such as "1600x900" and
	 * is parsed with Integer.parseInt only when that item is applied.
	 */
	private static final String[][] windowSizes = { { "1280", "768" }, { "1366", "768" }, { "1600", "900" }, { "1920", "1080" } };

	/**
	 * Gives apply actions access to the music, sound, localization and key binding services and to
	 * the window object.
	 */
	private final GameContextService service;

	/**
	 * Every loop in this class walks this list, so apply and save order follow the order in which
	 * the add methods ran. definedOptionsByKey serves lookups by key from setOption, load and the
	 * window code.
	 */
	public final ArrayList<DefinedOption> definedOptions = new ArrayList<>();
	public final HashMap<String, DefinedOption> definedOptionsByKey = new HashMap<>();

	/**
	 * Every builder reads the current GameSettings or GameManager value to pick its initial item.
	 * Those fields must therefore already hold their values when this runs.
	 */
	public OptionsService(GameContextService service) {
		this.service = service;

		addGeneralOptions();
		addMovementOptions();
		addAudioOptions();
		addGraphicsOptions();
		addControlOptions();
		addStoredOptions();

		// The values above mirror the current settings, so none counts as a change yet.
		for (DefinedOption option : definedOptions) {
			option.markApplied();
		}
	}

	/**
	 * Reads settings.json, when there is one, and applies every option except the window mode,
	 * which needs the window and is taken up when the window is created.
	 */
	public void partialLoad() {
		// load only sets values; the loop below applies them and marks each applied.
		load();
		for (DefinedOption option : definedOptions) {
			if (option.key.equals(DefinedOption.WindowMode)) continue;
			option.apply();
			option.markApplied();
		}
	}

	/**
	 * Returns null when the key is unknown.
	 */
	public DefinedOption getOption(String key) {
		return definedOptionsByKey.get(key);
	}

	/**
	 * Null when there is no such option.
	 */
	public String getOptionSelectedKey(String key) {
		DefinedOption option = definedOptionsByKey.get(key);
		if (option == null) return null;
		// Returns the selected item key, which can be null even for a known option.
		return option.getSelectedItem();
	}

	/**
	 * Sets the value without applying it. Returns the option, or null when the key is unknown.
	 */
	public DefinedOption setOption(String key, String value) {
		DefinedOption option = definedOptionsByKey.get(key);
		if (option == null) {
			Logger.warning("Unknown option '" + key + "'.");
			return null;
		}
		option.set(value);
		return option;
	}

	/**
	 * Unknown keys are ignored silently, unlike setOption, which logs a warning.
	 */
	public void markApplied(String key) {
		DefinedOption option = definedOptionsByKey.get(key);
		if (option == null) return;
		option.markApplied();
	}

	/**
	 * Applies the changed options, and those that apply always, then saves.
	 */
	public void applyChanges() {
		// Options are applied in definedOptions order.
		for (DefinedOption option : definedOptions) {
			if (option.applyAlways) {
				option.apply();
				option.markApplied();
			} else {
				option.applyIfChanged();
			}
		}
		// Runs only after the whole loop, so an exception thrown by any apply action skips the
		// save.
		save();
	}

	/**
	 * Dragging a slider applies its value at once as a preview; this applies the kept values again.
	 */
	public void revertSliderPreviews() {
		// Only sliders are reapplied here; none is marked applied and nothing is saved.
		for (DefinedOption option : definedOptions) {
			if (option instanceof DefinedOptionSlider slider) {
				slider.apply();
			}
		}
	}

	public void save() {
		// A LinkedHashMap keeps definedOptions order in the written JSON. Options whose selected
		// item is null are left out, so on the next load they keep their built values.
		LinkedHashMap<String, String> values = new LinkedHashMap<>();
		for (DefinedOption option : definedOptions) {
			String value = option.getSelectedItem();
			if (value != null) values.put(option.key, value);
		}
		try {
			// The file is replaced with a pretty-printed JSON object of string values, for example
			// a speed option stored as "1.25".
			new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(new File(getSettingsPath()), values);
		} catch (IOException ex) {
			// A failed write is only logged; the options in memory keep their values.
			Logger.warning("Failed to save " + SettingsFile + ": " + ex.getMessage());
		}
	}

	/**
	 * Unknown keys in the file are ignored, and options missing from it keep their values.
	 */
	private void load() {
		// With no file, nothing is set and every option keeps the value it was built with.
		File file = new File(getSettingsPath());
		if (!file.exists()) return;
		try {
			JsonNode root = new ObjectMapper().readTree(file);
			// fields() walks an object's members. If the root is an array or a scalar, the
			// iterator is empty and nothing is set.
			Iterator<Map.Entry<String, JsonNode>> fields = root.fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				DefinedOption option = definedOptionsByKey.get(field.getKey());
				// JSON null is skipped. Any other value is turned into text with asText, so a
				// stored number 5 and a stored string "5" set the same value.
				if (option == null || field.getValue().isNull()) continue;
				option.set(field.getValue().asText());
			}
		} catch (IOException ex) {
			// readTree parses the whole file before the loop starts, so a malformed file sets no
			// option at all and only logs this warning.
			Logger.warning("Failed to read " + SettingsFile + ": " + ex.getMessage());
		}
	}

	private static String getSettingsPath() {
		return FileUtils.getAdjustedFilePathWithOSFix(SettingsFile);
	}

	// --- catalogue

	private void addGeneralOptions() {
		// Each sub-category text is shared by all the options added under it until the next one is
		// created.
		LocalizableText game = LocalizableText.T("Game");
		add(languageOption(), General, game);
		// speedOption matches the current speed by text: a gameSpeed of 1.0 gives "1.0", which
		// selects the item labelled 100%.
		add(speedOption(DefinedOption.GameSpeed, "Game speed", GameSettings.gameSpeed, value -> GameSettings.gameSpeed = value), General, game);
		add(speedOption(DefinedOption.AnimationSpeed, "Animation speed", GameSettings.animationSpeed, value -> GameSettings.animationSpeed = value), General, game);
		add(toggle(DefinedOption.DisableTutorial, "Disable tutorial", GameSettings.disableTutorials, value -> GameSettings.disableTutorials = value), General, game);
		// The toggle writes disableInstantEnemyMove directly, with no inversion.
		add(toggle(DefinedOption.DisableTurnDelay, "Disable enemy turn delay", GameSettings.disableInstantEnemyMove, value -> GameSettings.disableInstantEnemyMove = value), General, game);
		add(toggle(DefinedOption.CheckForUpdates, "Check for updates", GameSettings.checkForUpdates, value -> GameSettings.checkForUpdates = value), General, game);

		LocalizableText display = LocalizableText.T("Display");
		ArrayList<DefinedOptionItem> nameModes = new ArrayList<>();
		// Items are keyed "hold" and "toggle". The default key comes from displayNameToggle, where
		// true selects "toggle".
		nameModes.add(new DefinedOptionItem("hold", LocalizableText.T("Show names while key held"), () -> GameSettings.displayNameToggle = false));
		nameModes.add(new DefinedOptionItem("toggle", LocalizableText.T("Key toggles names"), () -> GameSettings.displayNameToggle = true));
		add(dropDown(DefinedOption.DisplayNameMode, "Names", nameModes, GameSettings.displayNameToggle ? "toggle" : "hold"), General, display);
		add(toggle(DefinedOption.ShowResistOverhead, "Show resists overhead", GameSettings.showResistOverhead, value -> GameSettings.showResistOverhead = value), General, display);
		add(toggle(DefinedOption.ShowXpGain, "Show experience gain in tooltips", GameSettings.showXpGainInToolTips, value -> GameSettings.showXpGainInToolTips = value), General, display);
		add(toggle(DefinedOption.ShowAbilityRequirements, "Show ability requirements", GameSettings.showAbilityRequirements, value -> GameSettings.showAbilityRequirements = value), General, display);
		add(toggle(DefinedOption.ShowCombatLog, "Show combat log", GameSettings.showCombatLog, value -> GameSettings.showCombatLog = value), General, display);
		add(toggle(DefinedOption.LogWeaponsUsed, "Log weapons used", GameSettings.logWeaponsUsed, value -> GameSettings.logWeaponsUsed = value), General, display);
		add(toggle(DefinedOption.RecipeShowOptionsSplit, "Split recipe options", GameSettings.recipeShowOptionsSplit, value -> GameSettings.recipeShowOptionsSplit = value), General, display);
		add(toggle(DefinedOption.RecipeShowSorted, "Sort recipes", GameSettings.recipeShowSorted, value -> GameSettings.recipeShowSorted = value), General, display);

		LocalizableText logging = LocalizableText.T("Logging");
		add(toggle(DefinedOption.DebugMode, "Debug mode", GameSettings.debugMode, value -> GameSettings.debugMode = value), General, logging);
		add(toggle(DefinedOption.PerformanceLog, "Performance log", GameSettings.logPerformanceAll, value -> GameSettings.logPerformanceAll = value), General, logging);
		add(toggle(DefinedOption.SaveFileLog, "Save file log", GameSettings.logSaves, value -> GameSettings.logSaves = value), General, logging);
		add(toggle(DefinedOption.CombatLog, "Write combat log to file", GameSettings.logCombatToFile, value -> GameSettings.logCombatToFile = value), General, logging);
	}

	private void addMovementOptions() {
		LocalizableText halting = LocalizableText.T("Stop moving");
		// The normal and forced-move variants get separate drop-downs with the same items, and
		// each writes its own GameSettings field.
		add(sightedOption(DefinedOption.EnemySightedHalting, "When an enemy is sighted", GameSettings.enemySightedMovementHalting,
				value -> GameSettings.enemySightedMovementHalting = value), Movement, halting);
		add(attackedOption(DefinedOption.EnemyAttackHalting, "When attacked", GameSettings.enemyAttacksMovementStopSetting,
				value -> GameSettings.enemyAttacksMovementStopSetting = value), Movement, halting);
		add(sightedOption(DefinedOption.EnemySightedHaltingForced, "When an enemy is sighted (forced move)", GameSettings.enemySightedMovementHalting_Forced,
				value -> GameSettings.enemySightedMovementHalting_Forced = value), Movement, halting);
		add(attackedOption(DefinedOption.EnemyAttackHaltingForced, "When attacked (forced move)", GameSettings.enemyAttacksMovementStopSetting_Forced,
				value -> GameSettings.enemyAttacksMovementStopSetting_Forced = value), Movement, halting);

		LocalizableText pathing = LocalizableText.T("Pathing");
		add(toggle(DefinedOption.ShowPathWhileMoving, "Show path while moving", GameSettings.showPathWhileMoving, value -> GameSettings.showPathWhileMoving = value), Movement, pathing);
		add(speedOption(DefinedOption.CameraSpeed, "Camera speed", GameSettings.cameraSpeed, value -> GameSettings.cameraSpeed = value), Movement, pathing);
	}

	private void addAudioOptions() {
		LocalizableText volume = LocalizableText.T("Volume");
		// The slider value is divided by 10f before reaching the service, so a value of 5 sets
		// music volume 0.5.
		DefinedOptionSlider music = new DefinedOptionSlider(DefinedOption.Music, LocalizableText.T("Music"), 0, 10, 5,
				value -> service.musicService.setVolume(value / 10f));
		add(music, Audio, volume);
		// Uses the same scaling, so a value of 7 sets sound volume 0.7.
		DefinedOptionSlider soundEffects = new DefinedOptionSlider(DefinedOption.SoundEffects, LocalizableText.T("Sound effects"), 0, 10, 7,
				value -> service.soundService.setSoundVolume(value / 10f));
		add(soundEffects, Audio, volume);
		add(toggle(DefinedOption.MuteMenuMusic, "Mute menu music", GameSettings.muteMenuMusic, value -> GameSettings.muteMenuMusic = value), Audio, volume);

		LocalizableText sounds = LocalizableText.T("Sounds");
		add(toggle(DefinedOption.FootstepSounds, "Footstep sounds", GameSettings.footStepSounds, value -> GameSettings.footStepSounds = value), Audio, sounds);
		add(toggle(DefinedOption.CreatureDeathSounds, "Creature death sounds", GameSettings.creatureDeathSounds, value -> GameSettings.creatureDeathSounds = value), Audio, sounds);
		add(toggle(DefinedOption.CreatureTalkSounds, "Creature talk sounds", GameSettings.creatureTalkSounds, value -> GameSettings.creatureTalkSounds = value), Audio, sounds);
		add(toggle(DefinedOption.CreatureAttackedSounds, "Creature attacked sounds", GameSettings.creatureAttackedSounds, value -> GameSettings.creatureAttackedSounds = value), Audio, sounds);
		add(toggle(DefinedOption.CreatureAnnounceSounds, "Creature announce sounds", GameSettings.creatureAnnounceSound, value -> GameSettings.creatureAnnounceSound = value), Audio, sounds);

		LocalizableText device = LocalizableText.T("Audio device");
		ArrayList<DefinedOptionItem> musicPlayers = new ArrayList<>();
		for (MusicPlayerType type : MusicPlayerType.values()) {
			// Keys are enum constant names, so the text stored in settings.json must equal name()
			// exactly to select an item.
			musicPlayers.add(new DefinedOptionItem(type.name(), LocalizableText.Tc(type.name()), () -> GameSettings.musicPlayer = type));
		}
		add(dropDown(DefinedOption.MusicPlayer, "Music player", musicPlayers, nameOf(GameSettings.musicPlayer)), Audio, device);
		ArrayList<DefinedOptionItem> soundPlayers = new ArrayList<>();
		for (SoundEffectType type : SoundEffectType.values()) {
			// The old player is read before the field is overwritten, so the sound service gets
			// both the previous and the new type.
			soundPlayers.add(new DefinedOptionItem(type.name(), LocalizableText.Tc(type.name()), () -> {
				SoundEffectType before = GameSettings.soundPlayer;
				GameSettings.soundPlayer = type;
				service.soundService.reinitializeSoundSystem(before, type);
			}));
		}
		add(dropDown(DefinedOption.SoundEffectPlayer, "Sound effect player", soundPlayers, nameOf(GameSettings.soundPlayer)), Audio, device);
		ArrayList<DefinedOptionItem> profiles = new ArrayList<>();
		for (AudioBufferProfile profile : AudioBufferProfile.values()) {
			// Labels come from each profile's description and keys from its enum name.
			profiles.add(new DefinedOptionItem(profile.name(), LocalizableText.T(profile.description), () -> GameSettings.audioBufferProfile = profile));
		}
		add(dropDown(DefinedOption.AudioLatency, "Audio latency", profiles, nameOf(GameSettings.audioBufferProfile)), Audio, device);
	}

	private void addGraphicsOptions() {
		LocalizableText window = LocalizableText.T("Window");
		ArrayList<DefinedOptionItem> windowModes = new ArrayList<>();
		// Each item calls applyWindowMode, which returns without effect while
		// service.gameStateManager is null.
		windowModes.add(new DefinedOptionItem(WindowMode.Windowed.value, LocalizableText.T("Windowed"), () -> applyWindowMode(WindowMode.Windowed)));
		windowModes.add(new DefinedOptionItem(WindowMode.Fullscreen.value, LocalizableText.T("Fullscreen"), () -> applyWindowMode(WindowMode.Fullscreen)));
		windowModes.add(new DefinedOptionItem(WindowMode.Borderless.value, LocalizableText.T("Borderless"), () -> applyWindowMode(WindowMode.Borderless)));
		// The default is always Windowed, because the current window mode is not read here.
		add(dropDown(DefinedOption.WindowMode, "Window mode", windowModes, WindowMode.Windowed.value), Graphics, window);

		ArrayList<DefinedOptionItem> sizes = new ArrayList<>();
		// The "last" item has an empty action, so applying it leaves the width and height options
		// as they are.
		sizes.add(new DefinedOptionItem("last", LocalizableText.T("Last used size"), () -> { }));
		for (String[] size : windowSizes) {
			// Choosing "1600x900" stores "1600" and "900" in the hidden width and height options
			// and sets the matching GameSettings fields. applyWindowMode later reads the options,
			// not those fields.
			sizes.add(new DefinedOptionItem(size[0] + "x" + size[1], LocalizableText.Tc(size[0] + " x " + size[1]), () -> {
				setOption(DefinedOption.WindowedLaunchWidth, size[0]);
				setOption(DefinedOption.WindowedLaunchHeight, size[1]);
				GameSettings.windowedLaunchWidth = Integer.parseInt(size[0]);
				GameSettings.windowedLaunchHeight = Integer.parseInt(size[1]);
			}));
		}
		add(dropDown(DefinedOption.WindowedLaunchSize, "Windowed launch size", sizes, "last"), Graphics, window);

		ArrayList<DefinedOptionItem> uiScales = new ArrayList<>();
		// Stays null when GameSettings.uiScale matches no constant exactly; a null default key
		// then selects no item.
		String currentUIScale = null;
		for (UIScale uiScale : UIScale.values()) {
			uiScales.add(new DefinedOptionItem(uiScale.name(), LocalizableText.Tc(uiScale.description), uiScale::apply));
			if (uiScale.scale == GameSettings.uiScale) currentUIScale = uiScale.name();
		}
		add(dropDown(DefinedOption.UIScale, "UI scale", uiScales, currentUIScale), Graphics, window);
		DefinedOptionToggle osScaling = toggle(DefinedOption.OsScaling, "OS scaling", GameSettings.OSScaling, value -> GameSettings.OSScaling = value);
		// Marked as needing a restart; its apply action only writes GameSettings.OSScaling.
		osScaling.requireRestart = true;
		add(osScaling, Graphics, window);
		ArrayList<DefinedOptionItem> scales = new ArrayList<>();
		for (double scale : worldScales) {
			// Key text is String.valueOf of the double, such as "1.5", and the label is the
			// rounded percent, "150%". Applying narrows the value back to float.
			scales.add(new DefinedOptionItem(String.valueOf(scale), LocalizableText.Tc(Math.round(scale * 100) + "%"), () -> GameSettings.worldScale = (float) scale));
		}
		// The cast widens the float before formatting, so 1.5f gives "1.5" and matches the item
		// key.
		DefinedOptionDropDown worldScaling = dropDown(DefinedOption.WorldScaling, "World scaling", scales, String.valueOf((double) GameSettings.worldScale));
		worldScaling.requireRestart = true;
		add(worldScaling, Graphics, window);

		LocalizableText rendering = LocalizableText.T("Rendering");
		// The frame-rate cap writes GameManager.CAP_FPS instead of a GameSettings field.
		add(toggle(DefinedOption.CapFPS, "Cap frame rate", GameManager.CAP_FPS, value -> GameManager.CAP_FPS = value), Graphics, rendering);
		add(toggle(DefinedOption.AntiAliasing, "Anti-aliasing", GameSettings.antiAliasing, value -> GameSettings.antiAliasing = value), Graphics, rendering);
		add(toggle(DefinedOption.Lighting, "Lighting", GameSettings.lightingEnabled, value -> GameSettings.lightingEnabled = value), Graphics, rendering);
		add(toggle(DefinedOption.SpecialEffectsDisabled, "Disable screen effects", GameSettings.specialEffectsDisabled, value -> GameSettings.specialEffectsDisabled = value), Graphics, rendering);
	}

	private void addControlOptions() {
		LocalizableText input = LocalizableText.T("Input");
		// Inverted: the toggle is on when mouse input is off, and applying true sets
		// enableMouseInput to false.
		add(toggle(DefinedOption.DisableMouseMovement, "Disable mouse movement", !GameSettings.enableMouseInput, value -> GameSettings.enableMouseInput = !value), Controls, input);
		add(toggle(DefinedOption.KeyboardListNavigation, "Keyboard list navigation", GameSettings.keyboardListNavigation, value -> GameSettings.keyboardListNavigation = value), Controls, input);
		add(toggle(DefinedOption.KeyboardShowTooltipsWhenActive, "Show tooltips of keyboard selection", GameSettings.keyboardShowTooltipsWhenActive, value -> GameSettings.keyboardShowTooltipsWhenActive = value), Controls, input);

		LocalizableText abilityBar = LocalizableText.T("Ability bar");
		add(toggle(DefinedOption.abilityBarAutoSwap, "Ability bar auto swap", GameSettings.hotbarAutoSwap, value -> GameSettings.hotbarAutoSwap = value), Controls, abilityBar);
		// The field is written before the resize event fires, so anything reacting to the event
		// sees the new count. A current count outside {10, 20, 30} leaves the drop-down with no
		// selection.
		add(countOption(DefinedOption.AbilityBarColumns, "Ability bar columns", new int[] { 10, 20, 30 }, GameSettings.hotbarColumns, value -> {
			GameSettings.hotbarColumns = value;
			EventBus.fire(HotbarOptionUpdateEvent.resizeEvent());
		}), Controls, abilityBar);
		// Same pattern as columns, with the choices 1, 2 and 3.
		add(countOption(DefinedOption.AbilityBarRows, "Ability bar rows", new int[] { 1, 2, 3 }, GameSettings.hotbarRows, value -> {
			GameSettings.hotbarRows = value;
			EventBus.fire(HotbarOptionUpdateEvent.resizeEvent());
		}), Controls, abilityBar);
		// addKey builds one key control per binding. Its last argument sets allowSameKey on that
		// control.
		addKey(abilityBar, KeyBindings.ability1, "Ability 1", false);
		addKey(abilityBar, KeyBindings.ability2, "Ability 2", false);
		addKey(abilityBar, KeyBindings.ability3, "Ability 3", false);
		addKey(abilityBar, KeyBindings.ability4, "Ability 4", false);
		addKey(abilityBar, KeyBindings.ability5, "Ability 5", false);
		addKey(abilityBar, KeyBindings.ability6, "Ability 6", false);
		addKey(abilityBar, KeyBindings.ability7, "Ability 7", false);
		addKey(abilityBar, KeyBindings.ability8, "Ability 8", false);
		addKey(abilityBar, KeyBindings.ability9, "Ability 9", false);
		// Binding ability0 is shown as Ability 10.
		addKey(abilityBar, KeyBindings.ability0, "Ability 10", false);
		// Column set and row switch keys pass true for allowSameKey, unlike the ability slot keys
		// above.
		addKey(abilityBar, KeyBindings.abilityBarColumnSet2, "Second column set", true);
		addKey(abilityBar, KeyBindings.abilityBarColumnSet3, "Third column set", true);
		addKey(abilityBar, KeyBindings.abilityBarRow2, "Second row", true);
		addKey(abilityBar, KeyBindings.abilityBarRow3, "Third row", true);
		addKey(abilityBar, KeyBindings.abilityBarUp, "Ability bar up", false);
		addKey(abilityBar, KeyBindings.abilityBarDown, "Ability bar down", false);
		addKey(abilityBar, KeyBindings.abilityBarActivate, "Ability bar focus", false);
		addKey(abilityBar, KeyBindings.abilityBarRemoveAbility, "Remove ability", false);
		addKey(abilityBar, KeyBindings.showAbilityPicker, "Ability picker", false);

		LocalizableText movement = LocalizableText.T("Movement");
		addKey(movement, KeyBindings.moveNorth, "Move north", false);
		addKey(movement, KeyBindings.moveNorthAlt, "Move north (alternative)", false);
		addKey(movement, KeyBindings.moveNorthEast, "Move north-east", false);
		addKey(movement, KeyBindings.moveNorthEastAlt, "Move north-east (alternative)", false);
		addKey(movement, KeyBindings.moveEast, "Move east", false);
		addKey(movement, KeyBindings.moveEastAlt, "Move east (alternative)", false);
		addKey(movement, KeyBindings.moveSouthEast, "Move south-east", false);
		addKey(movement, KeyBindings.moveSouthEastAlt, "Move south-east (alternative)", false);
		addKey(movement, KeyBindings.moveSouth, "Move south", false);
		addKey(movement, KeyBindings.moveSouthAlt, "Move south (alternative)", false);
		addKey(movement, KeyBindings.moveSouthWest, "Move south-west", false);
		addKey(movement, KeyBindings.moveSouthWestAlt, "Move south-west (alternative)", false);
		addKey(movement, KeyBindings.moveWest, "Move west", false);
		addKey(movement, KeyBindings.moveWestAlt, "Move west (alternative)", false);
		addKey(movement, KeyBindings.moveNorthWest, "Move north-west", false);
		addKey(movement, KeyBindings.moveNorthWestAlt, "Move north-west (alternative)", false);
		addKey(movement, KeyBindings.passTurn, "Pass turn", false);
		addKey(movement, KeyBindings.passTurnAlt, "Pass turn (alternative)", false);
		addKey(movement, KeyBindings.forceMove, "Force move", false);
		addKey(movement, KeyBindings.standGround, "Stand ground", false);

		LocalizableText camera = LocalizableText.T("Camera");
		addKey(camera, KeyBindings.panNorth, "Pan north", false);
		addKey(camera, KeyBindings.panNorthAlt, "Pan north (alternative)", false);
		addKey(camera, KeyBindings.panEast, "Pan east", false);
		addKey(camera, KeyBindings.panEastAlt, "Pan east (alternative)", false);
		addKey(camera, KeyBindings.panSouth, "Pan south", false);
		addKey(camera, KeyBindings.panSouthAlt, "Pan south (alternative)", false);
		addKey(camera, KeyBindings.panWest, "Pan west", false);
		addKey(camera, KeyBindings.panWestAlt, "Pan west (alternative)", false);
		addKey(camera, KeyBindings.cameraZoomIn, "Zoom in", false);
		addKey(camera, KeyBindings.cameraZoomOut, "Zoom out", false);
		addKey(camera, KeyBindings.showNames, "Show names", false);

		LocalizableText actions = LocalizableText.T("Actions");
		addKey(actions, KeyBindings.basicAttack, "Basic attack", false);
		addKey(actions, KeyBindings.basicAttackNearest, "Attack nearest", false);
		// Only the two target-cycling keys in this group pass true.
		addKey(actions, KeyBindings.cycleTargetNext, "Next target", true);
		addKey(actions, KeyBindings.cycleTargetPrevious, "Previous target", true);
		addKey(actions, KeyBindings.interact, "Interact", false);
		addKey(actions, KeyBindings.openCloseDoor, "Open or close door", false);
		addKey(actions, KeyBindings.pickup, "Pick up", false);
		addKey(actions, KeyBindings.talk, "Talk", false);
		addKey(actions, KeyBindings.feed, "Eat", false);
		addKey(actions, KeyBindings.quaff, "Drink", false);
		addKey(actions, KeyBindings.medicine, "Medicine", false);
		addKey(actions, KeyBindings.swapWeapons, "Swap weapons", false);
		addKey(actions, KeyBindings.favoriteItem, "Favorite item", false);
		addKey(actions, KeyBindings.compareItems, "Compare items", false);
		addKey(actions, KeyBindings.escapeDungeon, "Escape dungeon", false);
		addKey(actions, KeyBindings.quickSave, "Quick save", false);
		addKey(actions, KeyBindings.quickLoad, "Quick load", false);

		LocalizableText panes = LocalizableText.T("Panes");
		addKey(panes, KeyBindings.inventoryPane, "Inventory", false);
		addKey(panes, KeyBindings.characterPane, "Character", false);
		addKey(panes, KeyBindings.skillsPane, "Skills", false);
		addKey(panes, KeyBindings.weaponMasteryPane, "Weapon mastery", false);
		addKey(panes, KeyBindings.statsPane, "Stats", false);
		addKey(panes, KeyBindings.magicPane, "Magic", false);
		addKey(panes, KeyBindings.questPane, "Quests", false);
		addKey(panes, KeyBindings.reputationPane, "Reputation", false);
		addKey(panes, KeyBindings.salvagePane, "Salvage", false);
		addKey(panes, KeyBindings.recipesPane, "Recipes", false);
		addKey(panes, KeyBindings.repairPane, "Repair", false);
		addKey(panes, KeyBindings.help, "Help", false);
		// The two overlay keys are the only panes that pass true.
		addKey(panes, KeyBindings.factionOverlay, "Faction overlay", true);
		addKey(panes, KeyBindings.wildernessOverlay, "Wilderness overlay", true);

		LocalizableText menus = LocalizableText.T("Menus");
		// Every menu and dialog binding passes true for allowSameKey.
		addKey(menus, KeyBindings.uiEscape, "Back", true);
		addKey(menus, KeyBindings.uiUp, "Up", true);
		addKey(menus, KeyBindings.uiDown, "Down", true);
		addKey(menus, KeyBindings.uiLeft, "Left", true);
		addKey(menus, KeyBindings.uiRight, "Right", true);
		addKey(menus, KeyBindings.uiPrimary, "Select", true);
		addKey(menus, KeyBindings.uiConfirm, "Confirm", true);
		addKey(menus, KeyBindings.uiConfirmAlt, "Confirm (alternative)", true);
		addKey(menus, KeyBindings.dialog1, "Dialog option 1", true);
		addKey(menus, KeyBindings.dialog2, "Dialog option 2", true);
		addKey(menus, KeyBindings.dialog3, "Dialog option 3", true);
		addKey(menus, KeyBindings.dialog4, "Dialog option 4", true);
		addKey(menus, KeyBindings.dialog5, "Dialog option 5", true);
		addKey(menus, KeyBindings.dialog6, "Dialog option 6", true);
		addKey(menus, KeyBindings.dialog7, "Dialog option 7", true);
	}

	/**
	 * Kept in settings.json without a place on the options screen.
	 */
	private void addStoredOptions() {
		// Given an empty category and no sub-category. The window size items write these options,
		// and applyWindowMode reads them back.
		add(new DefinedOptionSimple(DefinedOption.WindowedLaunchWidth, LocalizableText.T("Windowed launch width")), "", null);
		add(new DefinedOptionSimple(DefinedOption.WindowedLaunchHeight, LocalizableText.T("Windowed launch height")), "", null);

		// Adds one hidden option for each name in DefinedOptionHidden.settings.
		for (String setting : DefinedOptionHidden.settings) {
			add(new DefinedOptionHidden(setting), "", null);
		}

		// A background played to a win is "ascended", shown on its card.
		String[] ascensions = { DefinedOption.AscensionKnight, DefinedOption.AscensionWarrior, DefinedOption.AscensionRogue,
				DefinedOption.AscensionRanger, DefinedOption.AscensionTraveller, DefinedOption.AscensionBrawler,
				DefinedOption.AscensionChef, DefinedOption.AscensionDruid, DefinedOption.AscensionCommoner,
				DefinedOption.AscensionPyromancer, DefinedOption.AscensionFulminar };
		for (String ascension : ascensions) {
			// Both actions are empty, so these toggles only carry a stored on or off value.
			add(new DefinedOptionToggle(ascension, LocalizableText.T(ascension), () -> { }, () -> { }), "", null);
		}
	}

	// --- builders

	private <T extends DefinedOption> T add(T option, String category, LocalizableText subCategory) {
		// The category is always overwritten, even with the empty string. The sub-category is set
		// only when given, so a null keeps whatever the option already had.
		option.category = category;
		if (subCategory != null) option.subCategory = subCategory;
		definedOptions.add(option);
		// A repeated key replaces the earlier map entry, while the list keeps both options.
		definedOptionsByKey.put(option.key, option);
		return option;
	}

	private static DefinedOptionToggle toggle(String key, String name, boolean current, Consumer<Boolean> apply) {
		// The toggle receives two actions: one passes true to the consumer, the other passes
		// false.
		DefinedOptionToggle option = new DefinedOptionToggle(key, LocalizableText.T(name), () -> apply.accept(true), () -> apply.accept(false));
		// Starts from the current setting value passed in by the caller.
		option.isEnabled = current;
		return option;
	}

	/**
	 * The default is the item whose key is defaultKey. When no item matches the current setting,
	 * nothing is selected and applying leaves the setting as it is.
	 */
	private static DefinedOptionDropDown dropDown(String key, String name, ArrayList<DefinedOptionItem> items, String defaultKey) {
		// Picks the first item whose key equals defaultKey. A null defaultKey matches nothing,
		// because equals(null) is false, so the default becomes null.
		DefinedOptionItem defaultItem = items.stream().filter(x -> x.key.equals(defaultKey)).findFirst().orElse(null);
		return new DefinedOptionDropDown(key, LocalizableText.T(name), items, defaultItem);
	}

	private static DefinedOptionDropDown speedOption(String key, String name, double current, DoubleConsumer apply) {
		ArrayList<DefinedOptionItem> items = new ArrayList<>();
		for (double speed : speeds) {
			// For 0.75, the key is "0.75" and the label is Math.round(75.0) + "%", which is "75%".
			items.add(new DefinedOptionItem(String.valueOf(speed), LocalizableText.Tc(Math.round(speed * 100) + "%"), () -> apply.accept(speed)));
		}
		// String.valueOf(current) must equal an item key exactly. A current speed of 1.1 gives
		// "1.1", which no item has, so nothing is selected.
		return dropDown(key, name, items, String.valueOf(current));
	}

	private static DefinedOptionDropDown countOption(String key, String name, int[] counts, int current, IntConsumer apply) {
		ArrayList<DefinedOptionItem> items = new ArrayList<>();
		for (int count : counts) {
			// The key and the label are both the plain number, such as "20".
			items.add(new DefinedOptionItem(String.valueOf(count), LocalizableText.Tc(String.valueOf(count)), () -> apply.accept(count)));
		}
		return dropDown(key, name, items, String.valueOf(current));
	}

	private static DefinedOptionDropDown sightedOption(String key, String name, EnemySightedMovementStopSetting current,
			Consumer<EnemySightedMovementStopSetting> apply) {
		ArrayList<DefinedOptionItem> items = new ArrayList<>();
		items.add(new DefinedOptionItem(EnemySightedMovementStopSetting.AnyEnemy.name(), LocalizableText.T("Any enemy"),
				() -> apply.accept(EnemySightedMovementStopSetting.AnyEnemy)));
		items.add(new DefinedOptionItem(EnemySightedMovementStopSetting.EnemiesHigherLevel.name(), LocalizableText.T("Enemies of a higher level"),
				() -> apply.accept(EnemySightedMovementStopSetting.EnemiesHigherLevel)));
		items.add(new DefinedOptionItem(EnemySightedMovementStopSetting.DoNotStop.name(), LocalizableText.T("Do not stop"),
				() -> apply.accept(EnemySightedMovementStopSetting.DoNotStop)));
		// The default is the enum name of the current setting, or null when it is null, which
		// selects no item.
		return dropDown(key, name, items, nameOf(current));
	}

	private static DefinedOptionDropDown attackedOption(String key, String name, EnemyAttacksMovementStopSetting current,
			Consumer<EnemyAttacksMovementStopSetting> apply) {
		ArrayList<DefinedOptionItem> items = new ArrayList<>();
		items.add(new DefinedOptionItem(EnemyAttacksMovementStopSetting.AnyAttack.name(), LocalizableText.T("Any attack"),
				() -> apply.accept(EnemyAttacksMovementStopSetting.AnyAttack)));
		items.add(new DefinedOptionItem(EnemyAttacksMovementStopSetting.AnyAttackWithDamage.name(), LocalizableText.T("Any attack that deals damage"),
				() -> apply.accept(EnemyAttacksMovementStopSetting.AnyAttackWithDamage)));
		items.add(new DefinedOptionItem(EnemyAttacksMovementStopSetting.AnyAttackWithDamage5.name(), LocalizableText.T("Attacks dealing 5 or more damage"),
				() -> apply.accept(EnemyAttacksMovementStopSetting.AnyAttackWithDamage5)));
		items.add(new DefinedOptionItem(EnemyAttacksMovementStopSetting.DoNotStop.name(), LocalizableText.T("Do not stop"),
				() -> apply.accept(EnemyAttacksMovementStopSetting.DoNotStop)));
		// Same scheme as sightedOption: enum names as keys and the current setting's name as the
		// default.
		return dropDown(key, name, items, nameOf(current));
	}

	/**
	 * Offers the bundles that are loaded and meant for players.
	 */
	private DefinedOptionDropDown languageOption() {
		ArrayList<DefinedOptionItem> items = new ArrayList<>();
		// Bundles are sorted by their natural order and kept only when their key is in
		// LocalizationService.languageKeySet.
		LocalizationBundleBank.instance.items.values().stream().sorted()
				.filter(bundle -> LocalizationService.languageKeySet.contains(bundle.key))
				.forEach(bundle -> items.add(new DefinedOptionItem(bundle.key, LocalizableText.Tc(bundle.name),
						() -> service.localizationService.setLanguage(bundle.key))));
		// With no matching bundle, a single root-bundle item labelled English is offered, so the
		// list is never empty.
		if (items.isEmpty()) {
			items.add(new DefinedOptionItem(LocalizationBundle.rootKey, LocalizableText.Tc("English"),
					() -> service.localizationService.setLanguage(LocalizationBundle.rootKey)));
		}
		// Selected by GameSettings.localizationKey; when no item has that key, nothing is
		// selected.
		return dropDown(DefinedOption.Language, "Language", items, GameSettings.localizationKey);
	}

	private void addKey(LocalizableText subCategory, String key, String name, boolean allowSameKey) {
		// Applying passes the binding key and the chosen key code to keyBindings.apply.
		DefinedOptionKeyControl option = new DefinedOptionKeyControl(key, LocalizableText.T(name),
				(bindingKey, keyCode) -> service.keyBindings.apply(bindingKey, keyCode));
		// Starts from the code currently bound in keyBindings.
		option.set(service.keyBindings.getCode(key));
		option.allowSameKey = allowSameKey;
		add(option, Controls, subCategory);
	}

	private static String nameOf(Enum<?> value) {
		// A null enum gives null, which dropDown treats as no default item.
		if (value == null) return null;
		return value.name();
	}

	/**
	 * The frame is rebuilt on the game loop between frames. A windowed frame takes the launch size
	 * or 1280 x 768.
	 */
	private void applyWindowMode(WindowMode windowMode) {
		Main main = service.gameStateManager;
		if (main == null) return;
		main.onNext(() -> {
			if (windowMode == WindowMode.Fullscreen) {
				main.fullScreenMode();
			} else if (windowMode == WindowMode.Borderless) {
				main.borderlessMode();
			} else {
				// The size is read from the stored options when the queued task runs, not when the
				// item was chosen. Missing or non-numeric text falls back to the GameManager
				// defaults.
				int width = parsePositive(getOptionSelectedKey(DefinedOption.WindowedLaunchWidth), GameManager.DEFAULT_SCREEN_WIDTH);
				int height = parsePositive(getOptionSelectedKey(DefinedOption.WindowedLaunchHeight), GameManager.DEFAULT_SCREEN_HEIGHT);
				main.resizeWindow(width, height);
			}
		});
	}

	private static int parsePositive(String text, int fallback) {
		try {
			int value = Integer.parseInt(text);
			// "1600" returns 1600, while "0" or "-5" return fallback. A null text makes parseInt
			// throw NumberFormatException, which also returns fallback.
			return value > 0 ? value : fallback;
		} catch (NumberFormatException ex) {
			return fallback;
		}
	}
}
