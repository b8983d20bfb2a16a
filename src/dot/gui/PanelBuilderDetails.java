/*
 * Holds a built panel image together with its title-inset rectangle, in image pixels.
 */
package dot.gui;

import java.awt.image.BufferedImage;

public class PanelBuilderDetails
    {
    public BufferedImage backgroundImage;
    public int titleAreaX;
    public int titleAreaY;
    public int titleAreaWidth;
    public int titleAreaHeight;
    }
