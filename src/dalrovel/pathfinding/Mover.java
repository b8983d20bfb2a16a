package dalrovel.pathfinding;

/**
 * The description of something that can be moved about the 
 * map based on search results from a PathFinder implementation.
 * 
 */
public interface Mover {	
	/* marker interface */
}
