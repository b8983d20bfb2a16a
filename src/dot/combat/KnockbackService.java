/*
 * Pushes a struck entity in a straight line away from its attacker, up to a given number of tiles,
 * using the active map's occupied grid. Each step looks at the next tile. Leaving the map stops
 * the push, a pit kills the entity, and an occupant is pushed first through recursion. A tile that
 * is still not walkable stops the push and applies a wall stun. The final move is made once, and a
 * KnockbackResult reports whether the entity moved and where.
 */
package dot.combat;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifierType;
import dot.engine.component.Entity;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;

public class KnockbackService {

	private final GameContextService service;

	public KnockbackService(GameContextService service) {
		this.service = service;
	}

	/**
	 * Knock the defender away from the source by up to the given distance.
	 *
	 * @param result The result of the attack that is responsible for this knockback.
	 * @param source The entity who is responsible for this knockback.
	 * @param defender The entity being knocked away.
	 * @param distance The maximum number of spaces to push.
	 * @return Whether the defender was moved, and where it ended up.
	 */
	public KnockbackResult handleKnockback(AttackResult result, Entity source, Entity defender, int distance) {
		// With no source or defender there is nothing to push, so the result has no position.
		if (source == null) {
			return new KnockbackResult(false, null);
		}

		if (defender == null) {
			return new KnockbackResult(false, null);
		}

		MapPosition enemyPosition = defender.getMapPosition();

		// attacker position
		MapPosition position = source.getMapPositionRandomWithinArea();

		// The direction runs from the attacker's chosen tile toward the defender's tile.
		Direction direction = position.directionTo(enemyPosition);

		// if they're the same position, pick a random direction
		if (enemyPosition.isEqualTo(position)) {
			// Matching tiles give no usable direction, so one of the eight directions is picked at
			// random.
			direction = Direction.GetRandomEightDirection(Utils.rand);
		}

		return recursiveHandleKnockback(result, source, defender, direction, distance, 1);
	}

	/**
	 * layer counts how deep the chain of pushed occupants goes. The top call passes 1, and each
	 * pushed occupant adds one.
	 */
	public KnockbackResult recursiveHandleKnockback(AttackResult result, Entity attacker, Entity attackedEntity, Direction direction, int distance, int layer) {
		TileMap map = service.activeMap;

		EntityMovementService entityMovementService = service.movementService;

		TileMap activeMap = service.activeMap;

		MapPosition startPosition = attackedEntity.getMapPosition();

		MapPosition newPosition = startPosition.copy();

		// Past 7 nested pushes the entity stays where it is, which bounds the recursion through a
		// long line of occupants.
		if (layer > 7) {
			return new KnockbackResult(false, startPosition);
		}

		Entity[][] occupied = activeMap.occupied;

		// check every space up to the knockback amount
		for (int amtPushed = 0; amtPushed < distance; amtPushed++) {
			MapPosition testPosition = newPosition.copy();
			testPosition.move(direction);

			// if they would somehow get knocked out of bounds
			if (!map.isInBounds(testPosition.x, testPosition.y)) {
				// At the map edge the entity is moved to the last in-bounds tile if it made any
				// progress.
				if (!newPosition.equals(startPosition)) {
					entityMovementService.moveEntity(map, attackedEntity, newPosition.x, newPosition.y, true);
					return new KnockbackResult(true, newPosition);
				}

				return new KnockbackResult(false, newPosition);
			}

			// there's a pit tile, they fall in
			if (map.isPitTile(testPosition.x, testPosition.y)) {
				// Ends the push at once. The entity is moved onto the pit tile and killed.
				return handlePitDeath(result, attacker, attackedEntity, newPosition, testPosition);
			}

			Entity occupiedEntity = occupied[testPosition.x][testPosition.y];
			if (occupiedEntity != null) {

				// The grid can report the pushed entity itself on the next tile. The push then
				// ends at the progress made so far.
				if (occupiedEntity == attackedEntity) {
					entityMovementService.moveEntity(map, attackedEntity, newPosition.x, newPosition.y, true);
					return new KnockbackResult(true, newPosition);
				}

				// Pushes the blocker first, in the same direction and over the same distance, and
				// ignores its result. The walkability check below then decides whether this tile
				// has been freed.
				recursiveHandleKnockback(result, attacker, occupiedEntity, direction, distance, layer + 1);
			}

			// if there's a wall in the way
			if (!map.isWalkable(testPosition.x, testPosition.y, attackedEntity, attackedEntity.getMapSize())) {
				handleWallStun(result, attacker, attackedEntity, newPosition, testPosition);

				// they stop moving, break
				break;
			}

			newPosition = testPosition;
		}

		// Movement is applied only once, at the final tile, rather than at each step.
		boolean didMove = !newPosition.equals(startPosition);

		if (didMove) {
			entityMovementService.moveEntity(map, attackedEntity, newPosition.x, newPosition.y, true);
			return new KnockbackResult(true, newPosition);
		}

		return new KnockbackResult(false, newPosition);
	}

	/**
	 * An entity that is already stunned is not stunned again. Otherwise the stun lasts 2 turns
	 * plus the truncated StunTurnExtension, so 1.7 gives 3 turns. It also sets didWallStun on the
	 * shared attack result.
	 */
	private void handleWallStun(AttackResult result, Entity attacker, Entity attackedEntity, MapPosition newPosition, MapPosition testPosition) {
		OverheadTextService overheadTextService = service.overheadTextService;
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		boolean isStunned = statusEffectsService.hasStatusEffect(attackedEntity, "status_stunned");

		if (isStunned) {
			return;
		}

		double stunTurnExtension = result.getStat(DefinedStatModifiers.StunTurnExtension, attackedEntity);
		int turns = 2 + (int) stunTurnExtension;

		if (attackedEntity.isNearby() || attackedEntity.isPlayer()) {
			overheadTextService.createOverheadText(attackedEntity, GameContextService.L("Wall Stun"));
		}

		statusEffectsService.applyStun(attackedEntity, turns);

		result.didWallStun = true;
	}

	/**
	 * The entity is moved onto the pit tile before being killed, but the returned position is the
	 * tile before the pit. The usual death message is hidden, and when the entity is nearby a pit
	 * message is logged in its place.
	 */
	private KnockbackResult handlePitDeath(AttackResult result, Entity attacker, Entity attackedEntity, MapPosition newPosition, MapPosition testPosition) {
		TileMap map = service.activeMap;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		EntityMovementService entityMovementService = service.movementService;
		SoundService soundService = service.soundService;

		entityMovementService.moveEntity(map, attackedEntity, testPosition.x, testPosition.y, true);

		entityPlacerService.killEntity(attackedEntity, attacker, LocalizableText.T("falling"));

		if (attackedEntity.isNearby()) {
			String text = GameContextService.L("%1$s fell into a pit and died!", attackedEntity.getNameText());
			result.addExtraCombatLogMessage(text);
		}

		if (attackedEntity.isNearby() || attackedEntity.isPlayer()) {
			soundService.playSound("falling");
		}

		result.hideDeathMessage = true;

		return new KnockbackResult(true, newPosition);
	}

	private double getStat(StatModifierType type, Entity entity) {
		return entity.statsComponent.getTotal(type);
	}

	/**
	 * newPosition is null only when handleKnockback is given a null source or defender.
	 */
	public static class KnockbackResult {
		public boolean didKnockback;
		public MapPosition newPosition;

		public KnockbackResult(boolean didKnockback, MapPosition newPosition) {
			this.didKnockback = didKnockback;
			this.newPosition = newPosition;
		}
	}

}
