/*
 * Serializable holder for the dream keys, as strings; changing serialVersionUID stops earlier
 * serialized instances from deserializing.
 */
package dot.data.dreams;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayerDreams implements Serializable {

    private static final long serialVersionUID = -4857100277505468881L;

    public ArrayList<String> previousDreams = new ArrayList<>();
}
