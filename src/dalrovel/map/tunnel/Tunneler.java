package dalrovel.map.tunnel;

import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapGrid;
import dalrovel.map.MapPosition;
import dalrovel.map.MapVector;

import java.util.ArrayList;

/**
 * Carves a hallway `width` cells across through a wall grid, advancing one cell per call to
 * step(). direction is not set by the constructor and must be assigned before the first step.
 */
public class Tunneler {

	
	//initial state
	private final MapArea bounds;
	public ArrayList<Tunneler> children;
	public ArrayList<Tunneler> friends;
	public ArrayList<MapPosition> path;
	public ArrayList<MapPosition> junctions;
	public MapPosition start;
	
	//parameters
	public MapPosition position;
	public Direction direction;
	public int width;
	public int stepsTaken = 0;
	/**
	 * A negative value disables the step cap (see the end of step()).
	 */
	public int maxSteps = 75;
	public double directionChange_chance = 0.0;
	public boolean avoidMerges = false;
	
	//counters
	int stepsSinceLastDirectionChange = 0;

	int children_padding = 8;
	int stepsSinceLastChild = 0;
	
	int children_junction_padding = 5;
	
	/**
	 * A turn is allowed only after more than this many steps since the last one.
	 */
	public int directionChange_padding = 35;
	
	public int forwardMergeDistance = 20;
	public int sideMergeDistance = 20;
	
	public double placeChildChance = 0.3;
	
	
	//safety/optimizations
	private int shift_side1 = 0;
	private int shift_side2 = 0;
	
	private boolean hasChildren = true;
	
	
	

	public Tunneler(MapPosition position, MapArea bounds){
		this.position = position;
		// start and position share one object. Stepping and turning replace position with new
		// objects rather than moving it, so start keeps the origin.
		this.start = position;
		
		this.width = 5;
		
		this.bounds = bounds;
		children = new ArrayList<Tunneler>();
		friends = new ArrayList<Tunneler>();
		
		path = new ArrayList<MapPosition>();
		junctions = new ArrayList<MapPosition>();
		path.add(this.start);
		
		recalculateSides();
	}
	/**
	 * A random turn needs both paddings to have elapsed and then a 5% roll. With defaults that
	 * means more than 35 steps since the last turn and more than 5 + width steps since the last
	 * child.
	 */
	public boolean shouldUpdateDirection()
	{
		//check padding
		if (stepsSinceLastDirectionChange <= directionChange_padding) {
			return false;
		}
		//don't make new child in another child junction
		if(stepsSinceLastChild <= children_junction_padding + width)
		{
			return false;
		}
		
		//roll
		boolean shouldChange = Utils.roll(0.05);
		
	    if(!shouldChange) {
	        return false;
	    
	    }
	    
	    //seems fine
		return true;
	}
	
