package dalrovel.pathfinding;

import dalrovel.pathfinding.heuristic.AStarHeuristic;
import dalrovel.pathfinding.heuristic.ManhattanHeuristic;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A path finder implementation that uses the AStar heuristic based algorithm
 * to determine a path. 
 * 
 */
public class AStarPathFinder implements PathFinder {
	/** The set of nodes that have been searched through */
	public ArrayList<Node> closed = new ArrayList<Node>();
	/** The set of nodes that we do not yet consider fully searched */
	public SortedList<Node> open = new SortedList<Node>();
	/** A Hashset of all Nodes in the open list, providing fast contains check*/
	public HashSet<Node>  openSet = new HashSet<Node>();
	/** A Hashset of all Nodes in the closed list, providing fast contains check*/
	public HashSet<Node> closedSet = new HashSet<Node>();

	
	/** The map being searched */
	public TileBasedMap map;
	/** The maximum depth of search we're willing to accept before giving up */
	public int maxSearchDistance;
	/** The maximum size of the closed list, as a multiple of the straight line distance, before giving up. */
	public int maxClosedListRatio = 20;
    /** The complete set of nodes across the map */
    private Node[][] nodes;
	/** True if we allow diaganol movement */
	public boolean allowDiagMovement;
	/** The heuristic we're applying to determine which nodes to search first */
	public AStarHeuristic heuristic;
	/** The width of the map */
	private int mapWidth;
	
	/** The height of the map */
	private int mapHeight;
	
	/**
	 * Create a path finder with the default heuristic - closest to target.
	 * 
	 * @param map The map to be searched
	 * @param maxSearchDistance The maximum depth we'll search before giving up
	 * @param allowDiagMovement True if the search should try diagonal movement
	 */
	public AStarPathFinder(TileBasedMap map, int maxSearchDistance, boolean allowDiagMovement) {
		// Defaults to the Manhattan heuristic.
		this(map, maxSearchDistance, allowDiagMovement, new ManhattanHeuristic());
	}
	
	/**
	 * Create a path finder 
	 * 
	 * @param heuristic The heuristic used to determine the search order of the map
	 * @param map The map to be searched
	 * @param maxSearchDistance The maximum depth we'll search before giving up
	 * @param allowDiagMovement True if the search should try diagonal movement
	 */
	public AStarPathFinder(TileBasedMap map, int maxSearchDistance, boolean allowDiagMovement, AStarHeuristic heuristic) {
		this.heuristic = heuristic;
		this.maxSearchDistance = maxSearchDistance;
		this.allowDiagMovement = allowDiagMovement;
		this.map = map;
		
		mapWidth = this.map.getWidthInTiles();
		mapHeight = this.map.getHeightInTiles();
		
     	// Nodes cover the map plus a BUFFER ring on every side. Coordinate x maps to index x +
     	// BUFFER: width 10 with BUFFER 1 gives 12 columns, x from -1 to 10.
     	int nodesWidth = mapWidth + TileBasedMap.BUFFER*2;
    	int nodesHeight = mapHeight + TileBasedMap.BUFFER*2;
    	
		nodes = new Node[nodesWidth][nodesHeight];
	
    	int xFrom = TileBasedMap.BUFFER*-1;
    	int xTo = mapWidth + TileBasedMap.BUFFER;
    	int yFrom = TileBasedMap.BUFFER*-1;
    	int yTo = mapHeight + TileBasedMap.BUFFER;
    	
        for (int x=xFrom;x<xTo;x++) {
            for (int y=yFrom;y<yTo;y++) {
                nodes[x+TileBasedMap.BUFFER][y+TileBasedMap.BUFFER] = new Node(x,y);
            }
        }
	}
	
