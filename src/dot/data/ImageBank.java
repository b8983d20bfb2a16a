/*
 * Single store for plain images, sprite images and animations, each in its own map keyed by the
 * exact string with no lowercasing, unlike Bank. Getters come in pairs: the plain form throws on a
 * missing key, and the Safe form returns null. The UIScaled forms pass the image through
 * Utils.uiScale or uiScaleAlias. Setters replace entries and warn about a replaced entry only
 * while no game has been started or loaded yet.
 */
package dot.data;

import dot.GameContextService;
import dot.Logger;
import dot.render.AnimationContext;
import dot.services.RequirementMissingException;

import dalrovel.Utils;
import dalrovel.graphics.SpriteImage;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Set;

public class ImageBank
{
	// Single bank for all images
	public static ImageBank instance = new ImageBank();

	/**
	 * Public, so callers may read or write it directly without the replacement warning.
	 */
	public HashMap<String, BufferedImage> images = new HashMap<String, BufferedImage>();

	// Sprite animations
	private HashMap<String, SpriteImage> spriteImages = new HashMap<String, SpriteImage>();
	private HashMap<String, AnimationContext> animations = new HashMap<String, AnimationContext>();

	
	private ImageBank()
	{
		
	}

	/**
	 * Returns null for a null or missing key.
	 */
	public BufferedImage getImageSafe(String key)
	{
		if(key == null) return null;
		BufferedImage image = images.get(key);
		return image;
	}
	
	/**
	 * A null key returns null, but an unknown key throws; a found image is returned UI-scaled.
	 */
	public BufferedImage getImageUIScaled(String key)
	{
		if(key == null) return null;
		BufferedImage image = images.get(key);
		if(image == null) throw new RuntimeException("Unrecognized image " + key);
		return Utils.uiScale(image);
	}
	
	public BufferedImage getImageUIScaledSafe(String key)
	{
		if(key == null) return null;
		BufferedImage image = images.get(key);
		if(image == null) return null;
		return Utils.uiScale(image);
	}
	
	/**
	 * Same as getImageUIScaledSafe but scales through uiScaleAlias.
	 */
	public BufferedImage getImageUIScaledAliasSafe(String key)
	{
		if(key == null) return null;
		BufferedImage image = images.get(key);
		if(image == null) return null;
		return Utils.uiScaleAlias(image);
	}

	public BufferedImage getImageUIScaledAlias(String key)
	{
		if(key == null) return null;
		BufferedImage image = images.get(key);
		if(image == null) throw new RuntimeException("Unrecognized image " + key);
		return Utils.uiScaleAlias(image);
	}


	/**
	 * A null key yields null rather than an exception; only a non-null unknown key throws.
	 */
	public BufferedImage getImage(String key)
	{
		if(key == null) return null;
		BufferedImage image = images.get(key);
		if (image == null)
		{
			throw new RuntimeException("Unrecognized image " + key);
		}
		return image;
	}
	
	/**
	 * Returns null when the sprite is missing; unlike the image getters there is no separate
	 * null-key check.
	 */
	public SpriteImage getSpriteImageSafe(String key)
	{
		return spriteImages.get(key);
	}

	public SpriteImage getSpriteImage(String key)
	{
		SpriteImage sprite = spriteImages.get(key);
		if (sprite == null)
		{
			throw new RuntimeException("Unrecognized sprite " + key);
		}
		return sprite;
	}
	
	public AnimationContext getAnimation(String key)
	{
		AnimationContext animation = animations.get(key);
		if (animation == null)
		{
			throw new RuntimeException("Unrecognized animation " + key);
		}
		return animation;
	}
	public AnimationContext getAnimationSafe(String key)
	{
		AnimationContext animation = animations.get(key);
		if (animation == null)
		{
			return null;
		}
		return animation;
	}

	/**
	 * A null key is logged yet still stored, since HashMap accepts a null key.
	 */
	public BufferedImage setImage(String key, BufferedImage image)
	{
		var service = GameContextService.serviceLocator;
		if(key == null)
		{
			Logger.warning("Key for the image " + image + " is null.");
		}
		BufferedImage existing = images.put(key, image);
		if (existing != null && existing != image)
		{
			// Once any new or loaded game exists, replacing an entry is silent.
			if(service.newGameCount + service.loadGameCount > 0) {}
			else
			{
				Logger.warning("Image '" + key + "' exists: " + existing + " / " + image);
			}
		}
		return image;
	}
	
	public AnimationContext setAnimation(String key, AnimationContext animation)
	{
		var service = GameContextService.serviceLocator;
		if(key == null)
		{
			Logger.warning("Key for the animation " + animation + " is null.");
		}
		AnimationContext existing = animations.put(key, animation);
		if (existing != null && existing != animation)
		{
			if(service.newGameCount + service.loadGameCount > 0) {}
			else
			{
				Logger.warning("Animation '" + key + "' exists: " + existing + " / " + animation);
			}
		}
		return animation;
	}

	public SpriteImage setSpriteImage(String key, SpriteImage spriteImage)
	{
		var service = GameContextService.serviceLocator;
		if(key == null)
		{
			Logger.warning("Key for the sprite " + spriteImage + " is null.");
		}
		SpriteImage existing = spriteImages.put(key, spriteImage);
		if (existing != null && existing != spriteImage)
		{
			if(service.newGameCount + service.loadGameCount > 0) {}
			else 
			{
				Logger.warning("Sprite '" + key + "' exists: " + existing + " / " + spriteImage);
			}
		}
		return spriteImage;
	}

	/**
	 * Looks the key up exactly as given, as setAnimation stores it; a miss throws
	 * RequirementMissingException.
	 */
	public void checkRequirementAnimation(String key)
	{
		if (this.animations.containsKey(key) == false)
		{
			throw new RequirementMissingException(getClass().getSimpleName() + " missing required item " + key);
		}
	}

	/**
	 * Returns the map's live key view, so removing a key from it removes that animation.
	 */
	public Set<String> getAnimationKeys()
	{
		return animations.keySet();
	}
	

}