	/**
	 * Steps back shift_side1 + 1 along the heading, then shift_side2 + 1 to the right. For width 5
	 * that is back 3 and right 3, facing right.
	 */
	private MapVector moveRightVector()
	{			
		MapPosition _position = position.copy();
		
		Direction _direction = direction.right();
		
		_position.move(direction, -shift_side1 -1); 
		_position.move(_direction, 1 + shift_side2);//needs to move to right
		
		MapVector vector = new MapVector();
		vector.direction = _direction;
		vector.position = _position;
		
		return vector;
	}
	/**
	 * Mirror of moveRightVector, using shift_side2 to step back and shift_side1 to go left.
	 */
	private MapVector moveLeftVector()
	{			
		MapPosition _position = position.copy();
		
		Direction _direction = direction.left();
		
		_position.move(direction, -shift_side2 -1); 
		_position.move(_direction, 1 + shift_side1);//needs to move to left
		
		MapVector vector = new MapVector();
		vector.direction = _direction;
		vector.position = _position;
		
		return vector;
	}
	
	
	/**
	 * Tries a random side first and then the other. Returns false, leaving position and direction
	 * untouched, only when both sides fail isDirectionClear.
	 */
	public boolean updateDirection(MapGrid map) {
		MapVector newVector = null;
		boolean moveLeft = Utils.randBoolean();
        if(moveLeft) {
        	newVector = moveLeftVector();
        }
        else {
        	newVector = moveRightVector();
        }
        
        if(!isDirectionClear(map, newVector)){
			
			//also check the other direction before failing
			moveLeft = !moveLeft;
			if(moveLeft){
				newVector = moveLeftVector();
			}
			else{
				newVector = moveRightVector();
			}

        	if(!isDirectionClear(map, newVector)){
        		return false;
        	}
		}
        
		
		//copy current position and direction to make a new tunneler pointing in the old direction
		MapPosition oldPosition = this.position.copy();
		Direction oldDirection = this.direction;
		
		
		MapPosition newPostion = oldPosition.copy();
		
		Tunneler tunneler = new Tunneler(new MapPosition(newPostion.x, newPostion.y), map.createBounds());
		tunneler.direction = oldDirection;
		
		//large
		tunneler.maxSteps = 800;
		tunneler.width 			    = 11; //walk wide from the origin
		tunneler.sideMergeDistance  = 8;
		tunneler.forwardMergeDistance = 8;
		// Must follow the width change, or the shifts stay those of width 5.
		tunneler.recalculateSides();
		children.add(tunneler);
		
		
		//init the new position to the new direction
		Direction newDirection = newVector.direction;
		// The tunneler jumps to the side vector's position and heading instead of turning in
		// place.
		this.position = newVector.position;
		this.direction = newVector.direction;
		
		//reset direction padding
		stepsSinceLastDirectionChange = 0;
		
		
		//change the path board
		//remove the last 3 nodes, becuase we're changing direction and don't want jitter
		for(int x = 0; x < 3; x++)
		{
			// The guard keeps a path shorter than three entries from throwing.
			if(path.size() > 0)
			path.remove(path.size()-1);
		}
		
		path.add(this.position.copy());

		MapPosition pos = this.position.copy();
		pos.move(direction, -shift_side2);

		this.junctions.add(pos);
		
		
		return true;
	}
	
	
	public void recalculateSides()
	{
		// Java rounds .5 up. Width 5 gives half 3 and shifts 2/2 (2+1+2 cells). Width 4 gives
		// shifts 1/2. Width 11 gives 5/5. Call again after any width change.
		int half = (int)Math.round(width/2.0); //rounded up
		
		//shift sides by -1 to account for the origin postion square
		shift_side1 = half -1;
		shift_side2 = width - half;
	}
	
	
	public MapArea getHallWaySlice()
	{
		return getHallWaySlice(this.position, this.direction);
	}
	public MapArea getHallWaySlice(MapPosition _position, Direction _direction)
	{//return a line across the hallway at the current position
		
		MapPosition side1 = leftSidePosition();
		MapPosition side2 = rightSidePosition();
		
		
		return new MapArea(side1, side2);
		
		
	}
	public MapPosition leftSidePosition()
	{
		//get the position a half width to the left
		MapPosition side1 = position.copy();
		side1.move(direction.left(), shift_side1);
		
		return side1;
		
	}
	public MapPosition rightSidePosition()
	{
		//get the position a half width to the right
		MapPosition side2 = position.copy();
		side2.move(direction.right(), shift_side2);
		
		return side2;
		
		
	}
	
	
	private void wipeMerged(MapArea mergeArea)
	{
		//kill the first friend inside the merge area
		for(Tunneler friend : this.friends)
		{
			if(friend == this) continue;
			
			if(mergeArea.contains(friend.position)){
				
				friend.kill();
				break;
			}

			
		}
	}
	
	private boolean killed = false;
	private void kill()
	{
		killed = true;
	}
	/**
	 * Anything other than wall in the band forwardMergeDistance ahead counts as a collision.
	 */
	private boolean forwardCollision(MapGrid map)
	{
		//an area ahead that is not all walls means a collision
		MapArea forwardCheck = getForwardTest(this.position, this.direction,  forwardMergeDistance);
		if(!map.areaIsWalls(forwardCheck))
		{
			return true;
		}
		return false;
	}
	public MapArea mergeTestArea = null;
	public MapArea mergeArea = null;
		
