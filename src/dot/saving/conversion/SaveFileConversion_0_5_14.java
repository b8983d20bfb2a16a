/*
 * Holds the game context for a conversion step whose execute call changes nothing in the save.
 */
package dot.saving.conversion;

import dot.GameContextService;

public class SaveFileConversion_0_5_14 {

	private final GameContextService service;

	public SaveFileConversion_0_5_14(GameContextService service) {
		this.service = service;
	}

	public void execute() {
	}
}
