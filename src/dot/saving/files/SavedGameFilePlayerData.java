/*
 * Serializable snapshot of the player's game state: inventory, skills, abilities, position, zones,
 * quests, hotbar, wisdom tracking and loose key-value data. The typed getters read the genericData
 * map, accept either the stored type or a string to parse, and fall back to a caller default or
 * null. After default deserialization, readObject upgrades the object in place: it enlarges a
 * ten-row hotbar, fills fields the stream left null, rebuilds the text-keyed wisdom map and
 * rescales the last wisdom gain time.
 */
package dot.saving.files;

import dot.data.OverworldData;
import dot.data.PlayerKnowledge;
import dot.data.abilities.AbilityWrapper;
import dot.data.abilities.PlayerAbilities;
import dot.data.dates.WorldTime;
import dot.data.dreams.PlayerDreams;
import dot.data.enchantments.PlayerEnchantments;
import dot.data.items.InventoryItem;
import dot.data.recipes.PlayerRecipes;
import dot.data.skills.PlayerBooks;
import dot.data.skills.PlayerSkills;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.EnergyComponent;
import dot.engine.component.LifeComponent;
import dot.engine.component.SpriteBodyComponent;
import dot.interaction.abilities.HotBarContent;
import dot.items.PlayerInventorySortType;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SavedGameFilePlayerData implements java.io.Serializable {

	private static final long serialVersionUID = 8232306248125322567L;

	public String version;

	public String leftPane = "";
	public String rightPane = "";

	public String playerClass;
	public String playerClassKey;

	public int entityIdCounter;
	public int zoneIdCounter;
	public int wildernessLocationEventIdCounter;
	public ArrayList<InventoryItem> playerItems;
	public PlayerSkills playerSkills;
	public PlayerRecipes playerRecipes;
	public PlayerAbilities playerAbilities;
	public PlayerBooks playerBooks;
	public boolean isOverworld;

	/** The zone in which the player is located. */
	public int activeZoneKey;
	public MapPosition playerPosition;

	public OverworldData overWorldData;

	public ArrayList<ActiveStatusEffect> playerStatusEffects;
	public ArrayList<AbilityWrapper> playerAbilityMetaData;

	public String playerName;
	public double playerHungerCount;

	public WorldTime worldTime;

	public LifeComponent playerLife;
	public EnergyComponent playerEnergy;
	public SpriteBodyComponent playerBody;
	public boolean playerDirectionRight;

	public HashMap<String, Integer> itemCooldowns;

	public PlayerDreams playerDreams;

	public ArrayList<Integer> loadedZones;

	public boolean showFactionGrid;
	public ArrayList<Quest> questsActive;
	public ArrayList<QuestOffer> questOffers;

	public String magicSubPane;
	public String skillsSubPane;
	public String weaponSubPane;
	public int questIdCounter;
	public PlayerInventorySortType inventorySortType;
	public ArrayList<PlayerInventorySortType> inventorySortTypes;
	public boolean showDangerGrid;
	/**
	 * Indexed as [row][slot]; readObject enlarges a ten-row cache to 90 rows of 5 slots.
	 */
	public HotBarContent[][] hotbarCache;
	public PlayerEnchantments playerEnchantments;
	public PlayerKnowledge playerKnowledge;
	public HashMap<String, Double> wisdomTracker;
	public Long lastWisdomGain;
	public ArrayList<Quest> questsCompleted;
	public LocalizableText playerClassText;
	public LinkedHashMap<LocalizableText, Double> wisdomTextTracker;

	/**
	 * @deprecated Use objects, object lists etc.
	 */
	@Deprecated
	public HashMap<String, String> flags;
	@Deprecated
	public HashMap<String, Integer> flagInts;
	// Temporary objects
	@Deprecated
	public HashMap<String, Object> genericData = new HashMap<String, Object>();
	@Deprecated
	public HashMap<String, Object> saveObjects;

	public HashMap<String, Object> globalData;

	/**
	 * Returns null when the map is missing, the key is absent or the value is not a String; no
	 * conversion is tried.
	 */
	public String getString(String key) {
		if (genericData == null)
			return null;
		Object data = genericData.get(key);
		if (data == null)
			return null;
		if (data instanceof String)
			return (String) data;
		else
			return null;
	}

	/**
	 * Always returns a new list, so changes to it reach genericData only through setArrayList.
	 * Arrays are copied element by element through reflection, so a primitive array comes back
	 * boxed: an int[] {3, 4} yields [3, 4] as Integers.
	 */
	public <T> ArrayList<T> getArrayList(String key) {
		if (genericData == null) {
			// Creating the map here gives a later setArrayList a map to write into.
			genericData = new HashMap<String, Object>();
			return new ArrayList<T>();
		}
		Object data = genericData.get(key);
		if (data == null)
			return new ArrayList<T>();

		if (data.getClass().isArray()) {
			ArrayList<T> list = new ArrayList<T>();
			for (int i = 0; i < Array.getLength(data); i++)
				list.add((T) Array.get(data, i));
			return list;
		}
		// Any other value type, such as a lone String, yields an empty list rather than an error.
		if (data instanceof Collection<?>)
			return new ArrayList<T>((Collection<T>) data);
		else
			return new ArrayList<T>();
	}

	/**
	 * Stores the given array or collection itself under the key.
	 */
	public void setArrayList(String key, Object list) {
		genericData.put(key, list);

	}

	public double getDouble(String key, double defaultValue) {
		Object data = genericData.get(key);
		if (data == null)
			return defaultValue;

		if (data instanceof Double) {
			return (double) data;
		}
		// An Integer is widened, so a stored 5 reads as 5.0.
		if (data instanceof Integer) {
			return (int) data;
		}
		if (data instanceof String) {
			try {
				return Double.parseDouble((String) data);
			} catch (Exception e) {
				return defaultValue;
			}
		}
		return defaultValue;

	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object data = genericData.get(key);
		if (data == null)
			return defaultValue;

		if (data instanceof Boolean)
			return (boolean) data;

		if (data instanceof String) {
			try {
				// parseBoolean never throws; any text other than "true" in any letter case reads
				// as false, so strings never reach defaultValue.
				return Boolean.parseBoolean((String) data);
			} catch (Exception e) {
				return defaultValue;
			}
		}
		return defaultValue;

	}

	public int getInt(String key, int defaultValue) {
		Object data = genericData.get(key);
		if (data == null)
			return defaultValue;

		// Only an Integer or parseable text counts; a stored Double such as 2.0 returns
		// defaultValue.
		if (data instanceof Integer)
			return (int) data;

		if (data instanceof String) {
			try {
				return Integer.parseInt((String) data);
			} catch (Exception e) {
				return defaultValue;
			}
		}
		return defaultValue;

	}

	/**
	 * Java deserialization skips this constructor and the field initializers, so a loaded object
	 * keeps whatever the stream held for these fields.
	 */
	public SavedGameFilePlayerData() {
		loadedZones = new ArrayList<Integer>();
	}

	private void readObject(java.io.ObjectInputStream stream) throws ClassNotFoundException, IOException {
		stream.defaultReadObject();

		// Exactly ten rows are copied into a 90 by 5 array: rows 0 to 9 keep their first five
		// slots and rows 10 to 89 hold only nulls.
		if (this.hotbarCache.length == 10) {
			HotBarContent[][] hotbarCache = new HotBarContent[90][5];
			for (int i = 0; i < 10; i++) {
				System.arraycopy(this.hotbarCache[i], 0, hotbarCache[i], 0, 5);
			}
			this.hotbarCache = hotbarCache;

		}
		// This check must come before the rebuild below, which iterates wisdomTracker.
		if (wisdomTracker == null)
			wisdomTracker = new HashMap<String, Double>();
		if (this.inventorySortTypes == null)
			this.inventorySortTypes = PlayerInventorySortType.fromCurrent(inventorySortType);
		if (playerClassText == null)
			playerClassText = LocalizableText.getCompatible(playerClass);

		if (wisdomTextTracker == null) {
			wisdomTextTracker = new LinkedHashMap<>();
			for (Map.Entry<String, Double> entry : wisdomTracker.entrySet()) {
				// Each string key is wrapped through LocalizableText.T; insertion follows the
				// HashMap's iteration order, which is unspecified.
				LocalizableText key = LocalizableText.T(entry.getKey());
				Double value = entry.getValue();
				wisdomTextTracker.put(key, value);
			}
		}
		
		// Runs on every load, not only when a field was missing, so each deserialization passes
		// the stored tick value through the adjustment.
		lastWisdomGain = WorldTime.adjustTicksToNewDaysPerYear(lastWisdomGain);

	}

}
