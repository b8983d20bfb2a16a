/*
 * Collects targets along a straight line from the caster toward a chosen tile, up to lineLength
 * tiles long and optionally several tiles wide, marking visited tiles in the map's selection
 * layer. getTargetTiles traces the line with calculateLine, widens each step sideways and filters
 * tiles through TargetModeUtil. The width is recomputed from a calculator key in both
 * getTargetTiles and isMultiTarget and stored in lineWidth, which stays 1 when no key is given.
 * Highlighting from a position alone always throws.
 */
package dot.data.abilities.targetting.shapes;

import dot.GameContextService;
import dot.data.abilities.targetting.AllowedTargets;
import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.SelectionTargets;
import dot.gui.tileselection.TargetModeUtil;
import dot.interaction.CalculatorService;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.HashSet;

public class FreeForm1LineTargetShape extends TargetShape
{
    private final int lineLength;
    private final String widthCalculatorKey;
    private int lineWidth;
    private final boolean shouldStopAtFirstTarget;
    /**
     * When set, getTargetTiles leaves the selection layer untouched.
     */
    public boolean disableSelectionHighlight;

    public FreeForm1LineTargetShape(int lineLength, boolean shouldStopAtFirstTarget, String calculatedWidthKey)
    {
        this.lineLength = lineLength;
        this.lineWidth = 1;
        this.widthCalculatorKey = calculatedWidthKey;
        this.shouldStopAtFirstTarget = shouldStopAtFirstTarget;
    }

    @Override
    public void clearSelectionArea(TileMap map, FieldOfView fov, MapPosition startPosition, int padding)
    {
        int padded = lineLength + padding;
        for (int dx = -padded; dx <= padded; dx++)
        {
            for (int dy = -padded; dy <= padded; dy++)
            {
                int x = startPosition.x + dx;
                int y = startPosition.y + dy;
                if (map.isInBounds(x, y))
                {
                    map.selectionMode[x][y] = 0;
                }
            }
        }
    }

    @Override
    public MapSize getContainingRect()
    {
        return new MapSize(lineLength, lineLength);
    }

    @Override
    public SelectionTargets highlightSelectionArea(TileMap map, FieldOfView fov, MapPosition startPosition, AllowedTargets allowedTargets)
    {
        throw new UnsupportedOperationException("Use UI for tile selection");
    }

    @Override
    public SelectionTargets getTargetTiles(TileMap map, FieldOfView fov, MapPosition startPosition, MapPosition selectedTile, AllowedTargets allowedTargets)
    {
        final SelectionTargets targets = new SelectionTargets();

        if (selectedTile == null) {
            return targets;
        }

        if (widthCalculatorKey != null)
        {
            final CalculatorService calculatorService = GameContextService.serviceLocator.calculatorService;
            // The result is truncated to int and overwrites the width stored by earlier calls.
            lineWidth = (int)calculatorService.calculate(widthCalculatorKey, 1.0, null);
        }

        ArrayList<MapPosition> path = this.calculateLine(startPosition.x, startPosition.y, selectedTile.x, selectedTile.y);
        // The traced line includes the start tile, so keeping lineLength + 1 points and then
        // dropping the start leaves at most lineLength tiles.
        if (path.size() > lineLength + 1) path = new ArrayList<>(path.subList(0, lineLength + 1));
        if (!path.isEmpty()) {
            path.remove(0); // Remove the starting tile
        }

        // Perpendicular of the dominant direction, used to widen the line
        int dx = selectedTile.x - startPosition.x;
        int dy = selectedTile.y - startPosition.y;
        // For a mostly horizontal aim such as dx 5, dy 2, widening runs along y (nx 0, ny 1); for
        // a mostly vertical aim it runs along x. The sign flips with the aim direction.
        int nx, ny;
        // Pick the dominant axis of the direction
        if (Math.abs(dx) >= Math.abs(dy)) {
            // Horizontal or diagonal, but closer to horizontal
            nx = 0;
            ny = dx >= 0 ? 1 : -1;
        } else {
            // Vertical or diagonal, but closer to vertical
            nx = dy >= 0 ? -1 : 1;
            ny = 0;
        }

        int count = 0;
        // Diagonal steps and widening can reach the same tile twice; seen makes each tile marked
        // and collected once.
        final HashSet<MapPosition> seen = new HashSet<>();

        for (MapPosition point : path)
        {
            if (count >= lineLength) break;

            for (int i = 0; i < lineWidth; i++)
            {
                int offset;
                if (i == 0)
                {
                    offset = 0;
                }
                else
                {
                    // Offsets alternate around the centre line: i = 0, 1, 2, 3, 4 give 0, -1, 1,
                    // -2, 2, so an even width puts the extra tile on the negative-offset side.
                    int k = (i + 1) / 2;
                    offset = (i % 2 == 1) ? -k : k;
                }

                int wx = point.x + nx * offset;
                int wy = point.y + ny * offset;

                if (!map.isInBounds(wx, wy)) continue;
                // A skipped tile does not end the line; later steps are still checked.
                if (map.isBlockedOrNotExplored(wx, wy)) continue;

                MapPosition pos = new MapPosition(wx, wy);
                if (seen.add(pos))
                {
                    if (!disableSelectionHighlight) map.selectionMode[wx][wy] = 1;

                    if (TargetModeUtil.isValidTile(map, fov, wx, wy, allowedTargets))
                    {
                        Entity entity = map.occupied[wx][wy];
                        if (entity != null)
                        {
                            targets.add(entity, pos);
                            // Returning here ends the trace, so tiles past the first occupied
                            // valid tile are neither marked nor collected.
                            if (shouldStopAtFirstTarget)
                            {
                                return targets;
                            }
                        }
                        else
                        {
                            targets.add(pos);
                        }
                    }
                }
            }

            count++;
        }

        return targets;
    }

    private ArrayList<MapPosition> calculateLine(int x0, int y0, int x1, int y1)
    {
        ArrayList<MapPosition> line = new ArrayList<>();
        // Integer line tracing that steps x, y or both on each pass using the error term, with
        // both endpoints included. For example, (0,0) to (3,1) yields (0,0), (1,0), (2,1), (3,1).
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        while (true) {
            line.add(new MapPosition(x0, y0));
            if (x0 == x1 && y0 == y1) break;
            int e2 = 2 * err;
            if (e2 > -dy) { err -= dy; x0 += sx; }
            if (e2 < dx) { err += dx; y0 += sy; }
        }
        return line;
    }

    @Override
    public boolean isMultiTarget()
    {
        if (this.widthCalculatorKey != null)
        {
            final CalculatorService calculatorService = GameContextService.serviceLocator.calculatorService;
            this.lineWidth = (int)calculatorService.calculate(widthCalculatorKey, 1.0, null);
        }

        // With stopping enabled, only a width above 1 counts as multi-target. Otherwise the line
        // must cover more than one tile, so length 1 with width 1 is single-target.
        if (this.shouldStopAtFirstTarget)
        {
            final boolean isMultiTarget = this.lineWidth > 1;
            return isMultiTarget;
        }

        final boolean isMultiTarget = this.lineLength * this.lineWidth > 1;
        return isMultiTarget;
    }
}
