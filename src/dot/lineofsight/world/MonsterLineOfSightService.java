/*
 * Decides which entities a monster or trap treats as a visible, hostile target, and keeps each
 * monster's closest visible enemy current. updateEntities builds an alignment table from
 * AlignmentBank and calls updateEntity for each entity. updateEntity passes nearby entities
 * through isValidTarget with the best distance so far, so only strictly closer candidates replace
 * the target. A LineOfSightCache carries stealth and alignment data in and accepted distances
 * back. getValidTargets runs the same filter without a range limit, and isValidTarget may
 * permanently set a viewer's hated alignment and post notices, limited per batch by the shared
 * messageShown flag.
 */
package dot.lineofsight.world;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.data.items.InventoryItem;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.StatsComponent;
import dot.fieldofview.FieldOfView;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerStateService;
import dot.lineofsight.component.LineOfSightComponent;
import dot.mapregion.MapRegionService;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MonsterLineOfSightService
{
	public MonsterLineOfSightService(final GameContextService service)
	{
		this.service = service;
	}
	
	/**
	 * Sentinel for checkRange meaning no limit: isValidTarget then skips both the view-distance
	 * test and the closer-than-best test.
	 */
	private final double RANGE_NO_LIMIT = -1;
	/**
	 * Tiles subtracted from the distance to the player when the viewer is player-focused. Example:
	 * a player 20 tiles away counts as 5, which is within a view distance of 8.
	 */
	private final double PLAYER_AGGRO_ADJUST = 15;
	
	/**
	 * Recomputes one entity's closest visible enemy from scratch; the old target is cleared before
	 * the peaceful and blind early returns, so those leave it empty.
	 */
	private void updateEntity
	(
		final AlignmentData[] alignments,
		final Entity entity
	)
	{
		final MapRegionService mapRegionService = service.mapRegionService;
		Entity player = service.player;
		LineOfSightComponent vision = entity.lineOfSightComponent;
		if (vision == null)
		{
			return;
		}
		AlignmentComponent alignmentComponent = entity.alignmentComponent;
		if (alignmentComponent == null)
		{
			return;
		}
		vision.setClosestVisibleEnemy(null); //forget the target, will re-aquire if still there
		vision.closestEntityDistance_tiles = -1; //clear distance, again this will be regenerated
		// A positive IsPeaceful stat wipes remembered attackers, targets and chase state, so a
		// pacified monster keeps nothing to resume a fight with.
		final double isPeaceful = entity.statsComponent != null ? entity.statsComponent.getTotal("IsPeaceful") : 0.0;
		if (isPeaceful > 0.0)
		{
			vision.lastAttackedFrom = null;
			vision.setLastAttackedBy(null);
			vision.setLastAttackTarget(null);
			vision.lastSeenEnemyPosition = null;
			if (entity.mapBehaviorComponent != null)
			{
				entity.mapBehaviorComponent.setMostRecentChasedEnemy(null);
			}
			return;
		}
		// A negative view distance means the entity cannot see at all.
		if (vision.viewDistance_tiles < 0)
		{
			return;
		}
		final double playerStealth = player.statsComponent.getTotal(DefinedStatModifiers.Stealth);
		final AlignmentData myAlignments = alignments[alignmentComponent.alignment];
		final LineOfSightCache cache = new LineOfSightCache(playerStealth, myAlignments);
		MapSpatialComponent spatial = entity.mapSpatialComponent;
		final Vector2D myPosition = new Vector2D(spatial.position.x, spatial.position.y);
		TileMap activeMap = service.activeMap;
		final List<Entity> entities = mapRegionService.getNearbyEntities(myPosition, (int)Math.ceil(vision.viewDistance_tiles));
		// Passed to isValidTarget as the bar to beat, so each accepted candidate must be strictly
		// closer; among equal distances the earlier entity in the list keeps the slot.
		double bestCompareDistance = Double.MAX_VALUE;
		boolean isPlayerFocused = false;
		if (entity.statsComponent != null)
		{
			isPlayerFocused = entity.statsComponent.getTotal(DefinedStatModifiers.IsPlayerFocused) > 0.0;
		}
		Entity closest = null;
		for (final Entity otherEntity : entities)
		{
			boolean isValid = isValidTarget(cache, activeMap, entity, otherEntity, bestCompareDistance, isPlayerFocused);
			if (!isValid)
			{
				continue;
			}
			// Reaching here means the candidate beat the current best, and the cache holds the
			// distances isValidTarget just accepted.
			closest = otherEntity;
			vision.setClosestVisibleEnemy(otherEntity);
			vision.closestEntityDistance_tiles = cache.lastDistance;
			bestCompareDistance = cache.lastCompareDistance;			
		}
		// The accepted distance already had the focus adjustment subtracted. Example: 5 becomes
		// the real 20 again.
		if (isPlayerFocused && closest != null)
		{
			if (closest.isPlayer())
			{
				vision.closestEntityDistance_tiles += PLAYER_AGGRO_ADJUST; //add back the focus adjustment subtracted during the target check
			}
		}		
		// lastSeenEnemyPosition is not cleared when no enemy is found, so it keeps the last
		// sighting.
		if (vision.getClosestVisibleEnemy(service) != null)
		{
			vision.lastSeenEnemyPosition = vision.getClosestVisibleEnemy(service).getMapPosition();
		}
	}
	
	/**
	 * Applies every filter in order and returns true only if the viewer would target otherEntity
	 * now, writing its distances into the cache on success. It can also change the viewer's
	 * hatefulTowardsAlignment, which persists after the call.
	 */
	public boolean isValidTarget
	(
		final LineOfSightCache cache,
		final TileMap activeMap,
		final Entity entity,
		final Entity otherEntity,
		final double checkRange,
		final boolean isPlayerFocused
	)
	{
		final boolean isTrap = entity.trapComponent != null;
		final MapSpatialComponent spatial = entity.mapSpatialComponent;
		final LineOfSightComponent vision = entity.lineOfSightComponent;
		final AlignmentComponent alignmentComponent = entity.alignmentComponent;
		final AlignmentData myAlignmentData = cache.myAlignments;
		final boolean[] peacefulTowards = myAlignmentData.alignmentPeace;
		byte hatefulTowards = alignmentComponent.hatefulTowardsAlignment;
		if (!otherEntity.isValidCombatTarget())
		{
			return false;
		}
		if (otherEntity == entity)
		{
			return false;
		}
		if (otherEntity.alignmentComponent == null)//no alignmentComponent?! forget it.
		{
			return false;
		}
		if (otherEntity.statsComponent == null)//no statsComponent?! forget it.
		{
			return false;
		}
		if (!isTrap)//non-trap entities ignore neutral targets
		{	
			if (otherEntity.alignmentComponent.isNeutral)
			{
				return false;
			}
		}
		final byte otherAlignment = otherEntity.alignmentComponent.alignment;
		// Members of the viewer's own alignment are rejected before any hatred rule is considered.
		if (otherAlignment == alignmentComponent.alignment)
		{
			return false;
		}
		if (otherEntity.alignmentComponent.untargetable)
		{
			return false;
		}
		// Traps never target other traps, and a trap skips targets whose IgnoreTraps stat is
		// positive.
		if (otherEntity.trapComponent != null)
		{
			return false;
		}
		else if (isTrap)
		{
			StatsComponent statsComponent = otherEntity.statsComponent;
			if (statsComponent != null)
			{
				if (statsComponent.getTotal(DefinedStatModifiers.IgnoreTraps) > 0.0)
				{
					return false;
				}
			}
		}
		final MapPosition otherPosition = otherEntity.getMapPosition();
		if (activeMap.isBlocked(otherPosition.x, otherPosition.y))
		{
			return false;
		}
		final MapSpatialComponent otherSpatial = otherEntity.mapSpatialComponent;
		// Stealthed targets are only visible to viewers that can see invisible; underground
		// targets are never visible.
		if (otherSpatial.isStealth && !vision.canSeeInvisible)
		{
			return false;
		}
		if (otherSpatial.isUnderGround)
		{
			return false;
		}
		int distance = spatial.lineDistanceTo(otherSpatial);
		int viewDistance = vision.viewDistance_tiles;
		final double playerStealth = cache.playerStealth;
		// Player stealth shrinks a non-trap viewer's range unless the player's last turn ended
		// with an attack or an aggro-causing ability. Example: view 8 with stealth 3 gives 5;
		// stealth 10 gives -2, which is raised to 1.
		if (otherEntity.isPlayer() && (playerStealth > 0.0) && viewDistance >= 0)
		{
			if (entity.trapComponent == null)
			{
				final PlayerStateService playerStateService = service.playerStateService;
				EndTurnReason endTurnReason = playerStateService.lastEndTurnReason;
				//an aggro-causing ability reveals the player just like an attack
				boolean revealedByAbility = endTurnReason == EndTurnReason.Ability && !service.lastEndTurnAbilityDoesNotAggro;
				if (endTurnReason != EndTurnReason.Attack && !revealedByAbility)
				{
					// The cast truncates. Example: view 8 with stealth 2.5 gives 5.5, stored as 5.
					viewDistance = (int)(viewDistance - playerStealth);
					if (viewDistance <= 0)
					{
						viewDistance = 1; //let them have some vision, not zero
					}
				}
			}
		}
		if (isPlayerFocused && otherEntity.isPlayer())//allows us to "see" the player farther away if we are following him
		{
			distance = (int)(distance - PLAYER_AGGRO_ADJUST);
		}
		if (checkRange != RANGE_NO_LIMIT)
		{
			boolean inViewDistance = distance <= viewDistance;
			if (!inViewDistance)
			{
				return false;
			}
		}
		// Followers get +0.9 so that, with whole-tile distances, they lose ties without ever
		// outranking a closer target. Example: a follower at 4 sets the bar to 4.9, so a
		// non-follower at 4 still replaces it, but one at 5 does not.
		double compareDistance = distance;
		if (otherEntity.isPlayerFollower())
		{
			compareDistance += 0.9;
		}
		//if this distance is not less than the specific check range, we bail
		if (checkRange != RANGE_NO_LIMIT)
		{
			if (compareDistance >= checkRange)
			{
				return false;
			}
		}
		// When playerSeeUsOverride holds, the tile line-of-sight test is skipped, so walls do not
		// hide the player from this viewer.
		if (!playerSeeUsOverride(entity, otherEntity))
		{
			if (!activeMap.lineOfSight(spatial.position, otherSpatial.position))
			{
				return false;
			}
		}
		//if we do not already hate this alignment, look at the value of the hatred stat
		if (hatefulTowards != otherAlignment)
		{
			// A positive subtotal of the alignment's attackStat on the target makes the viewer
			// hostile to the target's whole alignment; storing it on the component keeps that
			// hostility for later checks.
			if (myAlignmentData.attackStat != null)
			{
				StatsComponent statsComponent = otherEntity.statsComponent;
				if (statsComponent != null)
				{
					if (statsComponent.getSubTotal(myAlignmentData.attackStat) > 0.0)
					{
						hatefulTowards = otherAlignment;
						alignmentComponent.hatefulTowardsAlignment = hatefulTowards;
						if (otherEntity.isPlayer())
						{
							// This message is not gated by messageShown, but setting the flag
							// suppresses the magic-attract notice for the rest of the batch.
							service.notificationService.addMessage(entity.getName() + " targets you due to your low reputation.");
							messageShown = true;
						}
					}
				}
			}
		}
		//if we do not already despise this alignment and we cannot stand individual entities carrying items with magic attract, but we find one, then we decide we despise them
		if (hatefulTowards != otherAlignment)
		{
			if (myAlignmentData.attackMagicUsers && otherEntity.equipmentComponent != null && otherEntity.isPlayer())
			{
				// Only the player's inventory is searched: any enchanted item or one tagged
				// magic_attract qualifies, and the first found is named in the message.
				InventoryItem magicAttractor = service.playerInventory.items.stream().filter(x -> x.itemStack.enchantment != null || x.itemStack.itemData.tags.contains("magic_attract")).findFirst().orElse(null);
				if (magicAttractor != null)
				{
					hatefulTowards = otherAlignment;
					alignmentComponent.hatefulTowardsAlignment = hatefulTowards;
					if (!messageShown)
					{
						service.soundService.playSound("insect_2_2");
						service.notificationService.addMessage(entity.getName() + " is attracted to your " + magicAttractor.itemStack.getName() + ".");
						messageShown = true;
					}
				}
			}
		}
		// Peace with the target's alignment blocks targeting only when no hatred toward that
		// alignment has been set.
		if (hatefulTowards != otherAlignment)
		{
			boolean peaceful = peacefulTowards[otherAlignment];
			if (peaceful)
			{
				return false;
			}
		}
		// Distances are written only on success, and lastDistance still has any player-focus
		// adjustment subtracted.
		cache.lastDistance = distance;
		cache.lastCompareDistance = compareDistance;
		return true;
	}
	
	/**
	 * Returns true when a nearby-flagged viewer perceives the player regardless of walls. The
	 * player must not be underground, and a stealthed player is seen only if the viewer can see
	 * invisible or has no lineOfSightComponent.
	 */
	private boolean playerSeeUsOverride
	(
		final Entity entity,
		final Entity otherEntity
	)
	{
		MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
		if (mapBehaviorComponent == null)
		{
			return false;
		}
		if (!mapBehaviorComponent.nearbyFlag)
		{
			return false;
		}
		if (!otherEntity.isPlayer())
		{
			return false;
		}
		if (otherEntity.mapSpatialComponent.isUnderGround)
		{
			return false;
		}
		if (otherEntity.mapSpatialComponent.isStealth)
		{
			LineOfSightComponent lineOfSight = entity.lineOfSightComponent;
			if (lineOfSight != null)
			{
				if (!lineOfSight.canSeeInvisible)
				{
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Filters checkList with no range limit, so only visibility, alignment and hostility rules
	 * apply. Stealth stays zero unless the entity itself is the player.
	 */
	public ArrayList<Entity> getValidTargets
	(
		final Entity entity,
		final ArrayList<Entity> checkList
	)
	{
		messageShown = false;
		final TileMap activeMap = service.activeMap;
		double playerStealth = 0.0;
		if (entity.isPlayer())
		{
			playerStealth = service.player.statsComponent.getTotal(DefinedStatModifiers.Stealth);
		}
		final AlignmentData[] alignments = getAlignmentsCache();
		final AlignmentData myAlignments = alignments[entity.alignmentComponent.alignment];
		final LineOfSightCache cache = new LineOfSightCache(playerStealth, myAlignments);
		ArrayList<Entity> validTargets = new ArrayList<Entity>();
		boolean isPlayerFocused = false;
		if (entity.statsComponent != null)
		{
			isPlayerFocused = entity.statsComponent.getTotal(DefinedStatModifiers.IsPlayerFocused) > 0.0;
		}
		for (final Entity otherEntity : checkList)
		{
			if (isValidTarget(cache, activeMap, entity, otherEntity, RANGE_NO_LIMIT, isPlayerFocused))
			{
				validTargets.add(otherEntity);
			}
		}
		return validTargets;
	}

	/**
	 * Builds the alignment table once for the whole batch and resets messageShown so notices can
	 * appear again.
	 */
	public void updateEntities
	(
		final ArrayList<Entity> entities
	)
	{
		messageShown = false;
		final AlignmentData[] alignments = getAlignmentsCache();
		for (final Entity entity : entities)
		{
			updateEntity(alignments, entity);
		}
	}
	
	/**
	 * Builds an array indexed by alignment id, so an entity's alignment byte indexes it directly;
	 * ids with no bank entry stay null.
	 */
	private AlignmentData[] getAlignmentsCache()
	{
		final AlignmentData[] alignments = new AlignmentData[AlignmentData.MAX_ALIGNMENTS];
		final Collection<AlignmentData> alignmentItems = AlignmentBank.instance.items.values();
		for (AlignmentData item : alignmentItems)
		{
			alignments[item.id] = item;
		}
		return alignments;
	}
	
	/**
	 * Rejects tiles beyond view distance before building a field of view around the entity. The
	 * field of view is rebuilt on every call, and the tile counts only if it is visible in it.
	 */
	public boolean canSeeTile(final Entity entity, final MapPosition position)
	{
		if (entity.lineOfSightComponent == null)
		{
			return false;
		}
		int viewDistance = entity.lineOfSightComponent.viewDistance_tiles;
		double distance = entity.lineDistanceTo(position);
		if (distance > viewDistance)
		{
			return false;
		}
		MapPosition myPosition = entity.getMapPosition();
		TileMap map = service.activeMap;
		FieldOfView fieldOfView = new FieldOfView((byte)viewDistance);
		fieldOfView.update(myPosition, map, false);
		return fieldOfView.isVisible(position.x, position.y);
	}
	
	private final GameContextService service;
	/**
	 * Shared by all isValidTarget calls in one batch so the magic-attract notice appears at most
	 * once.
	 */
	private boolean messageShown;
}
