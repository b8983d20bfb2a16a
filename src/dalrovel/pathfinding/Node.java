package dalrovel.pathfinding;

/**
 * One tile of the search grid of the AStarPathFinder. Nodes order by their estimated total cost,
 * the cost so far plus the heuristic cost to the target. On equal totals the node nearer the
 * target, the one with the smaller heuristic cost, comes first.
 */
public class Node implements Comparable<Node> {
	/** The x coordinate of the tile */
	public final int x;
	/** The y coordinate of the tile */
	public final int y;
	/** The path cost from the start to this tile */
	public float cost;
	/** The node this one was reached from */
	public Node parent;
	/** The heuristic cost from this tile to the target */
	public float heuristic;
	/** The number of steps from the start */
	public int depth;

	public Node(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Set the node this one was reached from. The depth becomes one more than the parent's.
	 * 
	 * @param parent The node this one was reached from
	 * @return The new depth of this node
	 */
	public int setParent(Node parent) {
		depth = parent.depth + 1;
		this.parent = parent;
		return depth;
	}

	@Override
	public int compareTo(Node other) {
		int result = Float.compare(heuristic + cost, other.heuristic + other.cost);
		if (result != 0) {
			return result;
		}
		return Float.compare(heuristic, other.heuristic);
	}
}
