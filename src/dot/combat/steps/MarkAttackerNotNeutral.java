/*
 * Turns a neutral attacker non-neutral the first time it attacks. A defender with line of sight
 * and no current closest visible enemy then adopts that attacker as its enemy. An attacker that is
 * already non-neutral, or has no alignment component, leaves everything untouched, so the
 * defender's target is set only on that first change.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.engine.component.AlignmentComponent;
import dot.lineofsight.component.LineOfSightComponent;

/**
 * if the attacker was neutral, then mark them as not neutral
 */
public class MarkAttackerNotNeutral implements CombatSequenceAction
{
	private final GameContextService service;

	public MarkAttackerNotNeutral(GameContextService service)
	{
		this.service = service;
	}

	@Override
	public void execute(AttackResult result)
	{
		var defender = result.defender;
		var attacker = result.attacker;
		if (attacker == null) return;
		AlignmentComponent alignmentComponent = attacker.alignmentComponent;
		if (alignmentComponent == null) return;
		if (!alignmentComponent.isNeutral) return;

		// Cleared before the defender is examined, so the change sticks even when there is no
		// defender or it has no line-of-sight component.
		alignmentComponent.isNeutral = false;
		if (defender == null) return;
		LineOfSightComponent lineOfSightComponent = defender.lineOfSightComponent;
		if (lineOfSightComponent == null) return;
		// don't replace an existing closest visible enemy
		if (lineOfSightComponent.getClosestVisibleEnemy(service) != null) return;
		lineOfSightComponent.setClosestVisibleEnemy(attacker);
	}
}
