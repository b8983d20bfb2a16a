/*
 * Drives a blood leech creature as a state machine built on a RuleSet. The constructor first
 * registers interrupt rules that span several states, then adds each state's rules through the
 * private builder methods, and sets the starting state to huntBlood. Each update passes the entity
 * and game context to RuleSet.execute, and getCurrentState reports the RuleSet's state name. The
 * states move the creature between surface and underground by tunnelling, chase blood targets,
 * carry blood back to a shared nest, flee when hurt, and build a nest once the shared nest has
 * been unset for long enough.
 */
package modules.core.behaviors.bloodleech;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.engine.component.Entity;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

/**
 * Each instance owns its own RuleSet, so the current state and behaviour-data counters are tracked
 * per behaviour object.
 */
public class BloodLeechBehavior extends Behaviour {

    private static final long serialVersionUID = -1058758559483951060L;

    /**
     * Built once in the constructor and never replaced; every decision and the current state go
     * through it.
     */
    private final RuleSet ruleSet;

    /**
     * State names passed to whenInState and thenSetState and returned by getCurrentState, so
     * renaming one changes what callers see as the state.
     */
    private final String COMBAT = "combat";
    private final String WANDER = "wander";
    private final String HUNT_BLOOD = "huntBlood";
    private final String RETURN_BLOOD = "returnBlood";
    private final String FLEE = "flee";
    private final String BUILD_NEST = "buildNest";

    /*
     * States:
     *
     * combat
     * wander
     * buildNest
     * returnBlood
     * huntBlood
     * flee
     */

    public BloodLeechBehavior(final GameContextService service) {

        // Built in a local and stored in the field only after every rule and the start state are
        // in place.
        final RuleSet ruleSet = new RuleSet();

        // Fleeing starts below 45% life but ends only at 75% or more (see fleeBehavior), so a
        // leech at 50% keeps fleeing instead of bouncing back to hunting. buildNest is not listed,
        // so a nest-building leech is never switched to flee by this rule.
        ruleSet.whenInState(COMBAT, WANDER, HUNT_BLOOD, RETURN_BLOOD)
                .and(Conditions.lessThanLifePercent(0.45))
                .thenPerformAction(Actions.setSprite("default"))
                .thenSetState(FLEE);

        // Reacts to an attack only on the surface; an underground leech in these states ignores
        // it, and combat is not listed, so combat is not re-entered.
        ruleSet.whenInState(WANDER, HUNT_BLOOD, RETURN_BLOOD)
                .and(Conditions.EnemyAttackedUs)
                .and(BloodLeechConditions.IsAboveGround)
                .thenPerformAction(Actions.setSprite("combat"))
                .thenSetState(COMBAT);

        // colony_gone counts consecutive checks with no nest stored; any check that finds a nest
        // resets it to 0, including while in buildNest.
        ruleSet.whenInState(COMBAT, WANDER, HUNT_BLOOD, RETURN_BLOOD, BUILD_NEST)
                .andNot(BloodLeechConditions.ColonyGone)
                .thenPerformAction(Actions.setValue("colony_gone", 0));

        // Counting does not run in buildNest or flee, so the count freezes there; combat still
        // counts even though combat cannot switch to buildNest below.
        ruleSet.whenInState(COMBAT, WANDER, HUNT_BLOOD, RETURN_BLOOD)
                .and(BloodLeechConditions.ColonyGone)
                .thenPerformAction(Actions.increaseCount("colony_gone"));

        // With the nest unset, the 60th increment brings colony_gone to 60 and allows the switch
        // to buildNest; if a nest appears at, say, count 59, the reset rule puts it back to 0 and
        // the wait starts over.
        ruleSet.whenInState(WANDER, HUNT_BLOOD, RETURN_BLOOD)
                .and(BloodLeechConditions.ColonyGone)
                .and(Conditions.equalOrGreater("colony_gone", 60))
                .thenSetState(BUILD_NEST);

        // The interrupt rules above are registered before any per-state rule; these calls add the
        // rest in this order.
        fleeBehavior(ruleSet);
        combatBehavior(ruleSet);
        wanderBehavior(ruleSet);
        huntBloodBehavior(ruleSet);
        returnBloodBehavior(ruleSet);
        buildNestBehavior(ruleSet);

        // A new leech starts out hunting blood.
        ruleSet.setState(HUNT_BLOOD);
        this.ruleSet = ruleSet;
    }

