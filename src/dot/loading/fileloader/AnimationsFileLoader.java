/*
 * Builds Animation objects from XML and stores them in ImageBank as AnimationContexts. For each
 * entry, an optional sprite-sheet loader first cuts frames from a source image and registers them
 * as name_frameN images. The frame list is then turned into SpriteImages whose pixel offsets
 * combine a centering offset, each frame's own offset and the animation-wide offset, all scaled by
 * GameSettings.worldScaleLoaded. Directional animations are built twice, once mirrored with
 * "_flip" keys, to give right and left versions.
 */
package dot.loading.fileloader;

import dot.camera.ZoomSettings;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.TileLoaderXml;
import dot.loading.xml.animations.AnimationFrameXml;
import dot.loading.xml.animations.AnimationXml;
import dot.loading.xml.animations.AnimationsXml;
import dot.loading.xml.sprites.SpriteOffsetXml;
import dot.render.AnimationContext;

import dalrovel.StringUtils;
import dalrovel.graphics.Animation;
import dalrovel.graphics.AnimationFrame;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.NormalArt;
import dalrovel.graphics.SpriteImage;
import dalrovel.physics.Vector2D;

import java.awt.image.BufferedImage;

public class AnimationsFileLoader implements IFileLoader {

    /**
     * Passed to SpriteImage.Load for every frame sprite.
     */
    private final ZoomSettings zoomSettings;
    private String file;

    public AnimationsFileLoader(String file, ZoomSettings zoomSettings) {
        this.file = file;
        this.zoomSettings = zoomSettings;
    }

    public AnimationsFileLoader(ZoomSettings zoomSettings) {
        this.zoomSettings = zoomSettings;
    }

    public String getFile() {
        return file;
    }

    public void load() {
        AnimationsXml data = null;

        if (GameSettings.outsideLoad) {
            data = StringUtils.readXmlOutside("modules/" + file, AnimationsXml.class);
        } else {
            data = CacheLoadUtil.<AnimationsXml>loadXmlFile(file, AnimationsXml.class);
        }

        loadAnimations(data);
    }

