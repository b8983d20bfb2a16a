/*
 * Serializable door state. A new door starts closed, horizontal, locked and of the Normal type,
 * with no key or unlock direction set.
 */
package dot.engine.component;

import java.io.Serializable;

public class DoorComponent implements Serializable {
    private static final long serialVersionUID = -4138593482862532889L;

    public boolean isOpen = false;
    public boolean isHorizontal = true;
    public boolean isLocked = true;
    public String unlockDirection;
    public String doorKey;
    public DoorType doorType = DoorType.Normal;
}