    /**
     * Flee
     * @param ruleSet
     */
    private void fleeBehavior(final RuleSet ruleSet) {

        // Flee escapes by going underground: once tunnelAmount is 2 or more and a tunnel feature
        // sits on the leech's tile, it drops below ground and clears the tunnel bookkeeping, so
        // the next dig starts fresh.
        ruleSet.whenInState(FLEE)
                .and(BloodLeechConditions.IsAboveGround)
                .and(BloodLeechConditions.TunnelFinished)
                .thenPerformAction(Actions.SetBelowGround)
                .thenPerformAction(BloodLeechActions.ClearTunnelTracking)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenEndTurn(TurnCosts.MoveCost);

        // Otherwise, on the surface it keeps digging, spending a MoveCost turn per dig step.
        ruleSet.whenInState(FLEE)
                .and(BloodLeechConditions.IsAboveGround)
                .thenPerformAction(BloodLeechActions.Tunnel)
                .thenEndTurn(TurnCosts.MoveCost);

        // Recovery to hunting at 75% life or more; registered after both surface rules.
        ruleSet.whenInState(FLEE)
                .and(Conditions.equalOrGreaterLifePercent(0.75))
                .thenSetState(HUNT_BLOOD);

        // Last flee rule: wander for a MoveCost turn.
        ruleSet.whenInState(FLEE)
                .thenPerformAction(Actions.Wander)
                .thenEndTurn(TurnCosts.MoveCost);
    }

    /**
     * Combat Loop
     *
     * @param ruleSet
     */
    private void combatBehavior(final RuleSet ruleSet) {

        // A leech that is underground while in combat abandons the fight: it forgets the chased
        // enemy, restores the default sprite set when combat began, and goes back to hunting.
        ruleSet.whenInState(COMBAT)
                .and(BloodLeechConditions.IsBelowGround)
                .thenPerformAction(Actions.ForgetMostRecentChasedEnemy)
                .thenPerformAction(Actions.setSprite("default"))
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenSetState(HUNT_BLOOD);

        // Losing sight of the enemy on the surface sends it to wander with a reset wander tracker.
        ruleSet.whenInState(COMBAT)
                .and(Conditions.DontSeeEnemy)
                .and(BloodLeechConditions.IsAboveGround)
                .thenPerformAction(Actions.ForgetMostRecentChasedEnemy)
                .thenPerformAction(Actions.setSprite("default"))
                .thenPerformAction(BloodLeechActions.ResetWanderTracking)
                .thenSetState(WANDER);

        // Ability use is registered ahead of the basic attack; both cost AttackCost.
        ruleSet.whenInState(COMBAT)
                .and(Conditions.CanUseAbility)
                .thenPerformAction(Actions.UseAbility)
                .thenEndTurn(TurnCosts.AttackCost);

        ruleSet.whenInState(COMBAT)
                .and(Conditions.InAttackRange)
                .thenPerformAction(Actions.Attack)
                .thenEndTurn(TurnCosts.AttackCost);

        // Last combat rule: chase the enemy at MoveCost.
        ruleSet.whenInState(COMBAT)
                .thenPerformAction(Actions.Chase)
                .thenEndTurn(TurnCosts.MoveCost);
    }

