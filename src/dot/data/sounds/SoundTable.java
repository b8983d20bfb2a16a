/*
 * Picks sound keys for an event by handing the choice to a drop table layer, so sounds are drawn
 * the same way drops are.
 */
package dot.data.sounds;

import dot.data.shared.DropTableLayer;
import dot.data.shared.IGeneratesDrop;

import java.util.ArrayList;

public class SoundTable implements IGeneratesDrop<String> {
	public String key;
	public DropTableLayer<String> table;

	@Override
	public String toString() {
		return "SoundTable[" + this.key + "]";
	}

	@Override
	public ArrayList<String> generateDrop() {
		// A table with no layer yields an empty list rather than null, so callers can iterate the
		// result without a check.
		if (this.table == null) {
			return new ArrayList<>();
		} else {
			return this.table.generateDrop();
		}
	}
}
