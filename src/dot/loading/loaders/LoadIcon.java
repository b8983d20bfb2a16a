/*
 * Reads three window icons at 16, 32 and 64 pixels from /icons/ on the classpath and passes them,
 * smallest first, to the GameManager given at construction.
 */
package dot.loading.loaders;

import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;

import dalrovel.GameManager;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class LoadIcon implements Loadable {

    private final GameManager gameWindow;

    public LoadIcon(GameManager gameWindow) {
        super();
        this.gameWindow = gameWindow;
    }

    @Override
    public String getDescription() {
        return JavaScanner.M("Loading icons");
    }

    @Override
    public void start(LoadingContext context) {
        String iconSource64 = "/icons/icon_64.png";
        String iconSource32 = "/icons/icon_32.png";
        String iconSource16 = "/icons/icon_16.png";
        // All three streams are closed on exit. A missing resource makes ImageIO.read fail, and
        // any failure becomes a RuntimeException with a fixed message that does not name the file.
        try (InputStream in64 = getClass().getResourceAsStream(iconSource64);
             InputStream in32 = getClass().getResourceAsStream(iconSource32);
             InputStream in16 = getClass().getResourceAsStream(iconSource16)) {
            BufferedImage image64 = ImageIO.read(in64);
            BufferedImage image32 = ImageIO.read(in32);
            BufferedImage image16 = ImageIO.read(in16);
            // The list is filled in size order 16, 32, 64 before it is handed to setIcon.
            ArrayList<Image> list = new ArrayList<>();
            list.add(image16);
            list.add(image32);
            list.add(image64);
            gameWindow.setIcon(list);
        } catch (Exception ex) {
            throw new RuntimeException("Failed to load client icons");
        }
    }
}
