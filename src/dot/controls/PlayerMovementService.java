/*
 * Checks and performs single-tile player moves, and tracks a multi-step path the player follows.
 * tryMove rejects a walled target (unless the debug setting ignores walls) and a blocked target.
 * It also rejects leaving across the map edge while nearby enemies prevent escape, and an occupied
 * tile: in a dungeon any occupant blocks, in the overworld only one that can't be battled or is an
 * allied army. A valid move fires PlayerIsToMoveEvent, then moveEntity picks the turn outcome,
 * plays a footstep and schedules a move animation as a timer entity. movementPath and indexAt hold
 * the path, advanced by getNextPathStep and dropped by the clear methods; processEnergyCost
 * charges energy from a result afterwards.
 */
package dot.controls;

import dot.GameContextService;
import dot.combat.ModifyHealthService;
import dot.combat.PlayerMovementAnimation;
import dot.combat.PlayerOverworldMovementAnimation;
import dot.data.DefinedStatModifiers;
import dot.data.debug.GameSettings;
import dot.data.items.EquipType;
import dot.data.overworldevent.battle.BattleService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.engine.component.TimerComponent;
import dot.events.PlayerIsToMoveEvent;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.PlayerInventory;
import dot.render.floors.FloorTextureBank;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;

import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapPosition;
import dalrovel.pathfinding.Path;

import java.time.Duration;
import java.time.Instant;

import modules.core.immediateEffects.EscapeDungeon;

public class PlayerMovementService
{
	public boolean turnWasPassed;
	private GameContextService service;
	public static final String MOVEMENT_ADVANTAGE_KEY = "movement_advantage";

	private boolean movementDisabled;
	/**
	 * Entity kept alongside the path: clearPathKeepUseEntity leaves it set, clearPath resets it to
	 * null.
	 */
	public Entity  endPathUseEntity ;
	private Path   movementPath ;
	/**
	 * Index of the next step getNextPathStep will return; setPath starts it at 2.
	 */
	private int    indexAt      ;
	/**
	 * Time the last footstep sound played, used to keep footstep sounds at least 180 ms apart.
	 */
	private Instant lastFootStep;
	/**
	 * Outcome of a move attempt: moved ends the turn and costs energy, freeMoved moves without
	 * either, didNotMove is all false.
	 */
	public record TryMoveResult(boolean didMove, boolean endTurn, boolean consumeEnergy)
	{
		public static TryMoveResult didNotMove = new TryMoveResult(false, false, false);
		public static TryMoveResult moved = new TryMoveResult(true, true, true);
		public static TryMoveResult freeMoved = new TryMoveResult(true, false, false);
	}

	public PlayerMovementService(GameContextService service)
	{
		this.service = service;
		this.movementDisabled = false;
	}

	/**
	 * Person cannot move
	 */
	public boolean isMovementDisabled()
	{
		return movementDisabled;
	}

	public void disableMovement()
	{
		this.movementDisabled = true;
	}

	public void enableMovement()
	{
		this.movementDisabled = false;
	}

	/**
	 * Each check returns didNotMove on failure, so nothing is fired or scheduled for a rejected
	 * move; the outside-edge check returns only after showing the enemy warning.
	 */
	public TryMoveResult tryMove(MapPosition position, boolean slowStep)
	{
		boolean isOverworld = service.isOverworld;
		TileMap map = service.activeMap;
		Entity player = service.player;
		// Verify not wall
		if (map.isWall(position.x, position.y, true) && GameSettings.player_ignoreWalls == false)
		{
			return TryMoveResult.didNotMove;
		}
		// Check if blocked
		if(map.isBlocked(position.x, position.y, true))
		{
			return TryMoveResult.didNotMove;
		}
		// Nearby enemies disallowed
		var nearbyEnemies = EscapeDungeon.nearbyEnemiesPreventEscape(service);
		if (map.isOutsideEdge(position) && nearbyEnemies)
		{
			EscapeDungeon.nearbyEnemiesWarning(service);
			return TryMoveResult.didNotMove;
		}
		if (map.isOccupied(position.x, position.y))
		{
			if (isOverworld == false) // Can't interact
			{
				return TryMoveResult.didNotMove;
			}
			else // Can interact depending
			{
				if (invalidWalkOnOccupied(position.x, position.y)) return TryMoveResult.didNotMove;
			}
		}
		// The move is valid, so process passive cues.
		EventBus.fire(new PlayerIsToMoveEvent(player.getMapPosition(), position));

		return moveEntity(player, position, slowStep);

	}

