package dot.gui.tileselection;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * validSelection starts false, so a default instance reads as cancelled.
 */
public class TargetSelectionResult {

    public MapPosition jumpTile;
    public boolean validSelection;
    public SelectionTargets targets = null;

    public TargetSelectionResult() {
        this.validSelection = false;
    }

    /**
     * @return First targeted position or null
     */
    public MapPosition getFirstPosition() {
        // A null, missing or empty target list gives null.
        if (targets == null) {
            return null;
        }

        ArrayList<SelectionTarget> targetList = targets.targets;
        if (targetList == null) {
            return null;
        }

        if (targetList.isEmpty()) {
            return null;
        }

        return targetList.get(0).position;
    }


    /**
     * @return Origin position, including if explicitly defined or derived from first targeted position or null (no
     * targeted positions).
     */
    public MapPosition getOriginPosition() {
        if (targets == null) {
            return null;
        }

        // An explicit origin takes precedence over the first target's position.
        if (targets.originPosition != null) {
            return targets.originPosition;
        }

        return getFirstPosition();
    }


    /**
     * @return Any additional data attached to targeting or null.
     */
    public Object getAdditionalData() {
        if (targets == null) {
            return null;
        }
        return targets.additionalData;
    }
}