	/**
	 * @see dalrovel.pathfinding.PathFinder#findPath(dalrovel.pathfinding.Mover, int, int, int, int)
	 */
	@Override
	public Path findPath(Mover mover, int sx, int sy, int tx, int ty) {
		// easy first check, if the destination is blocked, we can't get there

		if (map.blocked(mover, tx, ty)) {
			// Returns before any list is touched, so state from the previous search is left as it
			// was.
			return null;
		}

		// initial state for A*. The closed group is empty. Only the starting
		// tile is in the open list and it's already there
		Node source = nodes[sx+TileBasedMap.BUFFER][sy+TileBasedMap.BUFFER];
		// Only the source cost is reset here. target.parent is cleared so the path walk cannot
		// follow a link left by an earlier search.
		source.cost = 0;
		source.depth = 0;
		closed.clear();
		closedSet.clear();
		open.clear();
		openSet.clear();
		open.add(source);
		openSet.add(source);
	
		Node target = nodes[tx+TileBasedMap.BUFFER][ty+TileBasedMap.BUFFER];
		target.parent = null;
		
		// while we haven't found the goal and haven't exceeded our max search depth
		Node previous = null;
		Node current = null;
		int maxDepthReached = 0;
		boolean found = false;
		// The search budget scales with the Manhattan distance: (0,0) to (3,4) allows a closed
		// list of 7 × 20 = 140. When start equals target the budget is 0, yet the first pop finds
		// the target.
		int lineDistance = Math.abs(sx - tx) + Math.abs(sy - ty);
		int maxClosedList = lineDistance * this.maxClosedListRatio;
		
		while ((!open.isEmpty()) && (closed.size() <= maxClosedList) && (maxDepthReached <= maxSearchDistance)) {
			previous = current;
			current = getFirstInOpen();
			// The target is accepted only when it reaches the front of the open list, not when it
			// is first reached as a neighbour.
			if (current == target) {
				found = true;
				break;
			}
			// pull out the first node in our open list, this is determined to 
			// be the most likely to be the next step based on our heuristic

			removeFromOpen(current);
			addToClosed(current);
			
			// search through all the neighbours of the current node evaluating
			// them as next steps
			if(current.x >= 0 && current.x < this.mapWidth && current.y >=0 && current.y < this.mapHeight)
			{
			
				// Only nodes inside the map are expanded. Buffer-ring nodes can be entered but not
				// searched from.
				for (int x=-1;x<2;x++) {
					for (int y=-1;y<2;y++) {
						// not a neighbour, its the current tile
						if ((x == 0) && (y == 0)) {
							continue;
						}
						
						// if we're not allowing diaganol movement then only 
						// one of x or y can be set
						if (!allowDiagMovement) {
							if ((x != 0) && (y != 0)) {
								continue;
							}
						}
						
						// determine the location of the neighbour and evaluate it
						int xp = x + current.x;
						int yp = y + current.y;
						
						// The start tile is exempt from the blocked check (see isValidLocation).
						if (isValidLocation(mover,sx, sy, xp,yp)) {
							// the cost to get to this node is cost the current plus the movement
							// cost to reach this node. Note that the heuristic value is only used
							// in the sorted open list
							float nextStepCost = current.cost + getMovementCost(mover, current.x, current.y, xp, yp);
							Node neighbour = nodes[xp+TileBasedMap.BUFFER][yp+TileBasedMap.BUFFER];
		
							// if the new cost we've determined for this node is lower than 
							// it has been previously makes sure the node hasn't been discarded
							// we've determined that there might have been a better path to get 
							// to this node so it needs to be re-evaluated
							if (nextStepCost < neighbour.cost) {
								// A cheaper route reopens the node, even one already closed.
								if (openSet.contains(neighbour)) {
									removeFromOpen(neighbour);
								}
								if (closedSet.contains(neighbour)) {
									removeFromClosed(neighbour);
								}
							}
							
							// if the node hasn't already been processed and discarded then
							// reset it's cost to our current cost and add it as a next possible
							// step (i.e. to the open list)
							if (!openSet.contains(neighbour) && !(closedSet.contains(neighbour))) {
								neighbour.cost = nextStepCost;
								neighbour.heuristic = getHeuristicCost(mover, xp, yp, tx, ty);
								// setParent's result is what gets compared against
								// maxSearchDistance.
								maxDepthReached = Math.max(maxDepthReached, neighbour.setParent(current));
								addToOpen(neighbour);
							}
						}
					}
				}
			}
		}

		// since we've run out of search 
		// there was no path. Just return null
			
		if (!found) {
			return null;
		}
		
		// At this point we've definitely found a path so we can uses the parent
		// references of the nodes to find out way from the target location back
		// to the start recording the nodes on the way.
		
		Path path = new Path();

		// Walks parent links back to the source. Prepending yields start-to-target order, and the
		// source is added last with its own coordinates.
		Node node = target;
		
		while (node != source) {
			path.prependStep(node.x, node.y);
			node = node.parent;
		
		}
		// When start equals target, this is the only step.
		path.prependStep(sx,sy);
		return path;
	}
	