	/**
	 * Also checks battle
	 */
	public boolean cantJoinBattle(Entity e, boolean notify)
	{
		var battleService = service.battleService;
		var oba = e.overworldBattleComponent;
		if(oba == null) return false;
		var result = battleService.canPlayerJoinBattle(oba, notify);
		return result != BattleService.CanPlayerJoinBattle.Can;
	}

	/**
	 * Returns true when the occupant must not be walked onto; an empty tile (null occupant) is
	 * allowed.
	 */
	private boolean invalidWalkOnOccupied(int x, int y)
	{
		TileMap map = service.activeMap;
		BattleService battleService = service.battleService;

		var e = map.occupied[x][y];
		if(e == null) return false;
		// Battle
		if (cantJoinBattle(e, true)) return true;
		// Ally
		var oa = e.overworldAgentComponent;
		// Only occupants that have an agent component and belong to an army allied to the player
		// block the step.
		if (oa != null && battleService.isArmyAlliedToPlayer(e)) return true;
		return false;
	}

	/**
	 * Plays nothing if footsteps are off, the move is longer than one tile, the floor style has no
	 * footstep sounds, or the last step sounded under 180 ms ago.
	 */
	private void playStepSound(MapPosition newPosition)
	{
		if(GameSettings.footStepSounds == false) return;
		MapPosition oldPosition = service.player.getMapPosition();
		// Only actual walk
		var dif = oldPosition.lineDistanceTo(newPosition);
		// A jump or teleport of more than one tile makes no footstep; an adjacent step has a line
		// distance of 1 and passes.
		if(dif > 1) return;
		
		SoundService soundService = service.soundService;
		TileMap activeMap = service.activeMap;
		// Get the style
		var tileType = activeMap.floorStyle[oldPosition.x][oldPosition.y];
		var matching = FloorTextureBank.instance.items.values().stream().filter(x -> x.id == tileType).findFirst().orElse(null);
		if(matching == null) return;

		var footSteps = matching.footSteps;
		if(footSteps == null) return;

		var now = Instant.now();
		if(lastFootStep != null)
		{
			long difference = Duration.between(lastFootStep, now).toMillis();
			// Example: a step 120 ms after the previous footstep is silent and leaves lastFootStep
			// unchanged, so the next step is timed against the older sound.
			if(difference < 180) return;
		}
		
		lastFootStep = now;

		PlayerInventory playerInventory = service.playerInventory;
		// No boots, or boots tagged "light", give the light sound; any other boots give the heavy
		// one, always at volume 0.7.
		var boots = playerInventory.getEquipment(EquipType.Boots);
		if(boots == null)
		{
			soundService.playSound(footSteps.light, 0.7);
			return;
		}
		if(boots.hasTag("light"))
		{
			soundService.playSound(footSteps.light, 0.7);
			return;
		}
		else
		{
			soundService.playSound(footSteps.heavy, 0.7);
		}		

	}

	/**
	 * Overworld moves use the overworld animation, which is not given slowStep or endTurn; dungeon
	 * moves pass both plus the active map.
	 */
	public ITimerCommand createMoveCommand(Entity player, MapPosition newPosition
			, boolean slowStep , boolean endTurn
	)
	{
		ITimerCommand playerMoveAnimation = null;
		// Overworld update
		if (service.isOverworld)
		{
			playerMoveAnimation = new PlayerOverworldMovementAnimation(player, service, newPosition);
		}
		else
		{
			playerMoveAnimation = new PlayerMovementAnimation(player, service, newPosition, service.activeMap
					, slowStep, endTurn);
		}
		return playerMoveAnimation;
	}

	/**
	 * Wraps the move command in a TimerComponent on a fresh entity and hands that entity to the
	 * placer service, so the move runs as a timer rather than immediately.
	 */
	public void moveEntity(Entity player, MapPosition newPosition
			, boolean slowStep , boolean endTurn
	)
	{
		ITimerCommand playerMoveAnimation = createMoveCommand(player, newPosition, slowStep, endTurn);

		// Timer
		Entity playerMoveEntity = new Entity();
		playerMoveEntity.timerComponent = new TimerComponent(playerMoveAnimation, true);

		EntityPlacerService entityPlacerService = service.entityPlacerService;
		entityPlacerService.placeSimpleEntity(playerMoveEntity);
	}


