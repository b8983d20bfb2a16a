/*
 * Computes screen positions for tooltips next to a parent control and moves the tooltip there.
 * Above and below positions are centered horizontally and clamped to the screen width. Left and
 * right positions align with the parent's top and are shifted to fit the screen height. The placeX
 * methods try fixed sequences and take the first candidate that isValid finds fully on screen,
 * otherwise falling back to their first candidate. place takes any sequence of directions and
 * falls back to the largest visible area per goodness. Screen size is read from gameStateManager
 * on each call, so positions follow the current window size.
 */
package dot.gui;

import dot.GameContextService;
import dot.Main;

import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ToolTipPositionService {
    
    private final GameContextService service;
    
    public ToolTipPositionService(final GameContextService service) {
        this.service = service;
    }
    
    /**
     * Puts the tooltip 2 pixels left of the parent, centered vertically on it: parent y 100 and
     * height 20 with a tooltip height of 60 gives y = 100 - 20 = 80. Only the bottom edge is
     * pulled back onto the screen; x and the top are not clamped.
     */
    public void placeLeftMiddle(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        final Main screenInfo = this.service.gameStateManager;
        
        int tooltipX = parentControl.shape.x - toolTip.shape.width - 2;
        int tooltipY = parentControl.shape.y - (int)((toolTip.shape.height - parentControl.shape.height) / 2.0);
        
        int yOutsideOfBoundsAmount = (tooltipY + toolTip.shape.height) - screenInfo.getScreenHeight();
        
        if (yOutsideOfBoundsAmount > 0) {
            tooltipY -= yOutsideOfBoundsAmount;
        }
        
        toolTip.move(tooltipX, tooltipY);
    }

    /**
     * Tries left, then right, then top; if none lies fully on screen it uses left anyway, even
     * partly off screen.
     */
    public void placeLeftRightTop(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        var newPosition = this.getLeftPosition(toolTip, parentControl);
        if (this.isValid(toolTip, newPosition)) {
            toolTip.move(newPosition.x, newPosition.y);
            return;
        }
        newPosition = this.getRightPosition(toolTip, parentControl);
        if (this.isValid(toolTip, newPosition)) {
            toolTip.move(newPosition.x, newPosition.y);
            return;
        }
        newPosition = this.getTopPosition(toolTip, parentControl);
        if (this.isValid(toolTip, newPosition)) {
            toolTip.move(newPosition.x, newPosition.y);
            return;
        }
        newPosition = this.getLeftPosition(toolTip, parentControl);
        toolTip.move(newPosition.x, newPosition.y);
    }
    /**
     * Same as placeLeftRightTop with right and left swapped, falling back to the right position.
     */
    public void placeRightLeftTop(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        var newPosition = this.getRightPosition(toolTip, parentControl);
        if (this.isValid(toolTip, newPosition)) {
            toolTip.move(newPosition.x, newPosition.y);
            return;
        }
        newPosition = this.getLeftPosition(toolTip, parentControl);
        if (this.isValid(toolTip, newPosition)) {
            toolTip.move(newPosition.x, newPosition.y);
            return;
        }
        newPosition = this.getTopPosition(toolTip, parentControl);
        if (this.isValid(toolTip, newPosition)) {
            toolTip.move(newPosition.x, newPosition.y);
            return;
        }
        newPosition = this.getRightPosition(toolTip, parentControl);
        toolTip.move(newPosition.x, newPosition.y);
    }
    /**
     * Right, then left, falling back to right; top is never tried.
     */
    public void placeRightLeft(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        var newPosition = this.getRightPosition(toolTip, parentControl);
        if (this.isValid(toolTip, newPosition)) {
            toolTip.move(newPosition.x, newPosition.y);
            return;
        }
        newPosition = this.getLeftPosition(toolTip, parentControl);
        if (this.isValid(toolTip, newPosition)) {
            toolTip.move(newPosition.x, newPosition.y);
            return;
        }
        newPosition = this.getRightPosition(toolTip, parentControl);
        toolTip.move(newPosition.x, newPosition.y);
        
    }
    /**
     * Uses the right position without a validity check; only the vertical shift inside
     * getRightPosition keeps it on screen.
     */
    public void placeRight(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        final var newPosition = this.getRightPosition(toolTip, parentControl);
        toolTip.move(newPosition.x, newPosition.y);
        
    }

    /**
     * No validity check: the horizontal clamp in getBottomPosition applies, but the tooltip may
     * extend below the screen.
     */
    public void placeBottom(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        final var newPosition = this.getBottomPosition(toolTip, parentControl);
        toolTip.move(newPosition.x, newPosition.y);
    }
    /**
     * Order is bottom, top, right, left, with bottom as the fallback.
     */
    public void placeBottomTopRightLeft(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        var newPosition = this.getBottomPosition(toolTip, parentControl);
        if (this.isValid(toolTip, newPosition)) {
            toolTip.move(newPosition.x, newPosition.y);
            return;
        }
        newPosition = this.getTopPosition(toolTip, parentControl);
        if (this.isValid(toolTip, newPosition)) {
            toolTip.move(newPosition.x, newPosition.y);
            return;
        }
        newPosition = this.getRightPosition(toolTip, parentControl);
        if (this.isValid(toolTip, newPosition)) {
            toolTip.move(newPosition.x, newPosition.y);
            return;
        }
        newPosition = this.getLeftPosition(toolTip, parentControl);
        if (this.isValid(toolTip, newPosition)) {
            toolTip.move(newPosition.x, newPosition.y);
            return;
        }
        newPosition = this.getBottomPosition(toolTip, parentControl);
        toolTip.move(newPosition.x, newPosition.y);
    }

    /**
     * Above the parent with its x clamped, and no check that the top stays on screen.
     */
    public void placeTop(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        final var topPosition = this.getTopPosition(toolTip, parentControl);
        toolTip.move(topPosition.x, topPosition.y);
        return;
    }

    private TooltipPosition getTopPosition(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        int tooltipX = this.getCenterX(toolTip, parentControl);
        // Leaves a 2-pixel gap between the tooltip's bottom and the parent's top.
        int tooltipY = parentControl.shape.y - toolTip.shape.height - 2;
        tooltipX = adjustLeftRight(toolTip, tooltipX);

        return new TooltipPosition(tooltipX, tooltipY);
    }

    private TooltipPosition getBottomPosition(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        int tooltipX = this.getCenterX(toolTip, parentControl);
        int tooltipY = parentControl.shape.y + parentControl.shape.height + 2;

        tooltipX = adjustLeftRight(toolTip, tooltipX);

        return new TooltipPosition(tooltipX, tooltipY);
    }

    private TooltipPosition getLeftPosition(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        int tooltipX = parentControl.shape.x - 2 - toolTip.shape.width;
        // One pixel below the parent's top edge.
        int tooltipY = parentControl.shape.y + 1;

        tooltipY = this.adjustTopOrBottom(toolTip, tooltipY);

        return new TooltipPosition(tooltipX, tooltipY);
    }

    private TooltipPosition getRightPosition(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        int tooltipX = (parentControl.shape.x + parentControl.shape.width + 2);
        int tooltipY = (parentControl.shape.y + 1);

        tooltipY = this.adjustTopOrBottom(toolTip, tooltipY);

        return new TooltipPosition(tooltipX, tooltipY);
    }
    
    /**
     * Shifts the tooltip left so its right edge ends 2 pixels inside the screen, then clamps x at
     * 0. With screen width 800, x 700 and width 150, the right edge is 850, so x moves left by 52
     * to 648 and the right edge ends at 798. A tooltip wider than the screen ends at x 0 and still
     * overflows to the right.
     */
    private int adjustLeftRight(final UxConcreteElement toolTip, int tooltipX) {
        final Main screenInfo = this.service.gameStateManager;
        final int tooltipRight = tooltipX + toolTip.shape.width;

        int overEdgeAmount = (tooltipRight - screenInfo.getScreenWidth()) + 2;
        if (overEdgeAmount > 0) {
            tooltipX -= overEdgeAmount;
        }
        
        if (tooltipX < 0) {
            tooltipX = 0;
        }
        
        return tooltipX;
    }
    
    /**
     * Pulls the tooltip up by the amount its bottom passes the screen height, then clamps at 0, so
     * a tooltip taller than the screen keeps its top visible and overflows below.
     */
    private int adjustTopOrBottom(final UxConcreteElement toolTip, int tooltipY) {
        final int yOutsideOfBoundsAmount = (tooltipY + toolTip.shape.height) - this.service.gameStateManager.getScreenHeight();

        if (yOutsideOfBoundsAmount > 0) {
            tooltipY -= yOutsideOfBoundsAmount;
        }
        if (tooltipY < 0) {
            tooltipY = 0;
        }
        
        return tooltipY;
    }
    
    /**
     * Subtracts half the width difference from the parent's x so both share a center; a tooltip
     * narrower than the parent gets a negative difference and moves right of the parent's x.
     */
    private int getCenterX(final UxConcreteElement toolTip, final UxConcreteElement parentControl) {
        return parentControl.shape.x - Utils.half(toolTip.shape.width - parentControl.shape.width);
    }
    
    /**
     * True only when all four edges lie inside the screen. Edges touching the screen border count
     * as inside, so a right edge equal to the screen width passes.
     */
    public boolean isValid(final UxConcreteElement toolTip, final TooltipPosition newPosition) {
        final Main screenInfo = this.service.gameStateManager;
        final var screenWidth = screenInfo.getScreenWidth();
        final var screenHeight = screenInfo.getScreenHeight();
        
        final var tooltipRight = newPosition.x + toolTip.shape.width;
        final var tooltipBottom = newPosition.y + toolTip.shape.height;
        
        if (newPosition.x < 0) {
            return false;
        }
        if (newPosition.y < 0) {
            return false;
        }
        if (tooltipRight > screenWidth) {
            return false;
        }
        if (tooltipBottom > screenHeight) {
            return false;
        }
        
        return true;
    }
    /**
     * Checks the tooltip at its current position.
     */
    public boolean isValid(final UxConcreteElement toolTip) {
        return this.isValid(toolTip, new TooltipPosition(toolTip.shape.x, toolTip.shape.y));
    }
    
    public enum Direction {
        Top, 
        Bottom, 
        Left, 
        Right, 
    }
    
    /**
     * Tries each direction in the given order, and the first fully visible candidate wins at once.
     * Otherwise it uses the candidate with the largest visible area; for equal areas the earliest
     * direction is kept, because Collections.max only replaces its candidate on a strictly greater
     * value. An empty directions array leaves the list empty, and Collections.max then throws
     * NoSuchElementException.
     */
    public void place(final UxConcreteElement toolTip, final UxConcreteElement parentControl, final Direction... directions) {
        var positions = new ArrayList<Tuple<TooltipPosition, Integer>>();
        for (final var d : directions) {
            final var position = switch (d) {
                case Top -> this.getTopPosition     (toolTip, parentControl);
                case Bottom -> this.getBottomPosition  (toolTip, parentControl);
                case Left -> this.getLeftPosition    (toolTip, parentControl);
                case Right -> this.getRightPosition   (toolTip, parentControl);
            };
            
            if (this.isValid(toolTip, position)) {
                toolTip.move(position.x, position.y);
                return;
            }
            
            // Only candidates that failed the validity check are scored.
            positions.add(Tuple.of(position, this.goodness(toolTip, position)));
        }
        
        // Fall back to the position that shows the largest visible area
        var leastBadPosition = Collections.max(positions, Comparator.comparingInt(Tuple::Y));
        final var position = leastBadPosition.x;
        toolTip.move(position.x, position.y);
    }
    
    /**
     * Returns the visible area in square pixels, which is the overlap of tooltip and screen. With
     * an 800x600 screen and a 200x100 tooltip at (700, 550), the overlap runs over x 700..800 and
     * y 550..600, giving 100 * 50 = 5000. A tooltip wholly off screen on either axis scores 0.
     */
    public int goodness(final UxConcreteElement toolTip, final TooltipPosition position) {
        final Main screenInfo = this.service.gameStateManager;
        final var screenWidth = screenInfo.getScreenWidth();
        final var screenHeight = screenInfo.getScreenHeight();
        
        final var tooltipRight = position.x + toolTip.shape.width;
        final var tooltipBottom = position.y + toolTip.shape.height;
        
        final int left = Math.max(0, position.x);
        final int right = Math.min(screenWidth, tooltipRight);
        if (right <= left) {
            return 0;
        }
        
        final int top = Math.max(0, position.y);
        final int bottom = Math.min(screenHeight, tooltipBottom);
        if (bottom <= top) {
            return 0;
        }
        
        return (right - left) * (bottom - top);
    }
}
