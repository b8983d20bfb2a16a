/*
 * Actions requested for an NPC slot; None means no pending action.
 */
package dot.services.npcslot;

public enum NpcSlotRequestedAction {
    Spawn,
    SpawnAtDate,
    Remove,
    None
}
