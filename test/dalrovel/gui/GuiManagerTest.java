package dalrovel.gui;

import org.junit.jupiter.api.Test;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.*;

class GuiManagerTest {

    @Test
    void aCommandQueuedByADeferredCommandRunsOnTheNextDraw() {
        GuiManager gui = new GuiManager();
        boolean[] ran = {false};
        gui.onNext(() -> gui.onNext(() -> ran[0] = true));
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

        gui.draw(g);
        assertFalse(ran[0]);
        gui.draw(g);

        assertTrue(ran[0]);
    }
}
