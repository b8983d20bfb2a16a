/*
 * Callback that returns the attack results produced by an on-hit action.
 */
package dot.combat;

import java.util.ArrayList;

public interface OnHitAction {
	ArrayList<AttackResult> execute();
}
