/*
 * Draws an image at a world position by converting tile coordinates to screen pixels through the
 * camera and picking the pre-scaled copy for the current zoom level. The shorter overloads pass a
 * null mask and a non-emissive flag down to the full component version. The sprite versions skip
 * transparency and lightening. After drawing, an optional surface mask gets the same image and
 * pixel position, and a debug setting outlines the image bounds in green.
 */
package dot.render.systems;

import dot.data.debug.GameSettings;
import dot.engine.component.ImageRenderComponent;
import dot.render.lighting.SurfaceMask;

import dalrovel.camera.CameraManager;
import dalrovel.graphics.SpriteImage;
import dalrovel.physics.Vector2D;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

public class ImageRender
{
    /**
     * Shared half-opacity composite used whenever a component asks to be drawn transparent. It is
     * static and public, so every call reuses the same instance.
     */
    public static AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                                                             0.5f);

    public static void Render(Graphics2D g,
                              CameraManager cameraManager,
                              Vector2D position,
                              ImageRenderComponent imageRenderComponent)
    {
        Render(g, cameraManager, position, imageRenderComponent, null);
    }

    public static void Render(Graphics2D g,
                              CameraManager cameraManager,
                              Vector2D position,
                              ImageRenderComponent imageRenderComponent,
                              SurfaceMask surfaceMask)
    {
        Render(g, cameraManager, position, imageRenderComponent, surfaceMask, false);
    }

    public static void Render(Graphics2D g,
                              CameraManager cameraManager,
                              Vector2D position,
                              ImageRenderComponent imageRenderComponent,
                              SurfaceMask surfaceMask,
                              boolean emissive)
    {
        // Components with no image are skipped entirely, so nothing reaches the mask or the bounds
        // outline.
        if (imageRenderComponent.drawImage == null)
            return;

        // Screen x is the tile position converted to pixels plus the combined image and animation
        // offsets, scaled to the zoom before adding. For example, offsets of 3 and -1 give 2
        // unscaled pixels.
        int x_pixel = cameraManager.convertTileToPixelX(position.x)
                + cameraManager.convertPixelToScale(imageRenderComponent.imageOffset.x +
                                                            imageRenderComponent.animationOffset.x);
        int y_pixel = cameraManager.convertTileToPixelY(position.y)
                + cameraManager.convertPixelToScale(imageRenderComponent.imageOffset.y +
                                                            imageRenderComponent.animationOffset.y);

        // Stays null unless a composite is swapped, so the restore below only runs when one was
        // changed. drawTransparent takes priority over a partial alpha.
        Composite oldComposite = null;
        if (imageRenderComponent.drawTransparent)
        {
            oldComposite = g.getComposite();
            g.setComposite(alphaComposite);
        }
        else if (imageRenderComponent.alpha < 1)
        {
            oldComposite = g.getComposite();
            g.setComposite(
                    AlphaComposite.getInstance(AlphaComposite.SRC_OVER, imageRenderComponent.alpha));
        }
        // images is indexed by zoom level, one pre-scaled copy per level, so zoomLevel must be
        // within its bounds.
        BufferedImage image = imageRenderComponent.drawImage.images[cameraManager.zoomLevel];

        if (imageRenderComponent.lightenAmount > 0)
        {
            // A lightenAmount of 0.25 gives a factor of 1.25 for red, green and blue while alpha
            // stays at 1, brightening the image as it is drawn.
            float amount = 1 + imageRenderComponent.lightenAmount;

            RescaleOp rescale = new RescaleOp(new float[]{amount, amount, amount, 1f}, // Rescale
                                                                                       // factor
                                                                                       // for
                                                                                       // each
                                                                                       // color
                                                                                       // component
                                              new float[]{0, 0, 0, 0}, // Offset for each color
                                                                       // component
                                              null);

            g.drawImage(image, rescale, x_pixel, y_pixel);
        }
        else
        {
            g.drawImage(image, x_pixel, y_pixel, null);
        }
        
        // The mask receives the unlightened image at the same pixel position, and this runs before
        // the old composite is restored.
        if (surfaceMask != null)
        {
            if (emissive)
                surfaceMask.emissive(image, x_pixel, y_pixel);
            else
                surfaceMask.sprite(image, x_pixel, y_pixel);
        }

        // Restoring here keeps the temporary alpha from leaking into later draws on the same
        // Graphics2D.
        if (oldComposite != null)
            g.setComposite(oldComposite);

        // The outline uses the scaled image size and leaves green set as the current color on g.
        if (GameSettings.showImageBounds)
        {
            int width = image.getWidth();
            int height = image.getHeight();
            g.setColor(Color.green);

            g.drawRect(x_pixel, y_pixel, width, height);
        }
    }

    public static void Render(Graphics2D g,
                              CameraManager cameraManager,
                              Vector2D position,
                              SpriteImage sprite)
    {
        Render(g, cameraManager, position, sprite, null);
    }

    public static void Render(Graphics2D g,
                              CameraManager cameraManager,
                              Vector2D position,
                              SpriteImage sprite,
                              SurfaceMask surfaceMask)
    {
        // Sprites carry their own pixel offsets and have no animation offset, transparency or
        // lightening.
        int x_pixel = cameraManager.convertTileToPixelX(position.x)
                + cameraManager.convertPixelToScale(sprite.offsetPixelsX);
        int y_pixel = cameraManager.convertTileToPixelY(position.y)
                + cameraManager.convertPixelToScale(sprite.offsetPixelsY);
        BufferedImage image = sprite.images[cameraManager.zoomLevel];
        g.drawImage(image, x_pixel, y_pixel, null);
        
        // Sprites always go to the mask as non-emissive.
        if (surfaceMask != null)
            surfaceMask.sprite(image, x_pixel, y_pixel);

        if (GameSettings.showImageBounds)
        {
            int width = image.getWidth();
            int height = image.getHeight();
            g.setColor(Color.green);

            g.drawRect(x_pixel, y_pixel, width, height);
        }
    }
}
