/*
 * For the location being entered, asks the NPC slot service to remove NPCs, respawn protected
 * NPCs, queue ready NPCs and then spawn ready NPCs, in that fixed order.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.overworld.OverworldLocation;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.services.npcslot.NpcSlotService;

public class HandleNpcSpawningAndDespawning implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context) {
        GameContextService game = service;
        OverworldLocation location = context.location;

        // Zones without an overworld location make none of these calls.
        if (location == null)
            return;

        NpcSlotService npcSlotService = game.npcSlotService;
        npcSlotService.processLocationRemoveNpcs(location);
        npcSlotService.respawnProtectedNpcs(location);
        npcSlotService.processLocationQueueReadyNpcs(location);
        npcSlotService.processLocationSpawnReadyNpcs(location);
    }
}
