package dot.engine.component;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.engine.EntityManager;
import dot.interaction.immediateeffects.ImmediateEffectReference;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import modules.core.behaviors.Behaviour;

public class MapBehaviorComponent implements Serializable {
	private static final long serialVersionUID = -3976486438059309126L;

	public Behaviour behavior;
	public boolean canOpenDoors;
	
	public int gameTicks;
	public int speed;

	public BehaviorData behaviorData;

	public boolean nearbyFlag;

	public MapPosition wanderGoal;

	public MapArea wanderArea;

	//Follow the player when remains active when not seeing enemies
	public boolean followPlayer;

	//If this entity can only act once per turn, even if it has multiple move points
	public boolean runEveryTurn;

	//How many turns for next wander movement
	public int nextWander;

	public int followEntityId = -1;

	//Most recently reported chasing enemy, restored from its entity id when needed
	private transient Entity mostRecentChasedEnemy;
	/**
	 * Passing null stores id -1, which clears the reference.
	 */
	public void setMostRecentChasedEnemy(Entity entity) {
		mostRecentChasedEnemyId = -1;
		mostRecentChasedEnemy = entity;
		if(mostRecentChasedEnemy!=null) {
			mostRecentChasedEnemyId = mostRecentChasedEnemy.Id;
		}
	}
	public Entity getMostRecentChasedEnemy() {
		if(mostRecentChasedEnemy!=null)
			return mostRecentChasedEnemy;
		// After loading, the entity is looked up by id and cached. A failed lookup is not cached,
		// so every later call looks it up again.
		if(mostRecentChasedEnemyId<=0)
			return null;
		Entity match = EntityManager.instance.getEntity(mostRecentChasedEnemyId);
		mostRecentChasedEnemy = match;
		return match;
	}
	public int mostRecentChasedEnemyId;

	//If any message was given in current turn
	public boolean isLastFlag;

	//Allow entity to ignore blocked tiles when moving towards its goals
	public boolean ignoreBlockedTiles;
	
	//How much have the entity moved recently (used by find player behavior to prevent stuck scenarios)
	public int moveCount;

	//Effects applied when attacking
	public ArrayList<ImmediateEffectReference> onHitEffects;

	public boolean forceEndTurn;

	/**
	 * How fast the entity acts (100 = normal, action time is 200 - speed)
	 * @param speed
	 */
	public MapBehaviorComponent(int speed) {
		this.behaviorData = new BehaviorData();
		this.speed = speed;
		this.randomStartTick();
	}

	public MapBehaviorComponent() {
		behaviorData = new BehaviorData();
		speed = 100;
		this.randomStartTick();
	}

	/**
	 * The id is refreshed from the live entity before the default write, so the saved id matches
	 * the current target.
	 */
	private void writeObject(ObjectOutputStream output) throws IOException {
		if(mostRecentChasedEnemy!=null) {
			mostRecentChasedEnemyId = mostRecentChasedEnemy.Id;
		}
		output.defaultWriteObject();
	}

	public int getActionTime() {
		return StatsComponent.SPEED_TIME_TOTAL - speed;
	}

	/**
	 * Sets gameTicks to the action time scaled by Utils.randDouble, so the start falls within one
	 * action period.
	 */
	public void randomStartTick() {
		int actionTime = getActionTime();
		gameTicks = (int)Math.round(Utils.randDouble()*actionTime);
	}

	
	/**
	 * followPlayer takes precedence. Otherwise followEntityId must resolve to an existing entity.
	 */
	public boolean isFollower() {
		if(followPlayer)
			return true;
		
		if(EntityManager.instance.getEntity(followEntityId)!=null)
			return true;

		return false;
	}

	/**
	 * Returns the player when followPlayer is set. Otherwise returns the entity for
	 * followEntityId, which can be null.
	 */
	public Entity getFollowTarget() {
		if(followPlayer)
			return GameContextService.serviceLocator.player;
		
		Entity nonPlayerTarget = EntityManager.instance.getEntity(followEntityId);
		
		return nonPlayerTarget;
	}
}
