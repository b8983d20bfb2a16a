/*
 * Spawns a demon centipede on a walkable tile next to a chosen position when a mushroom effect
 * fires. The position comes from params or, failing that, from the triggering entity. It is
 * widened into a 3x3 area and handed to TileSelectionService. The chosen tile then feeds
 * EntityCreationService.monster and EntityPlacerService.placeSimpleEntity. The call returns false
 * and summons nothing if the entity is already dead or no walkable tile is found in the area.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.controls.PlayerMovementService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.overheadtext.OverheadTextService;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionMode;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class MushroomSummon implements ImmediateEffectFactory {
    public ImmediateEffect create() {
        return new ImmediateEffect("mushroom_summon", this);
    }

    public boolean execute(GameContextService gameContext, Entity attacker, Params params) {
        TileMap activeMap = gameContext.activeMap;
        EntityCreationService entityCreationService = gameContext.entityCreationService;
        EntityPlacerService entityPlacerService = gameContext.entityPlacerService;
        OverheadTextService overheadTextService = gameContext.overheadTextService;
        PlayerMovementService playerMovementService = gameContext.playerMovementService;
        TileSelectionService tileSelectionService = gameContext.tileSelectionService;

        if (attacker.isDead()) {
            return false;
        }

		// Top-left corner of the 3x3 search area centered on the given position
		MapPosition targetPosition = attacker.getMapPosition();
		// Without xPosition/yPosition the attacker's own tile is used as the center.
		// -1 means "not given".
		int xPosition = params.getInt("xPosition", -1);
		if (xPosition == -1) {
			xPosition = targetPosition.x;
		}
		// Example: a center at (10, 7) gives a top-left of (9, 6), so the area covers x 9 to 11
		// and y 6 to 8, including the center tile.
		targetPosition.x = xPosition - 1;
		int yPosition = params.getInt("yPosition", -1);
		if (yPosition == -1) {
			yPosition = targetPosition.y;
		}
		targetPosition.y = yPosition - 1;

		MapArea area = new MapArea();
		area.position = targetPosition;
		area.size = new MapSize(3, 3);
        // The search uses Thorough mode. A null result is treated as no tile found, and the method
        // stops before any monster is created.
        MapPosition summonPosition = tileSelectionService.selectWalkableTile(activeMap, area, TileSelectionMode.Thorough);
        if (summonPosition == null) {
            return false;
        }

		Monster monster = MonsterBank.instance.get("demon_centipede");
		// The centipede is given the selected tile when it is created, then handed to
		// placeSimpleEntity.
		Entity monsterEntity = entityCreationService.monster(monster, summonPosition, null);
		entityPlacerService.placeSimpleEntity(monsterEntity);

        // Only a player gets the overhead text and path reset; for other entities the summon
        // happens with no message here.
        if (attacker.isPlayer()) {
            overheadTextService.createOverheadText(GameContextService.L("Critical Fail - Centipede"));
            playerMovementService.clearPathWithCameraReset();
        }

        return true;
    }

    public String getDescription(GameContextService gameContext, Params params) {
        return JavaScanner.M("Centipede");
    }
}
