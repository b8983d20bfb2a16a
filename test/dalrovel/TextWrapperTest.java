package dalrovel;

import org.junit.jupiter.api.Test;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TextWrapperTest {

    @Test
    void aWrappedLineIsFilledToTheFullWidth() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        int width = g.getFontMetrics().stringWidth("bb cc");

        assertEquals(List.of("aaaaa", "bb cc"), TextWrapper.wrapText(g, width, 0, "aaaaa bb cc"));
    }
}
