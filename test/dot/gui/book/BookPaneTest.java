/*
 * Opens a BookPane whose text is the "{{journal}}" placeholder filled from global data, pages
 * forward five times through a long journal, and then swaps in a one-sentence journal and resizes
 * the pane. The pane is then drawn into an image the size of its shape, and the test passes if any
 * pixel was painted.
 */
package dot.gui.book;

import dalrovel.localization.LocalizableText;
import dot.GameContextService;
import dot.data.BookText;
import dot.gamestate.NewGame;
import org.junit.jupiter.api.Test;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A book whose text comes from the global data, read on a late page and rebuilt with a shorter text.
 */
class BookPaneTest {

    @Test
    void rebuildWithFewerPagesStillShowsAPage() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        BookText book = new BookText();
        book.textText = LocalizableText.T("{{journal}}");
        BufferedImage screen = NewGame.onGameThread(() -> {
            // The sentence is 45 characters, so repeating it 80 times gives 3,600 characters,
            // enough for several pages.
            service.globalDataService.setData("journal", "Rain again today, and the road north is mud. ".repeat(80));
            BookPane pane = new BookPane(service, book);
            // The cast relies on the "Next >" button being the pane's first child.
            ChangePageButton next = (ChangePageButton) pane.childItems.get(0); // "Next >", added first
            for (int i = 0; i < 5; i++) {
                next.execute();
            }
            // Replacing the text leaves the pane on a page index beyond the few pages the short
            // text needs.
            service.globalDataService.setData("journal", "Rain again today.");
            pane.resize();

            // The image reaches the pane's right and bottom edges, so drawing at the shape's own
            // coordinates lands inside it.
            BufferedImage image = new BufferedImage(pane.shape.x + pane.shape.width, pane.shape.y + pane.shape.height,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            pane._draw(g);
            g.dispose();
            return image;
        });

        int[] pixels = screen.getRGB(0, 0, screen.getWidth(), screen.getHeight(), null, 0, screen.getWidth());
        // Pixels start fully transparent (0 in ARGB), so any non-zero pixel means something was
        // drawn.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p != 0), "the remaining page with its text is drawn");
    }
}