	/**
	 * Get the first element from the open list. This is the next
	 * one to be searched.
	 * 
	 * @return The first element in the open list
	 */
	protected Node getFirstInOpen() {
		return open.first();
	}
	
	/**
	 * Add a node to the open list
	 * 
	 * @param node The node to be added to the open list
	 */
	protected void addToOpen(Node node) {
		// The list and its hash set must change together. Contains checks use the set, while
		// ordering and size use the list.
		open.add(node);
			openSet.add(node);
	}
	
	/**
	 * Add a node to the closed list
	 * 
	 * @param node The node to add to the closed list
	 */
	protected void addToClosed(Node node) {
		closed.add(node);
		closedSet.add(node);
	}
	
	/**
	 * Remove a node from the open list
	 * 
	 * @param node The node to remove from the open list
	 */
	protected void removeFromOpen(Node node) {
			open.remove(node);
			openSet.remove(node);
	}
	
	/**
	 * Remove a node from the closed list
	 * 
	 * @param node The node to remove from the closed list
	 */
	protected void removeFromClosed(Node node) {
		closed.remove(node);
		closedSet.remove(node);
	}
	
	/**
	 * Get the heuristic cost for the given location. This determines in which 
	 * order the locations are processed.
	 * 
	 * @param mover The entity that is being moved
	 * @param x The x coordinate of the tile whose cost is being determined
	 * @param y The y coordiante of the tile whose cost is being determined
	 * @param tx The x coordinate of the target location
	 * @param ty The y coordinate of the target location
	 * @return The cost associated with the given tile
	 */
	public float getHeuristicCost(Mover mover, int x, int y, int tx, int ty) {
		return heuristic.getCost(map, mover, x, y, tx, ty);
	}
	
	/**
	 * Get the cost to move through a given location
	 * 
	 * @param mover The entity that is being moved
	 * @param sx The x coordinate of the tile whose cost is being determined
	 * @param sy The y coordiante of the tile whose cost is being determined
	 * @param tx The x coordinate of the target location
	 * @param ty The y coordinate of the target location
	 * @return The cost associated with the given tile
	 */
	public float getMovementCost(Mover mover, int sx, int sy, int tx, int ty) {
		return map.getCost(mover, sx, sy, tx, ty);
	}
	
	/**
	 * Check if a given location is valid for the supplied mover
	 * 
	 * @param mover The mover that would hold a given location
	 * @param sx The starting x coordinate
	 * @param sy The starting y coordinate
	 * @param x The x coordinate of the location to check
	 * @param y The y coordinate of the location to check
	 * @return True if the location is valid for the given mover
	 */
	protected boolean isValidLocation(Mover mover, int sx, int sy, int x, int y) {
		// Coordinates in the buffer ring count as in range.
		boolean invalid = (x < -TileBasedMap.BUFFER) || (y < -TileBasedMap.BUFFER) || (x >= mapWidth+TileBasedMap.BUFFER) || (y >= mapHeight+TileBasedMap.BUFFER);
		
		// The start tile is never reported blocked, so a search can begin on a blocked tile.
		if ((!invalid) && ((sx != x) || (sy != y))) {
			invalid = map.blocked(mover, x, y);
		}
		
		return !invalid;
		
	}

}
