/*
 * Checks that getSacredMonster returns the only sacred beast in MonsterBank, even when that beast
 * is not the first candidate for the player name. The test takes the index from the hash of
 * "Tester" modulo the list size and registers only the beast one place after it. The bank entry
 * and the service locator are put back afterwards.
 */
package modules.dungeon.roomDecorators.sagohai;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SagohaiCellarRoomDecoratorTest {

	@Test
	void theOnlyListedBeastIsFoundEvenWhenItIsPickedLast() {
		GameContextService previous = GameContextService.serviceLocator;
		// Only the player name is set on the new service. The service locator saved above is
		// reassigned in the finally block.
		new GameContextService().playerName = "Tester";
		int index = Math.abs("Tester".hashCode()) % SagohaiCellarRoomDecorator.sacredBeasts.size();
		String onlyBeast = SagohaiCellarRoomDecorator.sacredBeasts.get((index + 1) % SagohaiCellarRoomDecorator.sacredBeasts.size());
		Monster existing = MonsterBank.instance.getSafe(onlyBeast);
		Monster beast = new Monster();
		beast.key = onlyBeast;
		MonsterBank.instance.put(onlyBeast, beast);
		try {
			// The name is drawn last from the six in about one run in six.
			for (int run = 0; run < 100; run++) {
				assertSame(beast, SagohaiCellarRoomDecorator.getSacredMonster());
			}
		} finally {
			// A null previous entry means the key was absent before the test, so it is removed
			// rather than set to null.
			if (existing == null) MonsterBank.instance.remove(onlyBeast);
			else MonsterBank.instance.put(onlyBeast, existing);
			GameContextService.serviceLocator = previous;
		}
	}
}
