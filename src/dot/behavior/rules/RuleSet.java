/*
 * Drives an entity's behavior as a state machine of named BehaviorStates, each holding ordered
 * Rules. During setup, whenInState registers rules and creates states on demand, and
 * addEntryAction registers entry actions. At run time, execute or executeNoTicks walks the current
 * state's rules, runs actions, follows transitions and deducts turn time from
 * MapBehaviorComponent.gameTicks. The current state name, which starts as "none", is the only
 * value that changes after setup.
 */
package dot.behavior.rules;

import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.gametick.CreatureTurnCompleteEvent;

import dalrovel.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RuleSet implements Serializable {


    private static final long serialVersionUID = -6807730080615566211L;

    private final HashMap<String, BehaviorState> stateCache;


    private String currentState;

    public RuleSet() {
        stateCache = new HashMap<>();
        currentState = "none";
    }

    /**
     * Adds one shared Rule to every named state, so whatever is chained onto the returned rule
     * applies in each; naming a state twice adds the rule to it twice.
     */
    public Rule whenInState(String state1, String state2) {
        Rule rule = new Rule();


        getState(state1).add(rule);
        getState(state2).add(rule);

        return rule;
    }


    public Rule whenInState(String state1, String state2, String state3, String state4, String state5, String state6) {
        Rule rule = new Rule();


        getState(state1).add(rule);
        getState(state2).add(rule);
        getState(state3).add(rule);
        getState(state4).add(rule);
        getState(state5).add(rule);
        getState(state6).add(rule);

        return rule;
    }

    public Rule whenInState(String state1, String state2, String state3, String state4, String state5, String state6, String state7) {
        Rule rule = new Rule();


        getState(state1).add(rule);
        getState(state2).add(rule);
        getState(state3).add(rule);
        getState(state4).add(rule);
        getState(state5).add(rule);
        getState(state6).add(rule);
        getState(state7).add(rule);

        return rule;
    }

    public Rule whenInState(String state1, String state2, String state3, String state4, String state5) {
        Rule rule = new Rule();


        getState(state1).add(rule);
        getState(state2).add(rule);
        getState(state3).add(rule);
        getState(state4).add(rule);
        getState(state5).add(rule);

        return rule;
    }


    public Rule whenInState(String state1, String state2, String state3, String state4) {
        Rule rule = new Rule();


        getState(state1).add(rule);
        getState(state2).add(rule);
        getState(state3).add(rule);
        getState(state4).add(rule);

        return rule;
    }


    /**
     * An empty list leaves the rule in no state, so it never runs.
     */
    public Rule whenInState(List<String> states) {
        Rule rule = new Rule();

        for (String state : states) {
            getState(state).add(rule);
        }

        return rule;
    }

    public Rule whenInState(String state1, String state2, String state3) {
        Rule rule = new Rule();


        getState(state1).add(rule);
        getState(state2).add(rule);
        getState(state3).add(rule);

        return rule;
    }

    public void addEntryAction(String state, SimpleAction action) {
        BehaviorState behaviorState = getState(state);

        behaviorState.addEntryAction(action);
    }


    public Rule whenInState(String state) {
        Rule rule = new Rule();

        getState(state).add(rule);

        return rule;
    }


    /**
     * Creates and caches an empty state on first use, so it never returns null.
     */
    private BehaviorState getState(String state) {


        return stateCache.computeIfAbsent(state, k -> new BehaviorState(state));


    }

    /**
     * Switches state directly without running the new state's entry actions, unlike a rule's
     * transition.
     */
    public void setState(String state) {
        currentState = state;

    }


    public String getCurrentState() {
        return currentState;
    }


    /**
     * Runs at most two passes. Example: a rule in "idle" only sets "hunt", so the first pass
     * returns false and the second pass evaluates "hunt". If that pass ends no turn either, 100
     * ticks are charged and the turn-complete event fires.
     */
    public void execute(Entity entity, GameContextService gs) {
        boolean turnFinished = runRules(entity, gs);

        if (turnFinished) {
            return;
        }

        //Go again for a free rule
        turnFinished = runRules(entity, gs);

        if (turnFinished) {
            return;
        }

        //Pay out the turn time if we didn't execute a turn already
        if (entity.mapBehaviorComponent != null) {
            // Ticks are charged only when a behavior component exists, but the event below fires
            // either way.
            entity.mapBehaviorComponent.gameTicks -= 100;
        }
        EventBus.fire(new CreatureTurnCompleteEvent(entity));
    }

    /**
     * Makes a single pass with no fallback charge; when no rule ends the turn, only the completion
     * event fires.
     */
    public void executeNoTicks(Entity entity, GameContextService gs) {
        boolean turnFinished = runRules(entity, gs);

        if (!turnFinished) {
            //Complete the turn without paying any ticks
            EventBus.fire(new CreatureTurnCompleteEvent(entity));
            return;
        }


    }

    private boolean runRules(Entity entity, GameContextService gs) {
        // Uses get rather than getState, so an unknown current state runs nothing.
        BehaviorState behaviorState = stateCache.get(currentState);

        if (behaviorState == null) {
            return false;
        }


        ArrayList<Rule> rules = behaviorState.rules;

        boolean didTriggerTurnEnd = false;
        final MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;

        // Rules run in insertion order, and several passing rules can all act in one pass until
        // one of them ends the turn or changes state.
        for (Rule rule : rules) {
            boolean pass = rule.passes(entity, gs);

            //We have to pass all conditions to run this rule
            if (!pass) {
                continue;
            }


            if (rule.actions != null) {

                boolean skipRule = false;
                //Run our actions, stopping once one of them ends the turn
                for (SimpleAction action : rule.actions) {

                    ActionResult result = action.execute(entity, gs);

                    // Ending the turn skips this rule's remaining actions, but its state change
                    // below still happens.
                    if(result == ActionResult.PerformedAndTurnEnded) {

                        didTriggerTurnEnd = true;
                        //We've performed actions and completed a turn already
                        break;
                    }

                    // With continueIfActionsSucceed, a NotPerformed action skips the rest of this
                    // rule, including its state change and turn end.
                    if (rule.actionsMustSucceed && result == ActionResult.NotPerformed) {
                        //Try the next rule
                        skipRule = true;
                        break;
                    }
                }

                if (skipRule) {
                    continue;
                }
            }

            if (rule.outState != null) {

                // Entry actions run whenever outState is set, even when it names the current state
                // again.
                currentState = rule.outState;

                BehaviorState behaviorState2 = getState(currentState);

                if(behaviorState2 != null) {
                    //running entry actions
                    for(SimpleAction action : behaviorState2.entryActions){
                        action.execute(entity, gs);
                    }
                }
            }


            if (rule.consumesTurn || didTriggerTurnEnd) {


                if (mapBehaviorComponent != null) {

                    // A rule marked to end the turn pays its own cost, while a turn ended only by
                    // an action pays 100.
                    if (rule.consumesTurn) {
                        int cost = rule.getCost(entity, gs);
                        mapBehaviorComponent.gameTicks -= cost;
                    } else {
                        mapBehaviorComponent.gameTicks -= 100;
                    }


                    // No event fires here after PerformedAndTurnEnded; without a behavior
                    // component, neither ticks nor the event apply, yet the pass still reports the
                    // turn finished.
                    if (!didTriggerTurnEnd) {
                        EventBus.fire(new CreatureTurnCompleteEvent(entity));
                    }
                }

                return true;
            }


            if (rule.outState != null) {
                //We've switched cognitive state, but we're consuming no time. So, we have to
                //re-think the world again.
                return false;
            }
        }

        return false;
    }


}