	/**
	 * Returns false when the band ahead is not all walls, or when a side probe finds a non-wall.
	 */
	private boolean mergeCheck(MapGrid map)
	{
		//get the forward test
		//then use the side tests to block from running along another tunnel
		
		MapArea forwardCheck = getForwardTest(this.position, this.direction, forwardMergeDistance);
		
		if(!map.areaIsWalls(forwardCheck))
		{
			return false;
		}
		
		// Side probes wait until more than width - 1 steps have passed since the last turn.
		if(this.stepsSinceLastDirectionChange > this.width-1)
		{
			// The probe distance grows by width each pass: width 5 with sideMergeDistance 20
			// probes at 5, 10, 15 and 20. The do-while always probes at least once.
			int check_distance = 0;
			//check if the sides are clear of other tunnels
			do{
				
				//check the mergeSideDistance using the direction left and right
				check_distance += width;
				
				MapVector leftVector = moveLeftVector();
				MapArea leftCheck = getForwardTest(leftVector.position, leftVector.direction, check_distance);
				if(!map.areaIsWalls(leftCheck))
				{
					MapPosition leftPosition = this.leftSidePosition();
					leftPosition.move(this.direction, -width);
					leftPosition.move(leftVector.direction, 1);
					return false;
				}
				
				MapVector rightVector = moveRightVector();
				MapArea rightCheck = getForwardTest(rightVector.position, rightVector.direction, check_distance);
				if(!map.areaIsWalls(rightCheck))
				{
					MapPosition rightPosition = this.rightSidePosition();
					rightPosition.move(this.direction, -1);
					rightPosition.move(rightVector.direction, 1);
					return false;
				}
				
			}while(check_distance < sideMergeDistance);
		}
		
		//it seems okay, no merges to get in the way
		return true;
	}

	
	
	
	/**
	 * The hallway slice widened by two extra cells on each side.
	 */
	public MapArea getPaddingTest(MapPosition _position, Direction _direction)
	{
		MapPosition side1 = _position.copy();
		side1.move(_direction.left(), shift_side1+2);
		
		MapPosition side2 = _position.copy();
		side2.move(_direction.right(), shift_side2+2);
		
		
		return new MapArea(side1, side2);
	}
	
	
	//returns an area that should be clear space
	public MapArea getForwardArea(MapPosition _position, Direction _direction, int size)
	{
		MapPosition side1 = _position.copy();
		side1.move(_direction.left(), shift_side1);
		side1.move(_direction, size);
		
		MapPosition side2 = _position.copy();
		side2.move(_direction.right(), shift_side2);
	
		return new MapArea(side1, side2);
	}
	//returns an area that should be clear space
	public MapArea getForwardTest(MapPosition _position, Direction _direction, int size)
	{
		MapPosition side1 = _position.copy();
		side1.move(_direction.left(), shift_side1);
		side1.move(_direction, size);
		
		MapPosition side2 = _position.copy();
		side2.move(_direction.right(), shift_side2);
		side2.move(_direction, size-1);
	
		return new MapArea(side1, side2);
	}
	
	
	/**
	 * Probes only one cell ahead, with no wall check.
	 */
	private boolean isDirectionOutOfBounds(MapGrid map, MapVector vector) {
		//move forward one and the full width
		
		
		MapArea forwardTest = getForwardTest(vector.position, vector.direction, 1);
		if(map.areaIsOutsideBounds(forwardTest))
		{
			//is out of area ob bounds
			return true;
		}
		
		
		return false;
	}
	
	
	/**
	 * Requires the band two cells ahead to be in bounds, and both side probes to be all walls.
	 */
	private boolean isDirectionClear(MapGrid map, MapVector vector) {
		//move forward two and the full width
		
		
		MapArea forwardTest = getForwardTest(vector.position, vector.direction, 2);
		if(map.areaIsOutsideBounds(forwardTest))
		{
			//is out of area ob bounds
			return false;
		}
		
		//check the mergeSideDistance using the direction left and right
		MapVector leftVector = moveLeftVector();
		// The probe length is shortened by the side's shift: 20 - 2 = 18 for width 5.
		MapArea leftCheck = getForwardTest(leftVector.position, leftVector.direction, sideMergeDistance - shift_side1);
		if(!map.areaIsWalls(leftCheck))
		{
			return false;
		}
		
		MapVector rightVector = moveRightVector();
		MapArea rightCheck = getForwardTest(rightVector.position, rightVector.direction, sideMergeDistance - shift_side2);
		if(!map.areaIsWalls(rightCheck))
		{
			return false;
		}
		
		return true;
	}
	

	/**
	 * Returns false when killed, out of bounds, blocked from turning, merging or at maxSteps. A
	 * forward collision returns the turn's result instead.
	 */
	public boolean step(MapGrid map) {
		
		if(killed){ return false; }
		
		
		// Counters advance before any check, so a refused step still counts toward the paddings
		// and maxSteps.
		stepsSinceLastDirectionChange++;
		stepsSinceLastChild++;
		stepsTaken ++;
		
		boolean triedDirectionChange = false;
		
		MapVector vector = new MapVector();
		vector.direction = direction;
		vector.position = position;
		
		// At an edge, turning is the only way on. If the paddings have not elapsed, the step is
		// refused.
		if(isDirectionOutOfBounds(map, vector)){
			
			//too soon after the last direction change
			if (stepsSinceLastDirectionChange <= directionChange_padding) {
				return false;
			}
			//don't make new child in another child junction
			if(stepsSinceLastChild <= children_junction_padding + width)
			{
				return false;
			}
			
			
			
			if(!updateDirection(map))
			{
				return false;
			}
		}
		else{

			// The result of the optional turn is ignored. On failure the tunneler carries on
			// straight.
			if(shouldUpdateDirection())
			{
				updateDirection(map);
			}
			
			
		}
		
		
		//step foward
		MapArea hallwaySlice = getHallWaySlice();
		
		//check if out of bounds
		if(!bounds.contains(hallwaySlice)){
			
			
			
			// Nothing is carved when the slice leaves bounds.
			return false;
		}
		
		
		
		//clear the hallway
		map.setClear(hallwaySlice);
		
		
		//move position
		MapPosition newPosition = this.position.copy();
		// The slice is carved at the old position before moving, so the new position's row is
		// cleared on the next step.
		newPosition.move(direction, 1); 
		this.position = newPosition;

		
		path.add(this.position.copy());
		
		
		//if something other than wall is ahead, try a direction change
		if(forwardCollision(map)){
			
			return updateDirection(map);
		}
		
		//stop when merging into another tunnel
		if(!mergeCheck(map)){
			
            return false;
        }
		
		// Any negative maxSteps skips this cap.
		if (maxSteps > -1 && stepsTaken >= maxSteps) {
		    return false;
		}
		
		return true;
		
	}
	
}
