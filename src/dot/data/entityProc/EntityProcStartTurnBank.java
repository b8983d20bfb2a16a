/*
 * Singleton bank of start-turn procs; put(proc) stores each proc under its own key field.
 */
package dot.data.entityProc;

import dot.data.Bank;

public class EntityProcStartTurnBank extends Bank<String, EntityProcStartTurn> {

	public static EntityProcStartTurnBank instance = new EntityProcStartTurnBank();

	private EntityProcStartTurnBank() {
	}

	public void put(EntityProcStartTurn interaction) {
		put(interaction.key, interaction);
	}
}
