/*
 * Single-method factory whose execute call produces an Entity.
 */
package dot.render;

import dot.engine.component.Entity;

public interface EntityBuilder {

	Entity execute();
}
