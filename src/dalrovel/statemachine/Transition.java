/*
 * A graph edge holding a target state, conditions that must all pass, and actions that
 * StateMachine.update returns when it fires. and and andRollSuccess return this, so conditions
 * chain; thenPerformAction adds an action and returns nothing.
 */
package dalrovel.statemachine;

import dalrovel.Utils;
import dalrovel.logic.Condition;

import java.util.ArrayList;

public class Transition {
	public ArrayList<Action> action;
	private ArrayList<Condition> conditions;
	private State targetState;
	public Transition(State aid, Condition con){
		action = new ArrayList<Action>();
		targetState = aid;
		conditions = new ArrayList<Condition>();
		conditions.add(con);
	}
	
	public Transition(State aid){
		targetState = aid;
		action = new ArrayList<Action>();
		conditions = new ArrayList<Condition>();
	}
	
	public ArrayList<Action> getAction(){
		return action;
	}
	
	public State getTargetState(){
		return targetState;
	}
	
	/**
	 * An empty condition list counts as triggered; testing stops at the first false, so later
	 * conditions, random rolls included, are not evaluated.
	 */
	public boolean isTriggered(){
		for(Condition c : conditions){
			if (!c.test()) {return false;}
		}
		return true;
	}
	
	public Transition and(Condition c){
		conditions.add(c);
		return this;
	}
	
	/**
	 * The added condition calls Utils.roll(s) on every test, so its result can differ between
	 * updates; both print forms are empty.
	 */
	public Transition andRollSuccess(final double s){
		conditions.add(new Condition(){
			@Override
			public boolean test() {
				return Utils.roll(s);
			}
			@Override
			public String print() { 
				return "";
			}
			@Override
			public String wikiPrint() {
				return "";
			}
			
		});
		return this;
	}
	public void thenPerformAction(Action newAction) {
		action.add(newAction);
	}
		
}
