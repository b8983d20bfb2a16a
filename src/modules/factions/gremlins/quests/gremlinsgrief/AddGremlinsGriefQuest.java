/*
 * Overworld-creation step that sets up the Gremlins Grief quest around the gremlin dungeon already
 * picked into the creation context. It fills a GremlinsGriefQuestContext with the dungeon owner's
 * id, a fresh id for Mermo and, if one exists, the id of the first king's fortress. It stores that
 * context under the "gremlins_grief" save key, renames the dungeon location and adds Mermo's
 * laboratory entrance to it as a quest room.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.loading.loaders.worldmap.CreateOverworldContext;

import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class AddGremlinsGriefQuest extends CreateOverworldStep {
    private static final long serialVersionUID = 5618041725058564035L;

    @Override
    public void execute(CreateOverworldContext context) {
        ArrayList<OverworldLocation> overworldLocations = context.service.overworldData.overworldLocations;

        MapPosition starterTownPosition = context.starterTown.position;
        Entity selectedDungeon = context.gremlinQuestDungeon;
        // Returning here happens before any quest context is built, so nothing is saved for this
        // quest.
        if (selectedDungeon == null) {
            // mermo's house will not be placed if we don't detect any gremlin fortresses nearby
            Logger.warning("Failed to find a nearby gremlin dungeon to place Mermo's house.");
            return;
        }

        OverworldLocation selectedLocation = selectedDungeon.overworldLocationComponent.overworldLocation;

        GremlinsGriefQuestContext questContext = new GremlinsGriefQuestContext();
        questContext.babulFortressEntityId = selectedLocation.owner.Id;
        // The same id is handed to MermosLaboratoryEntrance below, which ties the entrance to this
        // quest context.
        questContext.mermoEntityId = Entity.getId();

        // find the first gremlin king's fortress
        OverworldLocation kingsFortress = overworldLocations.stream()
                .filter(x -> "gremlin_fortress_king".equals(x.dungeon.key))
                .findFirst()
                .orElse(null);

        // A missing king's fortress only logs a warning. kingFortressEntityId keeps its default
        // and the context is still saved.
        if (kingsFortress == null) {
            Logger.warning("Failed to find a gremlin king's dungeon for Gremlin Grief quest.");
        } else {
            questContext.kingFortressEntityId = kingsFortress.owner.Id;
        }

        context.service.saveObjects.put("gremlins_grief", questContext);



        // The name is stored both as a raw string and as localizable text, so both fields of the
        // location agree.
        String name = JavaScanner.M("Babul Burrow");
        selectedLocation.name = name;
        selectedLocation.nameText = LocalizableText.T(name);
        selectedLocation.questRooms.add(new MermosLaboratoryEntrance(questContext.mermoEntityId));
    }

    @Override
    public String getKey() {
        return "add_gremlins_grief_quest";
    }

    @Override
    public String getDescription() {
        return JavaScanner.M("quests");
    }
}
