/*
 * Injured Fenwick preset: spawns him in a bedroom-keyed room while he is unhealed and removes him
 * once healed.
 */
package modules.factions.durankirefugees.immediateEffects;

public class ConditionallyDeSpawnInjuredFenwick extends ConditionallyDeSpawnFenwick {

    public ConditionallyDeSpawnInjuredFenwick() {
        super("DeSpawnInjuredFenwick", FenwickDeSpawnBehaviour.SpawnIfInjured, "adventurer_injured_fenwick", "bedroom", "duranki_injured_fenwick_dialog");
    }

}
