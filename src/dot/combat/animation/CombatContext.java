/*
 * Gathers the state of one combat action: attacker, targets, tiles, ability and the result
 * wrappers, kept both as a flat list and grouped per ability attack. The query methods read only
 * results already set and skip those still null, so they can run while results are pending.
 */
package dot.combat.animation;

import dot.combat.AttackResult;
import dot.data.abilities.AbilityAttack;
import dot.data.abilities.AbilityData;
import dot.data.abilities.MonsterAbilityTracker;
import dot.engine.component.Entity;
import dot.gui.tileselection.SelectionTarget;

import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class CombatContext {

	public Entity attacker;
	public ArrayList<Entity> targets; // Entities determined to attack
	public ArrayList<Tuple<AbilityAttack, ArrayList<AttackResultWrapper>>> perAttackResults;
	public MapPosition targetTile;
	public AbilityData ability;
	public MonsterAbilityTracker monsterAbility;
	public ArrayList<AttackResultWrapper> results;
    public MapPosition jumpTile;
    public boolean isCustomWaiting;
    public MapPosition jumpStartTile;
    public MapPosition attackerStartTile;
    public ArrayList<SelectionTarget> selectionTargets;
	
	public CombatContext() {
		results = new ArrayList<AttackResultWrapper>();
		perAttackResults = new ArrayList<Tuple<AbilityAttack,ArrayList<AttackResultWrapper>>>();
	}

	/**
	 * Walks results from the end, skipping null wrappers and unset results; e.g. with [A, B unset,
	 * null] it returns A's result, and null when none is set.
	 */
	public AttackResult getLastProcessedAttackResult() {
		if (results == null)
			return null;
		if (results.isEmpty())
			return null;
		
		AttackResult latestResultWithNonNull = null;
		for (int i = results.size() -1 ; i >= 0; i--) {
			var currentWrapper = results.get(i);
			if (currentWrapper == null)
				continue;
			
			var current =  currentWrapper.get();
			if (current == null)
				continue;
			
			latestResultWithNonNull = current;
			break;
			
		}
				
		return latestResultWithNonNull;
	}

	/**
	 * Matches the attack by reference, not equals, and returns the set results of the first
	 * matching group; an unmatched attack gives a new empty list.
	 */
	public ArrayList<AttackResult> getAbilityAttackResults(AbilityAttack abilityAttack) {
		for (var abilityAttackResults : perAttackResults) {
			
			
			if (abilityAttackResults.x != abilityAttack)
				continue;
			
			var attackResults = abilityAttackResults.y.stream()
					.map(q -> q.get())
					.filter(q -> q != null) // filter non set	
					.collect(Utils.toArrayList());
			return attackResults;
		}
		

		return new ArrayList<>();
	}
	
	/**
	 * True when any set result is a direct physical attack.
	 */
	public boolean isDirectPhysicalAttack() {
		if (results == null || results.isEmpty())
			return false;
		
		for(var resultWrapper : results) {
			var result = resultWrapper.get();
			if (result == null)
				continue;
			
			if (result.isDirectPhysicalAttack())
				return true;
		}
		
		return false;
	}
	
}
