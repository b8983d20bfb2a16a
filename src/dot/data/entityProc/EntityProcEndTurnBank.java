/*
 * Singleton bank of end-turn procs; put(proc) stores each proc under its own key field.
 */
package dot.data.entityProc;

import dot.data.Bank;

public class EntityProcEndTurnBank extends Bank<String, EntityProcEndTurn> {

	public static EntityProcEndTurnBank instance = new EntityProcEndTurnBank();

	private EntityProcEndTurnBank() {
	}

	public void put(EntityProcEndTurn interaction) {
		put(interaction.key, interaction);
	}
}
