/*
 * Immutable pairing of a faction string with an integer amount, attached to a placed dungeon as
 * its influence.
 */
package dot.loading.loaders.worldmap.placements;

public class CreateOverworldPlacedDungeonInfluence {

    public final String faction;
    public final int amount;

    public CreateOverworldPlacedDungeonInfluence(String faction, int amount) {
        this.faction = faction;
        this.amount = amount;
    }

}