    /**
     * Wander
     *
     * @param ruleSet
     */
    private void wanderBehavior(final RuleSet ruleSet) {

        // A stored bloodTarget ends wandering at either level and drops any chosen tunnel spot.
        ruleSet.whenInState(WANDER)
                .and(BloodLeechConditions.BloodNearby)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenSetState(HUNT_BLOOD);

        // Underground, an exhausted tracker (wanderTracking 0 or below, or unset) sends the leech
        // back to hunting.
        ruleSet.whenInState(WANDER)
                .and(BloodLeechConditions.IsBelowGround)
                .and(BloodLeechConditions.WanderTrackerFinished)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenSetState(HUNT_BLOOD);

        // On the surface, an exhausted tracker makes it dig down; the next rule covers the turn
        // the tunnel counts as finished.
        ruleSet.whenInState(WANDER)
                .and(BloodLeechConditions.IsAboveGround)
                .and(BloodLeechConditions.WanderTrackerFinished)
                .andNot(BloodLeechConditions.TunnelFinished)
                .thenPerformAction(BloodLeechActions.Tunnel)
                .thenEndTurn(TurnCosts.MoveCost);

        // Once dug in, it goes below ground, clears tunnel tracking and location, and returns to
        // hunting while still spending the turn.
        ruleSet.whenInState(WANDER)
                .and(BloodLeechConditions.IsAboveGround)
                .and(BloodLeechConditions.WanderTrackerFinished)
                .and(BloodLeechConditions.TunnelFinished)
                .thenPerformAction(Actions.SetBelowGround)
                .thenPerformAction(BloodLeechActions.ClearTunnelTracking)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenSetState(HUNT_BLOOD)
                .thenEndTurn(TurnCosts.MoveCost);

        // While wanderTracking is above 0, it wanders and UpdateWanderTracker is applied each
        // turn.
        ruleSet.whenInState(WANDER)
                .andNot(BloodLeechConditions.WanderTrackerFinished)
                .thenPerformAction(Actions.Wander)
                .thenPerformAction(BloodLeechActions.UpdateWanderTracker)
                .thenEndTurn(TurnCosts.MoveCost);
    }

