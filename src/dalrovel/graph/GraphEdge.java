package dalrovel.graph;

/**
 * An edge in a graph.
 */
public class GraphEdge {
	/**
	 * One of this edge's two nodes.
	 */
	public GraphNode node1;
	/**
	 * One of this edge's two nodes.
	 */
	public GraphNode node2;
	/**
	 * The length of this edge. Squared.
	 */
	public double length;
}
