/*
 * Turns a monster ability's special-targeting entry, a type string plus Params, into a list of
 * SelectionTarget objects around a primary target. getTargets picks one of three private handlers
 * by case-insensitive type match. Each handler reads its own Params keys with defaults and appends
 * to a list that getTargets creates and returns. The handlers take the active map and services
 * from the GameContextService passed in and keep no state between calls.
 */
package dot.data.abilities;

import dot.GameContextService;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.shapes.FreeForm1LineTargetShape;
import dot.engine.component.Entity;
import dot.gui.tileselection.SelectionTarget;
import dot.gui.tileselection.SelectionTargets;
import dot.gui.tileselection.TargetModeUtil;
import dot.lineofsight.world.MonsterLineOfSightService;
import dot.mapregion.MapRegionService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class MonsterAbilityDataSpecialTargeting {
	public String type; // freeform1line, AdditionalTargets or square
	public Params params;

	/**
	 * Returns an empty list when there is no primary target or when type matches none of the three
	 * names; since a type can equal only one name, at most one handler runs.
	 */
	public static ArrayList<SelectionTarget> getTargets(GameContextService service, Entity attacker, Entity primaryTarget, MonsterAbilityDataSpecialTargeting specialTargeting) {
		if (primaryTarget == null) return new ArrayList<>();
		ArrayList<SelectionTarget> selectionTargets = new ArrayList<>();
		String type = specialTargeting.type;
		Params params = specialTargeting.params;
		
		if (StringUtils.isEqualIgnoreCase(type, "freeform1line")) {
			handleFreeform1line(service, attacker, primaryTarget, params, selectionTargets);
		}
		if (StringUtils.isEqualIgnoreCase(type, "AdditionalTargets")) {
			handleAdditionalTargets(service, attacker, primaryTarget, params, selectionTargets);
		}
		if (StringUtils.isEqualIgnoreCase(type, "square")) {
			handleSquare(service, attacker, primaryTarget, params, selectionTargets);
		}

		return selectionTargets;
	}

	/**
	 * Collects tiles in a rectangle centred on the primary target that reaches width columns and
	 * height rows to each side, so the defaults of 1 give a 3 by 3 block of nine tiles including
	 * the target's own tile. Players and creatures are allowed by default, empty tiles only when
	 * allowEmpty is set, and blocked tiles never.
	 */
	private static void handleSquare(GameContextService service, Entity attacker, Entity primaryTarget, Params params, ArrayList<SelectionTarget> selectionTargets) {
		int width = params.getInt("width", 1);
		int height = params.getInt("height", 1);
		MapPosition centerPos = primaryTarget.getMapPosition();
		TileMap map = service.activeMap;

		AllowedTargets allowedTargets = new AllowedTargets();
		allowedTargets.allowPlayer = params.getBoolean("allowPlayer", true);
		allowedTargets.allowCreature = params.getBoolean("allowCreature", true);
		allowedTargets.allowEmpty = params.getBoolean("allowEmpty", false);
		allowedTargets.allowBlocked = false;
		for (int dx = -width; dx <= width; dx++) {
			for (int dy = -height; dy <= height; dy++) {
				int x = centerPos.x + dx;
				int y = centerPos.y + dy;

				// Tiles off the map are dropped before any other test, so occupied is only read at
				// valid coordinates; blocked or unexplored tiles are dropped next.
				if (map.isInBounds(x, y) == false) continue;
				if (map.isBlockedOrNotExplored(x, y)) continue;
				if (TargetModeUtil.isValidTile(map, null, x, y, allowedTargets) == false) continue;

				Entity e = map.occupied[x][y];
				// An empty tile is added with a null entity, and only when empty tiles were
				// allowed.
				if (e == null) {
					if (allowedTargets.allowEmpty) {
						selectionTargets.add(new SelectionTarget(null, new MapPosition(x, y)));	
					}
					continue;
				} else {
					if (e.isValidCombatTarget() == false) continue; // note - allows enemies through this function

					selectionTargets.add(new SelectionTarget(e, e.getMapPosition()));
				}
			}
		}
	}

	/**
	 * Searches around the attacker, not the target, for entities within range (default 6) that
	 * have a life component and that the monster can see. It then drops the primary target, hands
	 * the rest and amount (default 1) to Utils.randomItems, and adds each chosen entity at its
	 * current position.
	 */
	private static void handleAdditionalTargets(GameContextService service, Entity attacker, Entity primaryTarget, Params params, ArrayList<SelectionTarget> selectionTargets) {
		int amount = params.getInt("amount", 1);
		int range = params.getInt("range", 6);
		MapRegionService mapRegionService = service.mapRegionService;
		ArrayList<Entity> otherTargets = mapRegionService.getNearbyEntities(attacker.getMapPosition(), range).stream()
			.filter(x -> x.lifeComponent != null)
			.collect(Collectors.toCollection(ArrayList::new));

		MonsterLineOfSightService lineOfSightService = new MonsterLineOfSightService(service);
		otherTargets = lineOfSightService.getValidTargets(attacker, otherTargets);

		// The primary target is not included among the additional targets
		final Entity searchTarget = primaryTarget;
		otherTargets = otherTargets.stream()
			.filter(x -> searchTarget.equals(x) == false)
			.collect(Collectors.toCollection(ArrayList::new));

		ArrayList<Entity> selected = Utils.randomItems(otherTargets, amount);
		for (Entity item : selected) {
			selectionTargets.add(new SelectionTarget(item, item.getMapPosition()));
		}
	}

	/**
	 * Traces a line shape from the attacker toward the primary target, with length defaulting to
	 * 3, and adds every tile the shape returns; because empty tiles are allowed here, some targets
	 * may carry no entity.
	 */
	private static void handleFreeform1line(GameContextService service, Entity attacker, Entity primaryTarget, Params params, ArrayList<SelectionTarget> selectionTargets) {
		int length = params.getInt("length", 3);
		boolean shouldStopAtFirstTarget = params.getBoolean("shouldStopAtFirstTarget", false);
		String calculatedWidth = params.getStr("calculatedWidth", null);

		FreeForm1LineTargetShape freeform1line = new FreeForm1LineTargetShape(length, shouldStopAtFirstTarget, calculatedWidth);
		freeform1line.disableSelectionHighlight = true;

		AllowedTargets allowedTargets = new AllowedTargets();
		allowedTargets.allowPlayer = true;
		allowedTargets.allowCreature = true;
		allowedTargets.allowEmpty = true;
		allowedTargets.allowBlocked = false;

		TileMap map = service.activeMap;
		MapPosition attackerPosition = attacker.getMapPosition();
		MapPosition targetTitle = primaryTarget.getMapPosition();
		SelectionTargets newTargets = freeform1line.getTargetTiles(map, null, attackerPosition, targetTitle, allowedTargets);
		selectionTargets.addAll(newTargets.targets);
	}
	
}
