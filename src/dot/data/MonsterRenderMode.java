package dot.data;

import dot.render.AnimationContext;

import dalrovel.graphics.SpriteImage;

public class MonsterRenderMode
{
	public SpriteImage					rightSprite;
	public SpriteImage					leftSprite;
	public AnimationContext				animation;
	public boolean						hideName;
}
