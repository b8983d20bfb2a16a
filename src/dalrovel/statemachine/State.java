/*
 * A named node of the state graph with one action field, entry and exit action lists, and outgoing
 * transitions; the getters return the live lists, so adding to them changes the state itself.
 */
package dalrovel.statemachine;

import java.util.ArrayList;

public class State {
	public Action action;
	public ArrayList<Action> exitAction;
	public ArrayList<Action> entryAction;
	public ArrayList<Transition> transition;
	public String name;
	
	public State(String aid){
		name = aid;
		exitAction = new ArrayList<Action>();
		entryAction = new ArrayList<Action>();
		transition = new ArrayList<Transition>();
	}
	
	/**
	 * Null until a caller assigns the public field, since the constructor leaves it unset.
	 */
	public Action getAction(){
		return action;
	}
	
	public ArrayList<Action> getEntryAction(){
		return entryAction;
	}
	
	public ArrayList<Action> getExitAction(){
		return exitAction;
	}
	
	public ArrayList<Transition> getTransitions(){
		return transition;
	}
}
