/*
 * Carves a maze into a grid of blocked flags with an iterative depth-first backtracker, then opens
 * a few extra cells to create loops. generate marks every cell blocked, carves from (1,1) in
 * two-cell steps, and asks getValidNeighbors for still-blocked targets; both read the isBlocked
 * field, so generate must fill it before any neighbor query. The public quit and goSlow flags are
 * checked inside the loops, so another thread can abort the run or slow it down to watch it.
 */
package dot.mapgen3.tools.layouts;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

public class MazeGenerator {
	
	public static class MazeResult {
		public final int width, height;
		public boolean[][] isBlocked;
		public MapPosition start, end;
		public MazeResult(boolean[][] blocked, MapPosition start, MapPosition end) { 
			isBlocked = blocked; this.start = start; this.end = end; 
			// Width and height come from the array's dimensions, so the array needs at least one
			// column for blocked[0].
			width = blocked.length;
			height = blocked[0].length;
		}
	}
	
	public boolean[][] isBlocked;
	public boolean quit, goSlow;
	
	private Random rand = Utils.rand;
	
	public double extraConnectionsPercentage = 0.05;
	public ArrayList<MapPosition> extraConnections = new ArrayList<>();
	
	private static final int[][] DIRECTIONS = {
		{0, -2}, // Up
		{0, 2},  // Down
		{-2, 0}, // Left
		{2, 0}   // Right
	};
	
	public MazeResult generate(int width, int height) {
		extraConnections.clear();
		
		isBlocked = new boolean[width][height];
		
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				isBlocked[x][y] = true;
			}
		}

		// Carving starts at odd coordinates and moves two cells at a time, so carved cells stay on
		// odd coordinates. The end is such a cell only when width and height are odd: for width
		// 21, end x is 19.
		MapPosition start = new MapPosition(1, 1);
		MapPosition end = new MapPosition(width - 2, height - 2);
		Stack<MapPosition> stack = new Stack<>();
		stack.push(start);
		isBlocked[start.x][start.y] = false;

		while (!stack.isEmpty()) {
			MapPosition current = stack.peek();
			List<MapPosition> validNeighbors = getValidNeighbors(current, width, height);
			if (validNeighbors.isEmpty()) {
				stack.pop();
			} else {
				int selectedIndex = rand.nextInt(validNeighbors.size());
				MapPosition next = validNeighbors.get(selectedIndex);
				stack.push(next);
				// Opens the wall cell midway between the two cells. For example, moving from (1,1)
				// to (3,1) clears (2,1).
				isBlocked[(current.x + next.x) / 2][(current.y + next.y) / 2] = false;
				isBlocked[next.x][next.y] = false;
			}
			if (quit) {
				// The caller must handle a null result when the run was aborted.
				return null;
			}
			if (goSlow) {
				Utils.sleep(10);
			}
		}
		addExtraConnections(isBlocked, width, height);
		return new MazeResult(isBlocked, start, end);
	}
	
	private void addExtraConnections(boolean[][] layer, int width, int height) {
		int totalCells = width * height;
		// For example, a 21 by 21 grid gives 441 cells times 0.05, which truncates to 22 attempts.
		int extraConnections = (int) (totalCells * extraConnectionsPercentage);
		for (int i = 0; i < extraConnections; i++) {
			int x = rand.nextInt(width);
			int y = rand.nextInt(height);
			int[][] directions = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
			int[] direction = directions[rand.nextInt(directions.length)];
			int newX = x + direction[0];
			int newY = y + direction[1];
			// Only interior cells are opened, so the outer border stays blocked.
			if (newX > 0 && newX < width - 1 && newY > 0 && newY < height - 1) {
				layer[newX][newY] = false;
			}
			// The recorded position is the randomly picked cell, whether or not its neighbor
			// passed the bounds check.
			this.extraConnections.add(new MapPosition(x, y));
			if (goSlow) {
				Utils.sleep(40);
			}
		}
	}	
	
	private List<MapPosition> getValidNeighbors(MapPosition pos, int width, int height) {
		List<MapPosition> neighbors = new ArrayList<>();
		for (int[] direction : DIRECTIONS) {
			int newX = pos.x + direction[0];
			int newY = pos.y + direction[1];
			// The upper bound of width - 1 keeps targets off the last column and row. Requiring
			// isBlocked means cells that are already carved are never revisited.
			if (newX >= 0 && newX < width - 1 && newY >= 0 && newY < height - 1 && isBlocked[newX][newY]) {
				neighbors.add(new MapPosition(newX, newY));
			}
		}
		return neighbors;
	}

}
