/*
 * Decides whether the player may leave the current area and, if so, switches the game into the
 * overworld. execute runs its checks in a fixed order: escape-prevention stat, battle state, turn
 * state, then nearby hostile monsters. Any failed check posts a notification and returns false
 * without changing state. An optional "mapEdge" position marks an escape made by walking off the
 * map. That position lets the player skip the battle and turn checks, and during battle it picks
 * the direction stored in overworldData before enterOverworld runs.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.debug.GameSettings;
import dot.data.overworldevent.battle.BattleService;
import dot.data.overworldevent.battle.BattleState;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.StatsComponent;
import dot.gamestate.GameStateService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.mapregion.MapRegionService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;

import java.util.List;

import modules.core.behaviors.Behaviour;

public class EscapeDungeon implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("EscapeDungeon", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity creatingEntity, Params params) {
		BattleService battleService = service.battleService;
		GameStateService gameStateService = service.gameStateService;
		NotificationService notificationService = service.notificationService;
		PlayerStateService playerStateService = service.playerStateService;
		Entity player = service.player;
		StatsComponent statsComponent = player.statsComponent;
		
		// check escape disabled by buff
		double escapePrevented = statsComponent.getTotal(DefinedStatModifiers.PlayerEscapePrevention);
		// The debug setting lowers the total by 1 and a feature as the source lowers it by 2. So a
		// total of 1 is overridden by either one, 2 only by a feature, and 3 needs both.
		if (GameSettings.ignoreEscapePrevention)
			escapePrevented -= 1;
		if (creatingEntity != null && creatingEntity.isFeature())
			escapePrevented -= 2;

		// Any positive remainder blocks the escape. A source whose root text is exactly "Cannot
		// Escape" (ignoring case) gets a fixed message instead of the generic one.
		if (escapePrevented > 0) {
			LocalizableText source = statsComponent.getSourceText(DefinedStatModifiers.PlayerEscapePrevention);
			if (source != null) {
				String rootText = source.rootText();
				if (StringUtils.isEqualIgnoreCase(rootText, "Cannot Escape")) {
					notificationService.addMessage(GameContextService.L("A magical force prevents you from escaping."));
					return false;
				}
			}
			
			// The generic message names the source of the prevention stat through the %1$s
			// placeholder.
			String text = GameContextService.L("Cannot escape while %1$s", source);
			notificationService.notifyInvalidAction(text); 
			
			return false;
		}

		BattleState battleState = battleService.getBattleState();
		// A non-null map edge position means the player is stepping off the map. That skips both
		// the battle check and the turn check below, but not the nearby-enemy check.
		MapPosition mapEdgePosition = params.getObject("mapEdge", MapPosition.class);
		
		// check can escape based on if in battle or not
		if (battleState == BattleState.InBattle && mapEdgePosition == null) {
			notificationService.addMessage(GameContextService.L("Cannot escape, battle is in progress. Reach the map edge to escape."), NotificationType.Warning);
			notificationService.notifyInvalidAction(GameContextService.L("To escape battle, reach the map edge")); 
			return false;
		}
			
		// check player turn, only allowed on player turn if not escaping from battle
		if (!playerStateService.inState(PlayerState.Waiting) && mapEdgePosition == null) {
			notificationService.notifyInvalidAction(GameContextService.L("Can only escape on your turn"));
			return false;
		}

		// check nearby enemies
		boolean noEscape = nearbyEnemiesPreventEscape(service);
		// Both the warning and the refusal are shown before returning false, so no direction is
		// set and no state change happens.
		if (noEscape) {
			nearbyEnemiesWarning(service);
			return false;
		}
		
		// The direction must be written into overworldData before the state switch. A null edge
		// position clears any leftover direction.
		setUpOverworldDirection(service, mapEdgePosition);
		
		// escape dungeon
		gameStateService.enterOverworld();
		return true;
	}

	/**
	 * Sets overworldData.playerDirection from where the player left the map. It is cleared unless
	 * there is an edge position and a battle is in progress. A corner uses the direction from the
	 * map origin toward the position. A side uses the edge's facing direction, turned diagonally
	 * or not depending on how far along the edge the position lies.
	 */
	public static void setUpOverworldDirection(GameContextService service, MapPosition mapEdgePosition) {
		TileMap activeMap = service.activeMap;
		BattleService battleService = service.battleService;
		OverworldData overworldData = service.overworldData;
		if (mapEdgePosition == null) {
			overworldData.playerDirection = null;
			return;
		}
		
		BattleState battleState = battleService.getBattleState();
		if (battleState != BattleState.InBattle) {
			overworldData.playerDirection = null;
			return;
		}
		
		int width = activeMap.width;
		int height = activeMap.height;
		int x = mapEdgePosition.x;
		int y = mapEdgePosition.y;
		// Edge positions lie just outside the map, so x of -1 or width marks a side wall, and both
		// flags together mark a corner.
		boolean leftOrRightEdge = x < 0 || x >= width;
		boolean topOrBottomEdge = y < 0 || y >= height;
		
		if (leftOrRightEdge && topOrBottomEdge) {
			// corner position
			overworldData.playerDirection = Direction.calculate(0, 0, x, y);
			return;
		}
		
		// side location
		// position along the edge in tiles, counted from the left-hand end when facing out of the map
		int edgeLength;
		Direction edgeDirection;
		double edgePosition;
		if (leftOrRightEdge) {
			edgeLength = height;
			if (x < 0) {
				// left wall
				edgeDirection = Direction.West;
				// Example on a 16-tall map: leaving the left wall at y = 2 gives 16 - 2.5 = 13.5.
				// Adding 0.5 measures from the tile's centre.
				edgePosition = (height - (y + 0.5));
			} else {
				// right wall
				edgeDirection = Direction.East;
				edgePosition = (y + 0.5);
			}
		} else {
			edgeLength = width;
			if (y < 0) {
				// top wall
				edgeDirection = Direction.North;
				edgePosition = (x + 0.5);
			} else {
				// bottom wall
				edgeDirection = Direction.South;
				// Bottom and left walls count from the far end, so each edge is measured from the
				// left hand when facing outward.
				edgePosition = (width - (x + 0.5));
			}
		}

		// in first eighth anchor
		double leftDiagonal = (edgeLength / 8.0);
		// in middle half anchor
		double fromCardinal = (edgeLength / 4.0);
		// in middle half anchor
		double toCardinal = (edgeLength * 3 / 4.0);
		// in last eighth anchor
		double rightDiagonal = (edgeLength * 7 / 8.0);

		// default path is straight ahead
		if (edgePosition >= fromCardinal && edgePosition <= toCardinal) { 
			// For an edge of length 16, the anchors are 2, 4, 12 and 14. Any position from 4 to 12
			// inclusive goes straight ahead.
			overworldData.playerDirection = edgeDirection;
			return;
		}
		
		// far left side path turns diagonally left
		if (edgePosition <= leftDiagonal) {
			// Positions at or below 2 always turn left8, and positions at or above 14 always turn
			// right8.
			overworldData.playerDirection = edgeDirection.left8();
			return;
		}
		
		// far right side path turns diagonally right
		if (edgePosition >= rightDiagonal) {
			overworldData.playerDirection = edgeDirection.right8();
			return;
		}
		
		// left moving to center, decrease left turn chance
		if (edgePosition < fromCardinal) {
			// The chance falls linearly from 1 at leftDiagonal to 0 at fromCardinal. Example:
			// position 3 gives 1 - (3 - 2) / (4 - 2) = 0.5.
			double diagonalChance = 1 - ((edgePosition - leftDiagonal) / (fromCardinal - leftDiagonal));
			Direction direction;
			if (Utils.roll(diagonalChance)) {
				direction = edgeDirection.left8();
			} else {
				direction = edgeDirection;
			}
			overworldData.playerDirection = direction;
			return;
		}
		
		// right moving away from center, increase right turn chance
		double diagonalChance = 1 - ((rightDiagonal - edgePosition) / (rightDiagonal - toCardinal));
		// Only positions between toCardinal and rightDiagonal reach here, and the chance rises
		// from 0 to 1 across that band. Example: position 13.5 gives 1 - (14 - 13.5) / (14 - 12) =
		// 0.75 for right8.
		Direction direction;
		if (Utils.roll(diagonalChance)) {
			direction = edgeDirection.right8();
		} else {
			direction = edgeDirection;
		}
		overworldData.playerDirection = direction;
	}

	/**
	 * Used alongside nearbyEnemiesPreventEscape. It posts a warning to the message log and a
	 * shorter invalid-action notice.
	 */
	public static void nearbyEnemiesWarning(GameContextService service) {
		NotificationService notificationService = service.notificationService;
		notificationService.addMessage(GameContextService.L("Cannot escape, enemies are nearby. Defeat them or move farther away."), NotificationType.Warning);
		notificationService.notifyInvalidAction(GameContextService.L("Cannot escape, enemies nearby")); 
	}

	/**
	 * Returns true when a hostile monster blocks escape within a radius. The radius depends on the
	 * zone and is reduced by the player's escape-prevention total.
	 */
	public static boolean nearbyEnemiesPreventEscape(GameContextService service) {
		MapZone currentZone = service.currentZone;
		MapRegionService mapRegionService = service.mapRegionService;
		Entity player = service.player;
		double escapeBonus = player.statsComponent.getTotal(DefinedStatModifiers.PlayerEscapePrevention);
		// The indoor default is 24 tiles. The early-escape setting drops it to 7 in one named
		// dungeon, and an outside zone always resets it to 10.
		int distanceToCheck = 8 * 3;
		if (GameSettings.enableEarlyEscape && StringUtils.isEqual(currentZone.dungeonKey, "temple_dungeon_ineo")) {
			distanceToCheck = 7;
		}
		if (currentZone.isOutside) {
			distanceToCheck = 10;
			distanceToCheck = (int) (distanceToCheck - escapeBonus);
		} else {
			distanceToCheck = (int) (distanceToCheck - escapeBonus);
		}
		// Subtracting the stat and truncating to int means a total of 0.5 outside gives 9 tiles,
		// while a negative total widens the radius.
		List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(player.getMapPosition(), distanceToCheck);
		// Copied into an effectively final variable so the lambda below can read it.
		int finalDistanceToCheck = distanceToCheck;
		// A monster counts only if it halts pathing, is neither underground nor stealthed, passes
		// the neutral check, is not aligned with the player, and is within the straight-line
		// radius.
		boolean result = nearbyEntities.stream()
			.filter(x -> x.monsterComponent != null)
			.filter(x -> x.monsterComponent.haltPathing)
			.filter(x -> !x.mapSpatialComponent.isUnderGround)
			.filter(x -> !x.mapSpatialComponent.isStealth)
			.filter(x -> neutralOverrideFix(x))
			.filter(x -> !x.isAligned(player))
			.anyMatch(x -> x.lineDistanceTo(player) <= finalDistanceToCheck);
		return result;
	}

	/**
	 * Non-neutral monsters always count. A neutral one counts when it has no behaviour component
	 * or behaviour, or when its current state is "chase", "attack" or "hunt".
	 */
	private static boolean neutralOverrideFix(Entity x) {
		if (!x.alignmentComponent.isNeutral)
			return true;
		MapBehaviorComponent mapBehaviorComponent = x.mapBehaviorComponent;
		if (mapBehaviorComponent == null)
			return true;
		Behaviour behavior = mapBehaviorComponent.behavior;
		if (behavior == null)
			return true;
		String state = behavior.getCurrentState();
		if (state.equals("chase") || state.equals("attack") || state.equals("hunt"))
			return true;
		return false;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		// Wrapped in the localization marker so the text can be picked up for translation.
		return JavaScanner.M("Leave area");
	}

}
