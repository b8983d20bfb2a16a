package dot.data;

import dot.GameContextService;
import dot.Logger;

import dalrovel.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/** A list of all stat modifier types available. */
public class StatModifierTypes {
  /** A singleton. */
  public static StatModifierTypes instance = new StatModifierTypes();

  /** A collection of {@link StatModifierType} keyed by {@link StatModifierType#key}. */
  public HashMap<String, StatModifierType> map = new HashMap<String, StatModifierType>();

  public ArrayList<StatModifierType> damageTags = new ArrayList<StatModifierType>();

  /**
   * Constructor.
   */
  private StatModifierTypes() {

  }

  public ArrayList<StatModifierType> getDamageTags() {
    return damageTags;
  }


  /**
   * damageTags is derived from map and is stale until this runs after map changes. Its order
   * follows HashMap iteration.
   */
  public void refreshCache() {
    damageTags.clear();
    for (StatModifierType stat : this.map.values()) {
      if (stat.damageTagInfo != null) damageTags.add(stat);
    }
  }

  /**
   * Gets the stat type with the given key. If the item does not exist, <b>null</b> is returned.
   *
   * @param key The key of the item.
   * @return The item, or <b>null</b> if it does not exist.
   */
  public StatModifierType getSafe(String key) {
    // Lowercasing makes lookups case-insensitive, matching how put stores keys.
    key = StringUtils.toLowerCase(key);

    return this.map.get(key);
  }

  public StatModifierType getSafeWithWarning(String key) {
    StatModifierType result = this.getSafe(key);
    if (result == null) {
      Logger.warning("Failed to find stat '" + key + "'.");
    }
    return result;
  }
  /**
   * Gets the stat type with the given key. If the item does not exist, an exception is thrown.
   *
   * @param key The key of the item.
   * @return The item.
   */
  public StatModifierType get(String key) {
    StatModifierType item = this.getSafe(key);
    if (item == null) {
      throw new RuntimeException("Unrecognized stat type " + key);
    }
    return item;
  }

  public StatModifierType put(StatModifierType statModifierType) {
    GameContextService serviceLocator = GameContextService.serviceLocator;
    
    // A null key is only warned about; HashMap still stores the stat under null.
    String key = StringUtils.toLowerCase(statModifierType.key);

    if(key == null) {
      Logger.warning("Key for the stat " + statModifierType + " is null.");
    }
    
    // Same key replaces the stored stat. Re-putting the same instance never warns. Otherwise the
    // warning shows only before any new game or load has happened.
    StatModifierType existing = this.map.put(key,statModifierType);
    
    if(existing != null && existing != statModifierType) {
      if(serviceLocator.newGameCount + serviceLocator.loadGameCount <= 0) {
        Logger.warning("Stat '" + key + "' exists: " + existing +" / " + statModifierType);
      }
    }
    
    // Returns the argument, not the entry it replaced.
    return statModifierType;
  }

  public void clear() {
    damageTags.clear();
    map.clear();
  }
}
