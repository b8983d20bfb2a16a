/*
 * Kinds of overworld location, stored in OverworldLocation.type and used as the toString prefix.
 */
package dot.data.overworld;

public enum OverworldLocationType {
    Wilderness,
    CitySettlement,
    Dungeon
}
