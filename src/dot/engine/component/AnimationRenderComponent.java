/*
 * Serializable rendering data that wraps an animation handler and an original sprite image. The
 * image is transient, so writeObject stores only its key string after the default fields;
 * readObject reads that key back and looks the image up in ImageBank, which means the image must
 * be registered under the same key when loading. The getters read the handler's active animation
 * and fall back to 0 or an empty list when there is none.
 */
package dot.engine.component;

import dot.data.ImageBank;

import dalrovel.graphics.Animation;
import dalrovel.graphics.AnimationFrame;
import dalrovel.graphics.AnimationHandler;
import dalrovel.graphics.SpriteImage;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class AnimationRenderComponent implements Serializable {
    private static final long serialVersionUID = -3471615217667867181L;
    public AnimationHandler animationHandler;
    public transient SpriteImage originalImage;
    public boolean deleteAfter = false;
    public boolean preventSpeedUp;

    public AnimationRenderComponent(AnimationHandler animationHandler, boolean deleteAfter) {
        this.animationHandler = animationHandler;
        this.deleteAfter = deleteAfter;
        this.preventSpeedUp = false;
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        var key = (String) null;
        // A stream that ends after the default fields raises EOFException here; catching it leaves
        // originalImage null instead of failing the load.
        try {
            key = in.readUTF();
        } catch (EOFException ignore) {
            return; // stream holds no image key
        }

        // writeObject writes an empty key for a missing image or a missing key, so both cases come
        // back as a null image.
        if (key == null)
            return;
        if (key.equals(""))
            return;
        originalImage = ImageBank.instance.getSpriteImage(key);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        var temp = originalImage;
        if (temp == null) {
            out.writeUTF("");
            return;
        }
        if (temp.key == null) {
            out.writeUTF("");
            return;
        }
        out.writeUTF(temp.key);
    }

    /**
     * Needs a non-null animationHandler; only getFrames checks for a null handler.
     */
    public double getPixelOffset() {
        var anim = animationHandler.getActiveAnimation();
        if (anim == null) {
            return 0;
        }
        return anim.getAnimationPixelOffset();
    }

    public int getPixelHeight(int tileResolution) {
        var anim = animationHandler.getActiveAnimation();
        if (anim == null) {
            return 0;
        }
        return anim.getAnimationPixelHeight(tileResolution);
    }

    /**
     * Returns an empty list when there is no handler or no active animation.
     */
    public ArrayList<AnimationFrame> getFrames() {
        if (animationHandler == null)
            return new ArrayList<>();

        var anim = animationHandler.getActiveAnimation();
        if (anim == null) {
            return new ArrayList<>();
        }
        return anim.getFrames();
    }
}
