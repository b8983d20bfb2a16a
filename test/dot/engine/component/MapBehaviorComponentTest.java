/*
 * Checks that a chased enemy id, set without an entity reference, survives a round trip through
 * Java serialization.
 */
package dot.engine.component;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class MapBehaviorComponentTest {

    @Test
    void savingALoadedComponentKeepsTheChasedEnemyId() throws Exception {
        // As after loading: the id is restored, the entity reference not yet looked up.
        MapBehaviorComponent loaded = new MapBehaviorComponent();
        loaded.mostRecentChasedEnemyId = 7;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the output stream flushes it, so all the bytes are written before they are read
        // back.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(loaded);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // The value is compared on the deserialized copy, not on the object that was written.
            assertEquals(7, ((MapBehaviorComponent) in.readObject()).mostRecentChasedEnemyId);
        }
    }
}
