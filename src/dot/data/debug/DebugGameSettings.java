/*
 * Debug preset of GameSettingsConfig: its constructor runs after the parent's initialization and
 * overrides selected fields, while every other field keeps the parent's value.
 */
package dot.data.debug;

import java.util.Set;

public class DebugGameSettings extends GameSettingsConfig {
	public static class devDebugClassSet {
		/**
		 * Set.of() gives an empty immutable set, so calling add on it throws
		 * UnsupportedOperationException.
		 */
		public static final Set<Class<?>> set = Set.of();
	}
	/**
	 * Passing an instance to GameSettings.set copies these values into the global statics.
	 */
	public DebugGameSettings() {
		debugMode = true;
		logErrors = false;
		fileExistsChecks = true;
		validSoundsCheck = false;
		assertsEnabled = true;
		checkRequirements = true;
		cacheSetting = CacheSetting.Ignore;
		devScriptLoading = true;
		showFactionOverlay = false;
		showOverworldAttackableLocations = false;
		skipClassSelection = false;
		// map
		map_reveal = true;
		map_reveal_walls = false;
		map_explore = false;
		// grid
		showGrid = false;
		showWallGrid = false;
		// ability
		showAbilityCoordinates = false;
		femaleArmorCheck = false;
		developerMode = true;
		assertsEnabled = false;
		localizationTransliteration = false;
		showItemTooltipPrice = true;
	}
}
