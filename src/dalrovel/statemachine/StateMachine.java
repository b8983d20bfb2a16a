/*
 * Drives a state graph: setInitialState must be called before update, which otherwise fails on a
 * null current state. Each update takes the first triggered transition of the current state and
 * returns the actions to run, moving to the target state when it differs.
 */
package dalrovel.statemachine;

import java.util.ArrayList;

public class StateMachine {
	public State currentState;
	
	public void setInitialState(State state){
		currentState = state;
	}
	
	public ArrayList<Action> update() {
		Transition t = null;
		for(Transition candidate : currentState.getTransitions()){
			if(candidate.isTriggered()){
				t = candidate;
				break;
			}
		}
		// No transition fired: an empty list is returned and the state is unchanged.
		if(t==null){
			return new ArrayList<Action>();
		}
		State targetState = t.getTargetState();
		ArrayList<Action> actions = new ArrayList<Action>();
		// Actions are ordered exit, transition, entry; a self-transition yields only the
		// transition's own actions.
		if(targetState!=currentState){
			actions.addAll(currentState.getExitAction());
		}
		actions.addAll(t.getAction());
		if(targetState!=currentState){		   
			actions.addAll(targetState.getEntryAction());
			currentState = targetState;
		}
		return actions;
	}
	
	/**
	 * The new transition targets the same state it is attached to; it is returned so conditions
	 * and actions can be chained onto it.
	 */
	public Transition whenInState(State state){
		Transition tr = new Transition(state);
		state.transition.add(tr);
		return tr;
	}
	
}
