/*
 * Reassigns a monster's alignment from an AlignmentBank entry looked up by key. The entity gets a
 * fresh AlignmentComponent built from the entry's id, and the entry's faction id replaces the
 * component's faction when it is zero or more.
 */
package dot.services.alignment;

import dot.GameContextService;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.Entity;

public class MonsterAlignmentService {

	private final GameContextService service;

	public MonsterAlignmentService(GameContextService service) {
		this.service = service;
	}

	/**
	 * Converts a monster entity to another alignment.
	 */
	public void resetAlignment(Entity monsterEntity, String alignmentKey) {
		AlignmentData alignment = AlignmentBank.instance.getSafeWithWarning(alignmentKey);
		// An unknown key leaves the entity untouched.
		if (alignment == null)
			return;
		monsterEntity.alignmentComponent = new AlignmentComponent(alignment.id);

		// Override a potentially set faction
		if (alignment.factionId > -1)
			monsterEntity.alignmentComponent.factionId = alignment.factionId;
	}
}
