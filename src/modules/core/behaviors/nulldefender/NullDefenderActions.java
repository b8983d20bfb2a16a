/*
 * Holds two shared actions that flip an entity between a defensive and an offensive stat profile.
 * Both write base values for the same six stats, so each one fully overwrites what the other set.
 * Each plays an equip sound only when the entity's nearbyFlag is set.
 */
package modules.core.behaviors.nulldefender;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;

public class NullDefenderActions {
	/**
	 * Defend profile: bleed and crit chance 0, Protection 2.0, PhysicalResist 0.25,
	 * MissileDeflection 0.5, MinimumDamage 2.0. It always returns Performed, so the rule continues
	 * with its next step.
	 */
	public static SimpleAction SetDefendMode = new SimpleAction(){
		public ActionResult execute(Entity e, GameContextService context) {
			BehaviorData bData = e.mapBehaviorComponent.behaviorData;
						
			e.statsComponent.setBase(DefinedStatModifiers.BleedChance, 0.00);
			e.statsComponent.setBase(DefinedStatModifiers.CritChance, 0.00);
			
			e.statsComponent.setBase(DefinedStatModifiers.Protection, 2.00);
			e.statsComponent.setBase(DefinedStatModifiers.PhysicalResist, 0.25);
			e.statsComponent.setBase(DefinedStatModifiers.MissileDeflection, 0.5);
			
			e.statsComponent.setBase(DefinedStatModifiers.MinimumDamage, 2.0);
			
			// The sound is gated on this flag, so a switch made while the flag is false changes
			// the stats silently.
			boolean flag = e.mapBehaviorComponent.nearbyFlag;
			
			if( flag )
				context.soundService.playSound("foley_armour_02");
			
			return ActionResult.Performed;
		}
		private static final long serialVersionUID = 4644098173408586432L;
	};
	
	/**
	 * Attack profile mirrors the defend one: bleed and crit 0.15, Protection 0, PhysicalResist
	 * 0.1, MissileDeflection 0, MinimumDamage 4.0.
	 */
	public static SimpleAction SetAttackMode = new SimpleAction(){
		public ActionResult execute(Entity e, GameContextService context) {
			BehaviorData bData = e.mapBehaviorComponent.behaviorData;
			
			e.statsComponent.setBase(DefinedStatModifiers.BleedChance, 0.15);
			e.statsComponent.setBase(DefinedStatModifiers.CritChance, 0.15);
			
			e.statsComponent.setBase(DefinedStatModifiers.Protection, 0.00);
			e.statsComponent.setBase(DefinedStatModifiers.PhysicalResist, 0.1);
			e.statsComponent.setBase(DefinedStatModifiers.MissileDeflection, 0.0);
			
			e.statsComponent.setBase(DefinedStatModifiers.MinimumDamage, 4.0);

			boolean flag = e.mapBehaviorComponent.nearbyFlag;
			
			if( flag )
				context.soundService.playSound("dagger_equip_01");
			
			return ActionResult.Performed;
		}
		private static final long serialVersionUID = 4644098173408586432L;
	};
}