    /**
     * Hunt Blood
     *
     * @param ruleSet
     */
    private void huntBloodBehavior(final RuleSet ruleSet) {

        // Five or more collected blood sends the leech home from either level; for example,
        // bloodCollected 5 switches to returnBlood, while 4 keeps hunting unless the underground
        // rule below applies.
        ruleSet.whenInState(HUNT_BLOOD)
                .and(Conditions.equalOrGreater("bloodCollected", 5))
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenSetState(RETURN_BLOOD);

        // Underground, any blood at all (bloodCollected above 0) is enough to head home.
        ruleSet.whenInState(HUNT_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .and(BloodLeechConditions.HasBlood)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenSetState(RETURN_BLOOD);

        // Unconditional and without thenEndTurn, so it does not spend the turn itself; the
        // BloodNearby checks registered after it read the bloodTarget entry.
        ruleSet.whenInState(HUNT_BLOOD).thenPerformAction(BloodLeechActions.SearchForBlood);

        // Underground with no target, it wanders and drops any chosen exit spot.
        ruleSet.whenInState(HUNT_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .andNot(BloodLeechConditions.BloodNearby)
                .thenPerformAction(Actions.Wander)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState(HUNT_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .and(BloodLeechConditions.HasBlood)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenSetState(RETURN_BLOOD);

        // Underground exit sequence: pick a spot, walk to it, dig until TunnelFinished, then
        // surface. Picking a spot does not end the turn.
        ruleSet.whenInState(HUNT_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .and(BloodLeechConditions.BloodNearby)
                .andNot(BloodLeechConditions.HasTunnelSelected)
                .thenPerformAction(BloodLeechActions.SelectTunnelLocation);

        ruleSet.whenInState(HUNT_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .and(BloodLeechConditions.BloodNearby)
                .and(BloodLeechConditions.HasTunnelSelected)
                .andNot(BloodLeechConditions.AtTunnelLocation)
                .thenPerformAction(BloodLeechActions.MoveTowardsTunnelLocation)
                .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState(HUNT_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .and(BloodLeechConditions.BloodNearby)
                .and(BloodLeechConditions.HasTunnelSelected)
                .and(BloodLeechConditions.AtTunnelLocation)
                .andNot(BloodLeechConditions.TunnelFinished)
                .thenPerformAction(BloodLeechActions.Tunnel)
                .thenEndTurn(TurnCosts.MoveCost);

        // SurfaceClear guards the exit: if the tile at tunnelLocation is not walkable, none of
        // these rules matches and the leech stays below.
        ruleSet.whenInState(HUNT_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .and(BloodLeechConditions.BloodNearby)
                .and(BloodLeechConditions.HasTunnelSelected)
                .and(BloodLeechConditions.AtTunnelLocation)
                .and(BloodLeechConditions.TunnelFinished)
                .and(BloodLeechConditions.SurfaceClear)
                .thenPerformAction(Actions.SetAboveGround)
                .thenPerformAction(BloodLeechActions.ClearTunnelTracking)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenEndTurn(TurnCosts.MoveCost);

        // On the surface, it chases the blood target.
        ruleSet.whenInState(HUNT_BLOOD)
                .and(BloodLeechConditions.IsAboveGround)
                .and(BloodLeechConditions.BloodNearby)
                .thenPerformAction(BloodLeechActions.BloodChase)
                .thenEndTurn(TurnCosts.MoveCost);

        // On the surface with no target, it gives up and wanders with a fresh tracker.
        ruleSet.whenInState(HUNT_BLOOD)
                .and(BloodLeechConditions.IsAboveGround)
                .andNot(BloodLeechConditions.BloodNearby)
                .thenPerformAction(BloodLeechActions.ResetWanderTracking)
                .thenSetState(WANDER);
    }

    /**
     * Return Blood
     *
     * @param ruleSet
     */
    private void returnBloodBehavior(final RuleSet ruleSet) {

        // Carrying nothing (bloodCollected 0 or unset) ends the return: a surface leech wanders
        // and an underground one hunts again.
        ruleSet.whenInState(RETURN_BLOOD)
                .and(BloodLeechConditions.IsAboveGround)
                .andNot(BloodLeechConditions.HasBlood)
                .thenPerformAction(BloodLeechActions.ResetWanderTracking)
                .thenSetState(WANDER);

        ruleSet.whenInState(RETURN_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .andNot(BloodLeechConditions.HasBlood)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenSetState(HUNT_BLOOD);

        // Underground exit mirrors huntBlood: walk to the chosen spot, dig, then surface once the
        // tile is walkable.
        ruleSet.whenInState(RETURN_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .and(BloodLeechConditions.HasTunnelSelected)
                .andNot(BloodLeechConditions.AtTunnelLocation)
                .thenPerformAction(BloodLeechActions.MoveTowardsTunnelLocation)
                .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState(RETURN_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .and(BloodLeechConditions.HasTunnelSelected)
                .and(BloodLeechConditions.AtTunnelLocation)
                .andNot(BloodLeechConditions.TunnelFinished)
                .thenPerformAction(BloodLeechActions.Tunnel)
                .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState(RETURN_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .and(BloodLeechConditions.HasTunnelSelected)
                .and(BloodLeechConditions.AtTunnelLocation)
                .and(BloodLeechConditions.TunnelFinished)
                .and(BloodLeechConditions.SurfaceClear)
                .thenPerformAction(Actions.SetAboveGround)
                .thenPerformAction(BloodLeechActions.ClearTunnelTracking)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenEndTurn(TurnCosts.MoveCost);

        // Underground and not near the nest (unset, removed, dead or more than 5 units away), it
        // travels below ground toward the colony.
        ruleSet.whenInState(RETURN_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .andNot(BloodLeechConditions.ColonyNearby)
                .thenPerformAction(BloodLeechActions.MoveTowardsColonyUnderground)
                .thenEndTurn(TurnCosts.MoveCost);

        // Near the nest underground, it picks an exit spot; unlike huntBlood, picking here spends
        // a MoveCost turn.
        ruleSet.whenInState(RETURN_BLOOD)
                .and(BloodLeechConditions.IsBelowGround)
                .and(BloodLeechConditions.ColonyNearby)
                .andNot(BloodLeechConditions.HasTunnelSelected)
                .thenPerformAction(BloodLeechActions.SelectColonyTunnelLocation)
                .thenEndTurn(TurnCosts.MoveCost);

        // On the surface within 1 unit of the nest, it drops off its blood.
        ruleSet.whenInState(RETURN_BLOOD)
                .and(BloodLeechConditions.IsAboveGround)
                .and(BloodLeechConditions.ColonyNearby)
                .and(BloodLeechConditions.InDropOffRange)
                .thenPerformAction(BloodLeechActions.DropOffBlood)
                .thenEndTurn(TurnCosts.MoveCost);

        // Within 5 units but not 1, it walks to the nest above ground; continueIfActionsSucceed
        // sits between the move and the turn end, so the turn end depends on how that call treats
        // the move's result.
        ruleSet.whenInState(RETURN_BLOOD)
                .and(BloodLeechConditions.IsAboveGround)
                .and(BloodLeechConditions.ColonyNearby)
                .thenPerformAction(BloodLeechActions.MoveTowardsColonyAboveGround)
                .continueIfActionsSucceed()
                .thenEndTurn(TurnCosts.MoveCost);

        // A surface leech away from the nest digs back down to travel underground; the next rule
        // lowers it once the tunnel counts as finished.
        ruleSet.whenInState(RETURN_BLOOD)
                .and(BloodLeechConditions.IsAboveGround)
                .andNot(BloodLeechConditions.TunnelFinished)
                .thenPerformAction(BloodLeechActions.Tunnel)
                .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState(RETURN_BLOOD)
                .and(BloodLeechConditions.IsAboveGround)
                .and(BloodLeechConditions.TunnelFinished)
                .thenPerformAction(Actions.SetBelowGround)
                .thenPerformAction(BloodLeechActions.ClearTunnelTracking)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenEndTurn(TurnCosts.MoveCost);
    }

    /**
     * Build Nest
     *
     * @param ruleSet
     */
    private void buildNestBehavior(final RuleSet ruleSet) {

        // A nest reappearing in shared data cancels nest building and returns to hunting.
        ruleSet.whenInState(BUILD_NEST)
                .andNot(BloodLeechConditions.ColonyGone)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenSetState(HUNT_BLOOD);

        // Nest building happens underground, so a surface leech first digs down, the same pattern
        // as flee.
        ruleSet.whenInState(BUILD_NEST)
                .and(BloodLeechConditions.IsAboveGround)
                .and(BloodLeechConditions.TunnelFinished)
                .thenPerformAction(Actions.SetBelowGround)
                .thenPerformAction(BloodLeechActions.ClearTunnelTracking)
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenEndTurn(TurnCosts.MoveCost);

        ruleSet.whenInState(BUILD_NEST)
                .and(BloodLeechConditions.IsAboveGround)
                .thenPerformAction(BloodLeechActions.Tunnel)
                .thenEndTurn(TurnCosts.MoveCost);

        // The clearing and switch to huntBlood are chained after continueIfActionsSucceed, so
        // whether they run depends on how that call treats BuildNest's result.
        ruleSet.whenInState(BUILD_NEST)
                .and(BloodLeechConditions.IsBelowGround)
                .thenPerformAction(BloodLeechActions.BuildNest)
                .continueIfActionsSucceed()
                .thenPerformAction(BloodLeechActions.ClearTunnelLocation)
                .thenSetState(HUNT_BLOOD);

        // Last buildNest rule: wander for a MoveCost turn.
        ruleSet.whenInState(BUILD_NEST)
                .thenPerformAction(Actions.Wander)
                .thenEndTurn(TurnCosts.MoveCost);

    }

    /**
     * Delegates to the RuleSet, so it reports the state-name strings defined above.
     */
    @Override
    public String getCurrentState() {

        return ruleSet.getCurrentState();
    }

    /**
     * Runs the rules once for this entity per call and returns true whatever they did.
     */
    @Override
    public boolean update(GameContextService gameContextService, Entity entity) {

        ruleSet.execute(entity, gameContextService);
        return true;
    }

}
