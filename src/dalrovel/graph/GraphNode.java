/*
 * Node that the graph utilities join through its children and measure by its position.
 */
package dalrovel.graph;

import dalrovel.physics.Vector2D;

import java.util.ArrayList;

public interface GraphNode {
	ArrayList<GraphNode> getChildren();
	void addChild(GraphNode node);
	void removedChild(GraphNode node);
	Vector2D getPosition();
}
