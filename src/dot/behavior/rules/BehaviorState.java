/*
 * A named state of a RuleSet, holding its rules, tried in insertion order, and the entry actions
 * run when a rule transitions into it.
 */
package dot.behavior.rules;

import java.io.Serializable;
import java.util.ArrayList;

public class BehaviorState implements Serializable {

    private static final long serialVersionUID = -3440508719815745444L;


    public final ArrayList<Rule> rules;

    /**
     * RuleSet ignores the results of entry actions.
     */
    public final ArrayList<SimpleAction> entryActions;

    public final String key;

    public BehaviorState(String key) {
        this.key = key;
        this.rules = new ArrayList<>();
        this.entryActions = new ArrayList<>();
    }


    public void add(Rule rule) {
        rules.add(rule);
    }


    public void addEntryAction(SimpleAction action){
        entryActions.add(action);
    }


}
