/*
 * A keyed source of a numeric count, computed from the game context, an acting entity and params.
 */
package dot.interaction.triggers.quantifiers;

import dot.GameContextService;
import dot.engine.component.Entity;

import dalrovel.Params;

public interface Quantifier {

	String getKey();
	double getCount(GameContextService service, Entity actor, Params contextParams);

}
