/*
 * Healed Fenwick preset: spawns him in a room whose decorator key contains entrance, and only
 * after the quest marks him healed.
 */
package modules.factions.durankirefugees.immediateEffects;

public class ConditionallyDeSpawnHealedFenwick extends ConditionallyDeSpawnFenwick {

    public ConditionallyDeSpawnHealedFenwick() {
        super("DeSpawnHealedFenwick", FenwickDeSpawnBehaviour.SpawnIfHasBeenHealed, "adventurer_healed_fenwick", "entrance", "duranki_healed_fenwick_dialog");
    }

}
