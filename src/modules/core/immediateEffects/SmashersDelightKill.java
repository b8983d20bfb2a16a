package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.services.data.GlobalDataService;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class SmashersDelightKill implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("SmashersDelightKill", this);
	}
	
	@Override
	public boolean execute(GameContextService context, Entity actor, Params params) {
		GlobalDataService globalDataService = context.globalDataService;
		
		AttackResult res = params.getObject("attackResult", AttackResult.class);
		if (res == null) {
			return false;
		}
		
		// How many times will we wind up in this ability?
		// One per whole 100 damage, plus a chance of one more
		int realDamage = Math.max(res.realDamage, 0);
		// One count per whole 100 damage, plus a roll for one more: 250 damage gives 2, and a
		// third when the roll is 50 or less.
		int count = realDamage / 100;
		int gauge = realDamage % 100; // 1% for each damage beyond a whole multiple of 100
		int x = Utils.randInt(1, 100);
		if (x <= gauge) {
			count += 1;
		}
		
		@SuppressWarnings("unchecked")
		ArrayList<Integer> chances = (ArrayList<Integer>) globalDataService.getData("smashers_delight_chances",ArrayList.class);
		if (chances == null) {
			chances = new ArrayList<>();
		}
		// The recorded value is the clamped damage, one entry per call.
		chances.add(realDamage);
		
		// Add to global data, for later processing when it comes up.
		int originalCount = globalDataService.getInt("smashers_delight_count", 0);
		 // Adds to the stored count, so several hits before processing accumulate into one total.
		 count += originalCount;
		 globalDataService.setData("smashers_delight_count", count);
		 globalDataService.setData("smashers_delight_chances", chances);

		return true;
	}
}
