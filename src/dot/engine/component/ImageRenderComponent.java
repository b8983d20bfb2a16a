/*
 * Carries what a renderer needs to draw a sprite: the image, its pixel offset, transparency,
 * alpha, z-order and lighten amount. imageOffset is the working offset and originalOffset the base
 * one, and setImage and resetScale update both together. The sprite is transient and saved only as
 * its key, which readObject resolves through ImageBank after reading the default fields.
 */
package dot.engine.component;

import dot.data.ImageBank;

import dalrovel.graphics.SpriteImage;
import dalrovel.physics.Vector2D;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ImageRenderComponent implements Serializable{
	private static final long serialVersionUID = -4593508954964259180L;

	public ImageRenderComponent()
	{
		this.drawImage = null;
		imageOffset = new Vector2D();
		originalOffset = new Vector2D();
		animationOffset = new Vector2D();
		drawTransparent = false;
		this.alpha = 1.0f;
		this.zindex = 1;
		this.lightenAmount = 0f;
	}

	public ImageRenderComponent(SpriteImage images)
	{
		// The sprite's own pixel offsets become the starting offset.
		this(images, new Vector2D(images.offsetPixelsX, images.offsetPixelsY));
	}

	public ImageRenderComponent(SpriteImage images, Vector2D imageOffset_tiles)
	{
		this.drawImage = images;
		this.imageOffset = imageOffset_tiles;
		this.originalOffset = imageOffset_tiles.clone();
		this.animationOffset = new Vector2D();
		drawTransparent = false;
		this.alpha = 1.0f;
		this.zindex = 1;
	}

	public transient SpriteImage drawImage;
	public Vector2D imageOffset;
	public Vector2D originalOffset;
	public Vector2D animationOffset; 		//Set when a character is being animated
	public boolean drawTransparent;

	/**Color lerp stuff*/
	public float alpha;
	public int zindex;
	public float lightenAmount;

	public void setImage(SpriteImage image) {
		this.drawImage = image;
		// When the new image's pixel offset equals the current offset, both offsets stay as they
		// are; otherwise both are reset to the image's offset.
		boolean sameX = image.offsetPixelsX==this.imageOffset.x;
		boolean sameY = image.offsetPixelsY==this.imageOffset.y;
		if(sameX && sameY)
		{
			return;
		}else
		{
			this.imageOffset = new Vector2D(image.offsetPixelsX,image.offsetPixelsY);
			this.originalOffset = this.imageOffset.clone();
		}
	}
	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
		input.defaultReadObject();
		String typeKey = input.readUTF();
		if(!typeKey.equals(""))
			this.drawImage = ImageBank.instance.getSpriteImageSafe(typeKey);
	}

	private void writeObject(ObjectOutputStream output) throws IOException {
		output.defaultWriteObject();

		if(this.drawImage==null)
			output.writeUTF("");
		else if(this.drawImage.key==null)
			output.writeUTF("");
		else
			output.writeUTF(this.drawImage.key);
	}

	/**
	 * Rescales both offsets by after/before: an offset of 10 with before 2 and after 3 becomes 5,
	 * then 15. animationOffset is left unchanged.
	 */
	public void resetScale(float before, float after) {
		if(this.imageOffset==null)
			return;
		this.imageOffset.x /= before;
		this.imageOffset.y /= before;
		this.originalOffset.x /= before;
		this.originalOffset.y /= before;
		
		this.imageOffset.x *= after;
		this.imageOffset.y *= after;
		this.originalOffset.x *= after;
		this.originalOffset.y *= after;
	}
	
	/**
	 * With no sprite, the result is the vertical offset truncated to int; otherwise it is the
	 * height of the sprite image at that zoom index, so zoomLevel must index into images.
	 */
	public int getPixelHeight(int zoomLevel) {
		int height = 0;
		if(this.drawImage==null)
		{
			height += this.imageOffset.y;
			return height;
		}
		BufferedImage image = drawImage.images[zoomLevel];
		height += image.getHeight();
		return height;
	}
}
