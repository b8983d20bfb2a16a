/*
 * Serializable holder of an entity's blood level, which starts at 1.
 */
package dot.engine.component;

import java.io.Serializable;

public class BloodComponent implements Serializable {
    private static final long serialVersionUID = -7872763134711411578L;
    public int bloodLevel = 1;
}
