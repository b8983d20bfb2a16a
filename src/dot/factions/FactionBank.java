/*
 * Keeps the singleton registry of factions, indexed by integer id through the Bank base and by
 * string key in byKey. put writes both indexes, so key lookups only find factions registered
 * through it. get throws on a miss, getSafe returns null, and getSafeWithWarning returns null and
 * logs a warning.
 */
package dot.factions;

import dot.GameContextService;
import dot.Logger;
import dot.data.Bank;

import java.util.Collection;
import java.util.HashMap;

public class FactionBank extends Bank<Integer, Faction> {

    public final HashMap<String, Faction> byKey = new HashMap<String, Faction>();

    public static FactionBank instance = new FactionBank();

    private FactionBank() {
    }

    public Faction get(String key) {
        Faction faction = this.byKey.get(key);
        if (faction == null) throw new RuntimeException("No faction with key '"+key+"'.");
        return faction;
    }

    public Faction getSafe(String key) {
        if (key == null || key.isBlank()) return null;
        return this.byKey.get(key);
    }

    public Faction getSafeWithWarning(String key) {
        Faction result = this.getSafe(key);
        if (result == null) Logger.warning("Failed to find faction with key '"+key+"'.");
        return result;
    }

    /**
     * @return The item that was put.
     */
    @Override
    public Faction put(Integer key, Faction item) {
        GameContextService service = GameContextService.serviceLocator;

        super.put(key, item);

        if (item.key == null) Logger.warning("Faction "+item.id+" has null key.");

        Faction existing = this.byKey.put(item.key, item);
        // A later faction with the same key replaces the earlier one in byKey. The duplicate is
        // only warned about while no new game has started and none has been loaded.
        if (existing != null && existing != item && service.newGameCount + service.loadGameCount <= 0) {
            Logger.warning("Faction with key '"+item.key+"' already exists: "+existing+" / "+item);
        }
        return item;
    }

    public Faction[] toArray() {
        // Slots follow faction ids, so unused ids stay null, negative ids are skipped, and an id
        // at or above MAX_FACTIONS throws ArrayIndexOutOfBoundsException.
        Faction[] factionDetails = new Faction[DefinedFactionConstants.MAX_FACTIONS];
        Collection<Faction> factions = FactionBank.instance.items.values();
        for (Faction faction : factions) {
            if (faction.id < 0) continue;
            factionDetails[faction.id] = faction;
        }
        return factionDetails;
    }
}
