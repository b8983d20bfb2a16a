/*
 * Contract for drawing one entity onto a Graphics2D using game context.
 */
package dot.render;

import dot.GameContextService;
import dot.engine.component.Entity;

import java.awt.Graphics2D;

public interface IRenderer {

	void render(Graphics2D g2, Entity entity, GameContextService contextService);
}
