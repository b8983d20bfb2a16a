/*
 * Places the adventurer NPCs in the town map's inn_room when run as a command. Veylo, Garrick and
 * Talin each get their town dialog. Fenwick appears, as the healed variant, only when
 * fenwickHealed is set on the quest context.
 */
package modules.quests.fixed.oracle.content;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.mapgen3.MapUtil;
import dot.quests.data.NpcType;
import dot.tilemap.TileMap;

import dalrovel.ICommand;

import modules.quests.fixed.oracle.OracleQuestContext;

public class SpawnAdventurersInTownCommand implements ICommand {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void execute() {
		// execute takes no arguments, so the services and the active map come from the static
		// service locator.
		GameContextService gcs = GameContextService.serviceLocator;
		TileMap townMap = gcs.activeMap;
		
		OracleQuestContext context = OracleActions.getQuestContext();
		
		MapUtil.spawnEntity(townMap, "inn_room", "adventurer_veylo", "duranki_veylo_town_dialog", NpcType.Adventurer, "Veylo", T("Veylo"));
		MapUtil.spawnEntity(townMap, "inn_room", "adventurer_garrick", "duranki_garrick_town_dialog", NpcType.Adventurer, "Garrick", T("Garrick"));
		MapUtil.spawnEntity(townMap, "inn_room", "adventurer_talin", "duranki_talin_town_dialog", NpcType.Adventurer, "Talin", T("Talin"));
		
		if(context.fenwickHealed){
			MapUtil.spawnEntity(townMap, "inn_room", "adventurer_healed_fenwick", "duranki_fenwick_town_dialog", NpcType.Adventurer, "Fenwick", T("Fenwick"));
		}
		
	}

}
