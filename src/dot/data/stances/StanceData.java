/*
 * A stance identified by key, with a description.
 */
package dot.data.stances;

public class StanceData {
	public String key;
	public String description;
}
