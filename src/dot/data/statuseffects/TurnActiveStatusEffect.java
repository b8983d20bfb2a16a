/*
 * Adds a turn count to an active status effect, with flags that control when that count drops,
 * whether it exists at all and whether it is shown. An instance starts empty, is copied field by
 * field from a StatusEffect, or is built from a StatusEffectDefinition through the parent
 * constructor, with an optional turn override. Each constructor sets isFirstTurnAdded.
 */
package dot.data.statuseffects;

import dot.data.StatusEffect;
import dot.data.StatusEffectDefinition;
import dot.deployment.localization.JavaScanner;
import dot.interaction.triggers.TriggerUtil;

import java.awt.Color;
import java.util.ArrayList;

public class TurnActiveStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = -1890784763118049337L;

	public int turns;
	
	public boolean doNotReduceNextTurn;
	public boolean reduceOnStartOfTurn;
	public boolean hasTurns;
	public boolean hideTurns;
	
	public StatusEffect postEffect;
	public ActiveStatusEffect postEffectAlt;
	
	/**
	 * Defaults leave turns at 0 and hasTurns true, and the other flags start false.
	 */
	public TurnActiveStatusEffect(){
		this.modifiers = new ArrayList<>();
		this.doNotReduceNextTurn = false;
		this.reduceOnStartOfTurn = false;
		this.hasTurns = true;
		this.hideTurns = false;
		this.isFirstTurnAdded = true;
	}
	
	/**
	 * Copies each field itself instead of passing the source to the parent. New lists are made
	 * from the source's lists, so entries added or removed here leave the source unchanged, though
	 * the elements themselves are shared.
	 */
	public TurnActiveStatusEffect(StatusEffect statusEffect){
		this.turns = statusEffect.turns;
		this.doNotReduceNextTurn = statusEffect.skipFirstTurn;
		this.name = statusEffect.name;
		this.nameText = statusEffect.nameText;
		this.key = statusEffect.key;
		this.description = statusEffect.description;
		this.descriptionText = statusEffect.descriptionText;
		this.reduceOnStartOfTurn = statusEffect.reduceOnStartOfTurn;
		this.isInventorySource = statusEffect.isInventorySource;
		this.isEnchantmentSource = statusEffect.isEnchantmentSource;
		this.hasTurns = statusEffect.hasTurns;
		this.actionText = statusEffect.actionText;
		this.actionTextText = statusEffect.actionTextText;
		
		// With no source icon the current icon is kept, while color and type fall back to white
		// and the generic label.
		if(statusEffect.icon != null)
			this.icon = statusEffect.icon;
		
		if(statusEffect.color != null)
			this.color = statusEffect.color;
		else
			this.color = Color.WHITE;
		
		if(statusEffect.type != null)
			this.statusType = statusEffect.type;
		else
			this.statusType = JavaScanner.M("Status Effect");
		
		this.modifiers = new ArrayList<>(statusEffect.modifiers);
		this.triggers = TriggerUtil.createActiveTriggers(statusEffect.triggers);
		this.exitActions = new ArrayList<>(statusEffect.exitActions);
		this.exitActionsReal = new ArrayList<>(statusEffect.exitActionsReal);
		this.turnEffects = new ArrayList<>(statusEffect.turnEffects);
		this.onAttackedEffects = new ArrayList<>(statusEffect.onAttackedEffects);
		this.onAttackEffects = new ArrayList<>(statusEffect.onAttackEffects);
		this.isFirstTurnAdded = true;
		
	}
	
	/**
	 * Only this path copies hideTurns; the StatusEffect constructor leaves it false.
	 */
	public TurnActiveStatusEffect(StatusEffectDefinition statusEffect){
		super(statusEffect);
		this.turns = statusEffect.turns;
		this.doNotReduceNextTurn = statusEffect.skipFirstTurn;
		this.reduceOnStartOfTurn = statusEffect.reduceOnStartOfTurn;
		this.hasTurns = statusEffect.hasTurns;
		this.hideTurns = statusEffect.hideTurns;
		this.isFirstTurnAdded = true;
	}
	
	/**
	 * Overrides the definition's count afterwards: a definition of 3 turns built with 5 ends with
	 * 5.
	 */
	public TurnActiveStatusEffect(StatusEffectDefinition statusEffect, int turns){
		this(statusEffect);
		this.turns = turns;
	}
}
