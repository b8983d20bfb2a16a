/*
 * Tracks which way a sprite last faced, plus transient image and animation references. Only the
 * left image, right image and main animation survive serialization, as three UTF keys written
 * after the default fields and resolved through ImageBank on read. The attack animation and
 * equipment lists are not written, so they come back null after a load.
 */
package dot.engine.component;

import dot.data.ImageBank;
import dot.render.AnimationContext;

import dalrovel.graphics.DirectionalAnimation;
import dalrovel.graphics.SpriteImage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class SpriteDirectionComponent implements Serializable {
	private static final long serialVersionUID = -7302769753919550034L;
	
	public transient AnimationContext animation;
	public transient SpriteImage leftImage;
	public transient SpriteImage rightImage;
	public transient DirectionalAnimation attackAnimation;
	public transient ArrayList<AnimationContext> equipmentAnimations;
	public transient ArrayList<Integer> placedEquipmentAnimationEntityIds;
	public boolean lastDirectionRight=true;
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();

		// Keys are read in the same left, right, animation order they are written, and an empty
		// key leaves its field null.
		String leftKey = in.readUTF();
		if (!leftKey.equals("")) {
			this.leftImage = ImageBank.instance.getSpriteImage(leftKey);
		}

		String rightKey = in.readUTF();
		if (!rightKey.equals("")) {
			this.rightImage = ImageBank.instance.getSpriteImage(rightKey);
		}

		String animationKey = in.readUTF();
		if (!animationKey.equals("")) {
			this.animation = ImageBank.instance.getAnimationSafe(animationKey);
		}
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		// A missing object and a null key both become an empty string, because writeUTF cannot
		// take null and the reader treats empty as absent.
		if (this.leftImage == null) {
			out.writeUTF("");
		}
		else if (this.leftImage.key == null) {
			out.writeUTF("");
		}
		else {
			out.writeUTF(this.leftImage.key);
		}

		if (this.rightImage == null) {
			out.writeUTF("");
		}
		else if (this.rightImage.key == null) {
			out.writeUTF("");
		}
		else {
			out.writeUTF(this.rightImage.key);
		}

		if (this.animation == null) {
			out.writeUTF("");
		}
		else if (this.animation.key == null) {
			out.writeUTF("");
		}
		else {
			out.writeUTF(this.animation.key);
		}
	}
}
