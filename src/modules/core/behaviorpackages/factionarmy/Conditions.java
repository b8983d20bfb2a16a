/*
 * Named predicates over an entity e and game context c, which the faction army rule set uses to
 * choose state changes and actions. Most read a target id or position from the entity's
 * BehaviorData and treat a missing key as no target. Others query the faction influence grid, line
 * of sight, the entity manager, the faction bank or world time. The factory methods return
 * conditions closed over a distance or a turn count.
 */
package modules.core.behaviorpackages.factionarmy;

import dot.Logger;
import dot.behavior.BehaviorData;
import dot.behavior.rules.EntityCondition;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.factions.FactionTile;

import dalrovel.StringUtils;
import dalrovel.map.MapPosition;

import java.util.stream.Collectors;

public class Conditions {
	/**
	 * Counts every behavior entity of the same faction and returns true when none is in Defend, or
	 * when defenders are below 30% of that count, rounded. Example: 10 members give round(3.0) =
	 * 3, so it holds with 0 to 2 defenders. With 1 member, round(0.3) = 0, so only the
	 * zero-defender check can pass.
	 */
	public static EntityCondition DefendersNeeded = (e, c) -> {
		int myFactionId = e.alignmentComponent.factionId;
		if (myFactionId == -1) {
			Logger.information("Faction army is missing a faction Id");
			return false;
		}

		final int f = myFactionId;
		// Entities without a behavior or alignment component are dropped, so the state and faction
		// reads below never meet null.
		var ourGuys = EntityManager.instance.getBehaviorEntities().stream()
				.filter(x -> x.mapBehaviorComponent != null)
				.filter(x -> x.mapBehaviorComponent.behavior != null)
				.filter(x -> x.alignmentComponent != null)
				.filter(x -> x.alignmentComponent.factionId == f).collect(Collectors.toList());

		long defenders = ourGuys.stream().filter(x -> StringUtils
				.isEqual(x.mapBehaviorComponent.behavior.getCurrentState(), FactionArmyState.Defend))
				.count();
		if (defenders < 1) // always try to have at least one defender
		{
			return true;
		}

		long maxDefenders = Math.round(ourGuys.size() * 0.3);
		if (defenders < (int) maxDefenders) {
			return true;
		}

		return false;
	};

	/**
	 * Looks up the influence tile under the entity, indexed [x][y], so the position must lie
	 * inside the grid. It is true only when this entity's faction is the one leading there.
	 */
	public static EntityCondition InsideFriendlyTerritory = (e, c) -> {
		MapPosition position = e.getMapPosition();
		var factionGrid = c.factionInfluenceService.factionGrid.grid;
		FactionTile tileAt = factionGrid[position.x][position.y];
		int leadingInfluence = tileAt.getLeading();
		if (leadingInfluence == -1)// no owner
		{
			return false;
		}

		int myFactionId = e.alignmentComponent.factionId;

		if (myFactionId == -1) {
			Logger.information("Faction army is missing a faction Id");
			return false;
		}

		return myFactionId == leadingInfluence;
	};

	/**
	 * Reads the fort-building counter, which is 0 when unset, and holds from the sixth turn on.
	 */
	public static EntityCondition AddedEnoughFortEffort = (e, c) -> {
		BehaviorData data = e.mapBehaviorComponent.behaviorData;
		int buildFortTurns = data.getInt(FactionArmyData.BuildFortTurns, 0);
		return buildFortTurns > 5;
	};

	public static EntityCondition SeeEnemy = (e, c) -> {
		Entity closestVisibleEnemy = e.lineOfSightComponent.getClosestVisibleEnemy(c);
		if (closestVisibleEnemy == null) { return false; }

		return true;
	};
	/**
	 * Any id of 0 or less counts as no battle, including the -1 default for a missing key. The two
	 * location conditions below use the same test.
	 */
	public static EntityCondition SeeAlliedBattleNearby = (e, c) -> {
		BehaviorData data = e.mapBehaviorComponent.behaviorData;
		int cityTargetId = data.getInt(FactionArmyData.AlliedBattleTargetId, -1);
		return cityTargetId > 0;
	};

