package dalrovel.graph;

import java.util.ArrayList;

/**
 * When applied to a graph, this algorithm creates a new graph subset where
 * every node has the minimum spanning tree edges required to reach all other
 * nodes.
 */
public class MinimumSpanningTree {

	/**
	 * Converts this graph into a minimum spanning tree through the use of the
	 * Kruskal algorithm.
	 */
	public void execute(ArrayList<? extends GraphNode> nodes) {
		ArrayList<GraphEdge> edges = GraphUtil.getEdges(nodes);

		// List.sort is stable, so edges of equal length keep their pair order.
		edges.sort((a, b) -> Double.compare(a.length, b.length)); // Sorting according to lowest length.

		// The loop stops once n - 1 edges are kept, which is a spanning tree's edge count. With
		// zero or one node it never runs.
		var selectedEges = new ArrayList<GraphEdge>();

		// Kruskal's algorithm
		while (selectedEges.size() < nodes.size() - 1) {
			// Removing shortest edge and adding a selected edge
			var shortestEdge = edges.get(0);
			edges.remove(shortestEdge);
			// Links are added tentatively, then the whole graph is tested. Links already on the
			// nodes before the call also take part in the test.
			shortestEdge.node1.addChild(shortestEdge.node2);
			shortestEdge.node2.addChild(shortestEdge.node1);

			// Resetting the visited variables, and check for cycle.
			if (GraphUtil.isCycle(nodes)) {
				// The edge closed a cycle, so both links are undone.
				shortestEdge.node1.removedChild(shortestEdge.node2);
				shortestEdge.node2.removedChild(shortestEdge.node1);
			} else {
				selectedEges.add(shortestEdge);
			}
		}
	}
}
