package dalrovel.graph;

import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Stack;

/**
 * Utility methods for working with graphs.
 */
public class GraphUtil {
	/**
	 * Converts this graph into a minimum spanning tree (MST) through the use of the
	 * Kruskal algorithm.
	 */
	public static void minimumSpanningTree(ArrayList<? extends GraphNode> nodes) {
		var mst = new MinimumSpanningTree();
		mst.execute(nodes);
	}

	/**
	 * Creates a list of all feasible edges between the provided nodes.
	 * 
	 * @return The new list of edges.
	 */
	public static ArrayList<GraphEdge> getEdges(ArrayList<? extends GraphNode> nodes) {
		ArrayList<GraphEdge> edges = new ArrayList<>();

		// Starting y at x + 1 visits each unordered pair once. For example, 4 nodes give 6 edges.
		for (int x = 0; x < nodes.size(); x++) {
			for (int y = x + 1; y < nodes.size(); y++) {
				var edge = new GraphEdge();
				edge.node1 = nodes.get(x);
				edge.node2 = nodes.get(y);
				// Squared distance orders edges the same as true distance without a square root.
				// For example, nodes 3 and 4 apart on each axis give 25.
				edge.length = edge.node1.getPosition().sub(edge.node2.getPosition()).distanceSq();
				edges.add(edge);
			}
		}

		return edges;
	}

	/**
	 * Checks if the graph has any cycle.
	 */
	public static boolean isCycle(ArrayList<? extends GraphNode> nodes) {
		// These maps serve as sets and the values are always null. visited spans all roots, so
		// each node is explored once.
		var visited = new HashMap<GraphNode, Object>();
		var recStack = new HashMap<GraphNode, Object>();

		for (var node : nodes) {
			// Starting from every node covers graphs split into several components.
			if (isCyclicUtil(null, node, visited, recStack)) {
				return true;
			}
		}

		return false;
	}

	public static boolean isFullyConnected(ArrayList<? extends GraphNode> nodes) {
		// An empty list or a single node counts as connected.
		if (nodes.isEmpty() || nodes.size() <= 1) {
			return true;
		}

		var visitedNodes = new HashSet<GraphNode>();
		var stack = new Stack<GraphNode>();

		stack.push(nodes.get(0));
		visitedNodes.add(nodes.get(0));

		while (!stack.isEmpty()) {
			var currentNode = stack.pop();

			for (GraphNode child : currentNode.getChildren()) {
				if (!visitedNodes.contains(child)) {
					visitedNodes.add(child);
					stack.push(child);
				}
			}
		}

		return visitedNodes.size() == nodes.size();
	}

	private static boolean isCyclicUtil(GraphNode parent, GraphNode node, HashMap<GraphNode, Object> visited,
			HashMap<GraphNode, Object> recStack) {
		// Meeting a node that is still on the current path means a cycle.
		if (recStack.containsKey(node)) {
			return true;
		}

		if (visited.containsKey(node)) {
			return false;
		}

		visited.put(node, null);
		recStack.put(node, null);

		ArrayList<GraphNode> children = node.getChildren();

		// Links are mutual, so without skipping the parent every single edge would look like a
		// cycle.
		for (GraphNode child : children) {
			if (child == parent) {
				// Skip the edge back to the node we came from.
				continue;
			}

			if (isCyclicUtil(node, child, visited, recStack)) {
				return true;
			}
		}

		recStack.remove(node);

		return false;
	}

	/**
	 * Generates the Gabriel Tree for this graph.
	 */
	public static void gabrielTree(ArrayList<? extends GraphNode> nodes) {
		for (int x = 0; x < nodes.size(); x++) {
			for (int y = x + 1; y < nodes.size(); y++) {
				GraphNode node1 = nodes.get(x);
				GraphNode node2 = nodes.get(y);
				Vector2D node1Pos = node1.getPosition();
				Vector2D node2Pos = node2.getPosition();
				// This is half the squared distance. For example, nodes 10 apart give 50.
				double distanceSq = node1Pos.sub(node2Pos).distanceSq() / 2;

				// 50 * 50 / 2 = 1250 (well under 10000), but nodes more than about 141 apart
				// always exceed 10000 and are never linked.
				if (distanceSq > (100 * 100)) {
					// Limit on max distance between nodes.
					continue;
				}

				// Midpoint of the two nodes.
				Vector2D circleCenter = node1Pos.add(node2Pos).scale(0.5);
				// Squared radius of the circle whose diameter joins the two nodes (a quarter of the
				// squared distance).
				double radiusSq = distanceSq / 2;
				boolean foundAnotherInside = false;

				for (GraphNode node3 : nodes) {
					if (node3 == node1 || node3 == node2) {
						continue;
					}

					// Any third node whose squared distance to the midpoint is below the threshold
					// blocks the link.
					if (circleCenter.sub(node3.getPosition()).distanceSq() < radiusSq) {
						foundAnotherInside = true;
					}
				}

				if (!foundAnotherInside) {
					// The link is added both ways to keep neighbours symmetric for the other
					// utilities.
					node1.addChild(node2);
					node2.addChild(node1);
				}
			}
		}
	}

	/**
	 * Breadth-first search counting hops on a shortest path. The same node gives 0 and an
	 * unreachable end gives -1.
	 */
	public static int calculatePathDistance(GraphNode start, GraphNode end) {
		if (start == end) {
			return 0;
		}

		var visited = new HashSet<GraphNode>();
		var queue = new LinkedList<PathNode>();

		queue.add(new PathNode(start, 0));
		visited.add(start);

		while (!queue.isEmpty()) {
			var current = queue.poll();

			for (GraphNode child : current.node.getChildren()) {
				// end is checked when it is discovered rather than when it is dequeued.
				if (child == end) {
					return current.distance + 1;
				}

				if (!visited.contains(child)) {
					visited.add(child);
					queue.add(new PathNode(child, current.distance + 1));
				}
			}
		}

		return -1;
	}

	/**
	 * Queue entry pairing a node with its hop count from start.
	 */
	private static class PathNode {
		GraphNode node;
		int distance;

		PathNode(GraphNode node, int distance) {
			this.node = node;
			this.distance = distance;
		}
	}
}