	/**
	 * True only when the effect's key equals movement_advantage, ignoring case.
	 */
	public boolean isApplicableMovementAdvantage(ActiveStatusEffect e)
	{
		if(StringUtils.isEqualIgnoreCase(e.key, MOVEMENT_ADVANTAGE_KEY) == false)
		{
			return false;
		}
		return true;
	}

	
	/**
	 * In a dungeon a movement_advantage status effect turns the result into freeMoved; the
	 * overworld always reports moved, which processEnergyCost ignores there anyway.
	 */
	public TryMoveResult moveEntity(Entity player, MapPosition newPosition
			, boolean slowStep
	)
	{
		boolean isOverworld = service.isOverworld;
		// Conditions
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		TryMoveResult result = TryMoveResult.moved;
		// Conditionals determine outcome
		if(isOverworld == false)
		{
			boolean hasMovementAdvantage = statusEffectsService.hasByKey(player, MOVEMENT_ADVANTAGE_KEY);
			if(hasMovementAdvantage == true)
			{
				result = TryMoveResult.freeMoved;
			}
		}

		// Called before the move command is built, so it compares against the player's current
		// position.
		playStepSound(newPosition);

		// Passes the result's endTurn so a dungeon animation knows whether this move ends the
		// turn.
		moveEntity(player, newPosition, slowStep, result.endTurn);

		return result;
	}



	/**
	 * Drops the path but keeps endPathUseEntity; returns whether a path was present.
	 */
	public boolean clearPathKeepUseEntity()
	{
		if(movementPath == null) return false;
		movementPath = null;
		return true;
	}

	/**
	 * Clears endPathUseEntity even when there is no path; the return value reports only whether a
	 * path was dropped.
	 */
	public boolean clearPath()
	{
		endPathUseEntity = null;
		if(movementPath == null) return false;
		
		movementPath = null;
		return true;
	}

	public void setPath(Path movementPath)
	{
		this.movementPath = movementPath;
		// Stepping starts at index 2, so steps 0 and 1 of a new path are never returned by
		// getNextPathStep.
		indexAt = 2;
	}
	
	/**
	 * Looks tail steps away from indexAt and clamps to the path: with length 5 and indexAt 3, tail
	 * 4 gives index 7 and returns step 4, while tail -6 gives -3 and returns step 0.
	 */
	public Path.Step getPathStep(int tail)
	{
		if(movementPath == null) return null;
		
		int tailIndex = indexAt + tail;
		// past the end of the list
		if(tailIndex > movementPath.getLength()-1)
		{
			return movementPath.getStep(movementPath.getLength()-1);
		}
		if(tailIndex < 0) tailIndex = 0;
		return movementPath.getStep(tailIndex);
	}

	/**
	 * Peeks at the current step without advancing; null once indexAt is past the end.
	 */
	public Path.Step getPathStep()
	{
		if(movementPath == null) return null;
		
		// past the end of the list
		if(indexAt > movementPath.getLength()-1) return null;
		// Get path and index
		return movementPath.getStep(indexAt);
	}

	/**
	 * Returns the current step and then advances indexAt, so consecutive calls walk the path once.
	 */
	public Path.Step getNextPathStep()
	{
		if(movementPath == null) return null;
		
		// past the end of the list
		if(indexAt > movementPath.getLength()-1) return null;
		// Get path and index
		Path.Step step = movementPath.getStep(indexAt);
		indexAt++;
		return step;
	}
	
	/**
	 * True once indexAt equals the path length, i.e. after getNextPathStep has handed out the
	 * final step; with a length-4 path that is after two calls from setPath.
	 */
	public boolean isLastStep()
	{
		if(movementPath == null) return false;
		if(indexAt == movementPath.getLength()) return true;
		return false;
	}

	/**
	 * Moving is defined as having a path set, regardless of any animation in progress.
	 */
	public boolean isPlayerMoving()
	{
		return movementPath != null;
	}
	
	/**
	 * The camera is slid back to the player only when a path was actually cleared.
	 */
	public void clearPathWithCameraReset()
	{
		boolean didClear = clearPath();
		// Reset camera
		if(didClear)
		{
			MapPosition playerPosition = service.player.getMapPosition();
			service.cameraSlideService.slideCamera(playerPosition.x, playerPosition.y);
		}
	}

	/**
	 * No cost in the overworld or for results whose consumeEnergy is false; otherwise the player's
	 * total MovementCost stat is subtracted by adding its negative as energy.
	 */
	public void processEnergyCost(TryMoveResult triedToMove)
	{
		boolean isOverworld = service.isOverworld;
		ModifyHealthService modifyHealthService = service.modifyHealthService;
		Entity player = service.player;
		if(isOverworld) return;
		if(triedToMove.consumeEnergy() == false) return;

		double movementEnergyCost = player.statsComponent.getTotal(DefinedStatModifiers.MovementCost);
		modifyHealthService.addEnergy(player, -movementEnergyCost);		
	}

}
