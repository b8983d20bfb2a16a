/*
 * Lets a defender hit in melee dodge to a neighbouring tile, as one step that reads and writes the
 * shared AttackResult. After the defender's EscapeAttackChance roll succeeds, it collects the free
 * tiles around the defender that stay within one tile of the attacker and picks one at random. If
 * none qualify, it falls back to pushing the defender away. The chosen tile and the escape flag
 * are only recorded on the result.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class EscapeChance implements CombatSequenceAction
{
	private final GameContextService service;

	public EscapeChance(GameContextService service)
	{
		this.service = service;
	}


	@Override
	public void execute(AttackResult result)
	{
		var combatService = service.combatService;
		var defender = result.defender;
		var attacker = result.attacker;
		if (defender.lifeComponent == null) return;
		if (!result.isMelee()) return;
		double escapeChance = result.getStat(DefinedStatModifiers.EscapeAttackChance, defender);
		if (escapeChance == 0) return;
		if (!Utils.roll(escapeChance)) return;


		TileMap map = service.activeMap;
		var attackerPosition = attacker.getMapPosition();
		var startPosition = defender.getMapPosition();
		ArrayList<MapPosition> validTiles = new ArrayList<>();
		// Scans the eight tiles around the defender. A tile qualifies only if it is still within
		// line distance 1 of the attacker and is neither blocked nor occupied, so the defender
		// sidesteps while staying next to the attacker.
		for (int x = -1; x <= 1; x++)
		{
			for (int y = -1; y <= 1; y++)
			{
				if (x != 0 || y != 0)
				{
					var check = startPosition.shift(x, y);
					if (check.lineDistanceTo(attackerPosition) <= 1)
					{
						if (!map.isBlocked(check.x, check.y) && map.occupied[check.x][check.y] == null)
						{
							validTiles.add(startPosition.shift(x, y));
						}
					}
				}
			}
		}

		var position = Utils.randomItem(validTiles);
		// With no free sidestep tile, the attacker pushes the defender instead; if that also gives
		// no position, nothing is recorded and the escape does not happen.
		if (position == null) position = combatService.push(attacker, defender);
		if (position == null) return;

		// Only the target tile is stored here; the defender is not moved by this step.
		result.newDefenderPosition = position;
		result.isAttackEscaped = true;
	}

}