	public static EntityCondition SeeAttackableLocation = (e, c) -> {
		BehaviorData data = e.mapBehaviorComponent.behaviorData;
		int cityTargetId = data.getInt(FactionArmyData.AttackableEnemyLocationId, -1);
		return cityTargetId > 0;
	};

	public static EntityCondition SeeNotAttackableLocation = (e, c) -> {
		BehaviorData data = e.mapBehaviorComponent.behaviorData;
		int cityTargetId = data.getInt(FactionArmyData.NotAttackableEnemyLocationId, -1);
		return cityTargetId > 0;
	};

	public static EntityCondition CanBuildFort = (e, c) -> true;

	public static EntityCondition HasTarget = (e, c) -> {
		BehaviorData data = e.mapBehaviorComponent.behaviorData;
		MapPosition target = data.getMapPosition(FactionArmyData.Target);
		return target != null;
	};

	/**
	 * True while the faction's location attack timeout is positive. A missing faction id, or an id
	 * the faction bank cannot resolve, gives false.
	 */
	public static EntityCondition LocationAttackOnTimeout = (e, c) -> {
		int myFactionId = e.alignmentComponent.factionId;
		if (myFactionId == -1) {
			Logger.information("Faction army is missing a faction Id");
			return false;
		}

		Faction faction = FactionBank.instance.getSafe(myFactionId);
		if (faction == null) {
			Logger.information("Failed to find faction " + myFactionId);
			return false;
		}

		if (faction.locationAttackTimeout > 0) { return true; }

		return false;
	};

	/**
	 * Measures the distance to the closest visible enemy with lineDistanceTo and includes the
	 * bound, so EnemyNearby(1) accepts a distance of exactly 1.
	 */
	public static EntityCondition EnemyNearby(int checkDistance) {
		return (e, c) -> {
			Entity closestVisibleEnemy = e.lineOfSightComponent.getClosestVisibleEnemy(c);
			if (closestVisibleEnemy == null) { return false; }

			MapPosition enemyPosition = closestVisibleEnemy.getMapPosition();
			MapPosition myPosition = e.getMapPosition();
			if (enemyPosition.lineDistanceTo(myPosition) <= checkDistance) { return true; }

			return false;
		};
	}

	/**
	 * Resolves the stored battle id through the entity manager. A missing key (-1) or an entity
	 * that no longer exists gives false before any distance is checked.
	 */
	public static EntityCondition AlliedBattleNearby(int checkDistance) {
		return (e, c) -> {
			BehaviorData data = e.mapBehaviorComponent.behaviorData;
			int targetId = data.getInt(FactionArmyData.AlliedBattleTargetId, -1);
			if (targetId == -1) { return false; }

			Entity battleEntity = EntityManager.instance.getEntity(targetId);
			if (battleEntity == null) { return false; }

			MapPosition battlePosition = battleEntity.getMapPosition();
			MapPosition myPosition = e.getMapPosition();
			if (battlePosition.lineDistanceTo(myPosition) <= checkDistance) { return true; }

			return false;
		};
	}

	public static EntityCondition AttackableLocationNearby(int checkDistance) {
		return (e, c) -> {
			BehaviorData data = e.mapBehaviorComponent.behaviorData;
			int cityTargetId = data.getInt(FactionArmyData.AttackableEnemyLocationId, -1);
			if (cityTargetId == -1) { return false; }

			Entity city = EntityManager.instance.getEntity(cityTargetId);
			if (city == null) { return false; }

			MapPosition cityPosition = city.getMapPosition();
			MapPosition myPosition = e.getMapPosition();
			if (cityPosition.lineDistanceTo(myPosition) <= checkDistance) { return true; }

			return false;
		};
	}

	/**
	 * Converts ticks to turns at 100 ticks per turn and keeps the fraction. For example, 2550
	 * ticks give 25.5 turns, so TurnsPassed(25) holds and TurnsPassed(26) does not.
	 */
	public static EntityCondition TurnsPassed(int turnsPassed) {
		return (e, c) -> {
			double turns = c.worldTime.getTimeSinceStartInTicks() / 100.0;
			if (turns >= turnsPassed) {
				return true;
			}

			return false;
		};
	}
}
