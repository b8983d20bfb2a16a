/*
 * Kinds of settlement; generateNpcs builds NPCs for all but Farm.
 */
package dot.mapgen3.towns;

public enum TownType {
    StarterTown,
    City,
    Town,
    Hamlet,
    Farm,
    KeepersVillage
}