    /**
     * Any failure is rethrown as a RuntimeException that carries the original message plus the
     * animation key; the original exception is not attached as the cause.
     */
    public void loadAnimations(AnimationsXml animationsXml) {
        for (AnimationXml animation : animationsXml.animations) {
            try {
                load(animation);
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage() + " in animations.xml loading " + animation.key);
            }
        }
    }

    public void load(AnimationXml animationXml) {
        AnimationContext animationContext = new AnimationContext();

        animationContext.key = animationXml.key;

        TileLoaderXml loader = animationXml.loader;

        // Runs before the frames are built, so frame entries can name the images cut here.
        if (loader != null) {
            loadAnimationFramesImage(animationContext.key, loader);
        }

        // Center offset in unscaled pixels is 48 for twoTileCentered and 24 otherwise; the else-if
        // branch sets the same 24 the default already holds. It is then scaled, so a
        // worldScaleLoaded of 2 turns 48 into 96, and the compound assignment keeps the result an
        // int.
        int offSet = 24;

        if (animationXml.twoTileCentered != null && animationXml.twoTileCentered) {
            offSet = 48;
        } else if (animationXml.tileCentered != null && animationXml.tileCentered) {
            offSet = 24;
        }

        offSet *= GameSettings.worldScaleLoaded;

        // The right version uses the images as they are, and the left version mirrors them.
        if (animationXml.directional != null && animationXml.directional) {
            animationContext.isDirectional = true;
            animationContext.right = load(animationXml, false, offSet);
            animationContext.left = load(animationXml, true, offSet);
        } else {
            animationContext.isDirectional = false;
            animationContext.standard = load(animationXml, false, offSet);
        }

        ImageBank.instance.setAnimation(animationXml.key, animationContext);
    }

    /**
     * Cuts a grid of tileRows by tileColumns cells row by row from loader.start. For example, with
     * start x 0, width 32, skip.x 2 and 3 columns, the cells start at x 0, 34 and 68. Numbering
     * runs across rows, so the second row begins at frame tileColumns + 1.
     */
    private void loadAnimationFramesImage(String name, TileLoaderXml loader) {
        BufferedImage tileImage = ImageBank.instance.getImage(loader.image);
        int pixelY = loader.start.y;

        int imageCount = 1;

        boolean flipHorizontal = false;

        // A missing flipHorizontal means no flip.
        if (loader.flipHorizontal != null) {
            flipHorizontal = loader.flipHorizontal;
        }

        for (int y = 0; y < loader.tileRows; y++) {
            int pixelX = loader.start.x;

            for (int x = 0; x < loader.tileColumns; x++) {
                String key = name + "_frame" + imageCount;

                BufferedImage frameImage = NormalArt.subImage(tileImage, pixelX, pixelY, loader.width, loader.height);

                if (flipHorizontal) {
                    frameImage = GraphicsUtility.flipHorizontal(frameImage);
                }

                ImageBank.instance.setImage(key, frameImage);

                // skip is the gap between cells, added after each cell's width or height.
                pixelX += loader.width + loader.skip.x;
                imageCount++;
            }

            pixelY += loader.height + loader.skip.y;
        }

    }

    /**
     * Throws if the frame list is missing or empty at any level. Frame numbers start at 1, and the
     * key gains "_flip" for the mirrored build so both builds can be stored side by side.
     */
    private Animation load(AnimationXml animationXml, boolean flipHorizontal, int centerOffSet) {
        if (animationXml.frames == null) {
            throw new RuntimeException("Animation " + animationXml.key + " contains no frames.");
        }

        if (animationXml.frames.frames == null) {
            throw new RuntimeException("Animation " + animationXml.key + " contains no frames.");
        }

        if (animationXml.frames.frames.length == 0) {
            throw new RuntimeException("Animation " + animationXml.key + " contains no frames.");
        }

        String key = animationXml.key;

        if (flipHorizontal) {
            key += "_flip";
        }

        Animation animation = new Animation(key);

        animation.repeat = animationXml.repeat;
        animation.paceVariance = animationXml.paceVariance;
        animation.hitSplashOffSet = animationXml.hitSplashOffSet;

        // The loop below reads animation.offsetPixels for every frame, so it relies either on this
        // value or on Animation's own default.
        SpriteOffsetXml offset = animationXml.offset;

        if (offset != null) {
            animation.offsetPixels = new Vector2D(offset.x, offset.y);
        }

        // tileCentered defaults to true when absent and decides whether centerOffSet applies in
        // loadAnimationFrame.
        boolean tileCentered = true;

        if (animationXml.tileCentered != null) {
            tileCentered = animationXml.tileCentered;
        }

        int frameNumber = 0;

        for (AnimationFrameXml frameXml : animationXml.frames.frames) {
            frameNumber++;

            AnimationFrame frame = loadAnimationFrame(animationXml, animation.key, frameNumber, frameXml, tileCentered, flipHorizontal, centerOffSet);
            animation.addFrame(frame);

            // The animation-wide offset is added on top of the frame's offset. Its x part is
            // negated for the mirrored build so the flipped version shifts the other way.
            if (flipHorizontal) {
                frame.sprite.offsetPixelsX -= animation.offsetPixels.x * GameSettings.worldScaleLoaded;
            } else {
                frame.sprite.offsetPixelsX += animation.offsetPixels.x * GameSettings.worldScaleLoaded;
            }

            frame.sprite.offsetPixelsY += animation.offsetPixels.y * GameSettings.worldScaleLoaded;

        }

        return animation;
    }

    /**
     * The frame image is found by name in ImageBank, and a missing image raises an exception
     * naming both the animation and the image.
     */
    private AnimationFrame loadAnimationFrame(AnimationXml animationXml, String animationKey, int frameNumber, AnimationFrameXml animationFrameXml, boolean tileCentered, boolean flipHorizontal, int centerOffSet) {
        BufferedImage image = ImageBank.instance.getImageSafe(animationFrameXml.image);

        if (image == null) {
            throw new RuntimeException("Failed to load " + animationXml.key + ".  Missing image " + animationFrameXml.image + ".");
        }

        if (flipHorizontal) {
            image = GraphicsUtility.flipHorizontal(image);
        }

        // A missing per-frame offset is replaced by a zero offset written back into the XML
        // object, so later reads of that frame see the object rather than null.
        if (animationFrameXml.offset == null) {
            animationFrameXml.offset = new SpriteOffsetXml();
            animationFrameXml.offset.x = 0;
            animationFrameXml.offset.y = 0;
        }

        SpriteImage sprite = SpriteImage.Load(image, zoomSettings, 1.0, 1.0);

        sprite.key = animationKey + "_sprite" + frameNumber;

        ImageBank.instance.setSpriteImage(sprite.key, sprite);

        // Size comes from the sprite's first image.
        int width = sprite.images[0].getWidth();
        int height = sprite.images[0].getHeight();

        double offSetX = 0;
        double offSetY = 0;

        // If tile centered, center off the set from the width of the tile.  Otherwise center off the animation size.
        if (tileCentered) {
            // Worked case: with a centerOffSet of 48, a width of 40 and a scale of 1, offSetX is
            // 8. A frame offset x of 3 then gives 11, or 5 when flipped.
            offSetX = centerOffSet - width;
        }

        // Get the extra offset given.
        if (flipHorizontal) {
            offSetX -= animationFrameXml.offset.x * GameSettings.worldScaleLoaded;
        } else {
            offSetX += animationFrameXml.offset.x * GameSettings.worldScaleLoaded;
        }

        if (tileCentered) {
            offSetY = centerOffSet - height;
        }

        offSetY += animationFrameXml.offset.y * GameSettings.worldScaleLoaded;

        sprite.offsetPixelsX = offSetX;
        sprite.offsetPixelsY = offSetY;

        AnimationFrame frame = new AnimationFrame();

        frame.sprite = sprite;
        frame.sleep = animationFrameXml.time;

        // A zero or negative frame time falls back to 250.
        if (frame.sleep <= 0) {
            frame.sleep = 250;
        }

        return frame;
    }

}
