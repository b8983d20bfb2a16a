/*
 * Holds an ordered list of frames, each a sprite with a sleep time, plus the flags
 * AnimationHandler reads while playing it: repeat chooses looping, and paceVariance gives a
 * different start frame and jittered timing. AnimationHandler serializes only the key and looks
 * the animation up again on load.
 */
package dalrovel.graphics;

import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class Animation {
	private final ArrayList<AnimationFrame> frames;
	public int hitSplashOffSet;	
	//Fields
	private boolean singleFrame;
	public boolean repeat;
	public boolean paceVariance; // Adds variance to playing speed.
	public Vector2D offsetPixels; //Used to offset the animation.
	public String key; //Used for saving game states, keys are stored instead of references. Not specified here, but in ImageBank.

	public Animation(String key) {
		this.key = key;
		frames = new ArrayList<>();
		singleFrame = true;
		repeat = true;
		offsetPixels = new Vector2D();
	}

	public void addFrame(AnimationFrame f){
		frames.add(f);
		// singleFrame starts true and turns false with the second frame; nothing here removes
		// frames, so it never turns back.
		if(frames.size()>1){
			singleFrame = false;
		}
	}

	public AnimationFrame getFrame(int index){
		return frames.get(index);
	}

	public boolean getRepeat(){
		return repeat;
	}

	public Vector2D getOffset(){
		return offsetPixels;
	}

	public boolean isSingleFrame(){
		return singleFrame;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}
	
	public int size() {
		return frames.size();
	}
	
	/**
	 * Sums the sleep of every frame; AnimationHandler treats sleep as milliseconds, so two frames
	 * of 100 give one 200 ms pass.
	 */
	public int getTotalTime() {
		return frames
				.stream()
				.collect(Collectors.summingInt(x -> x.sleep));
	}
	
	public ArrayList<AnimationFrame> getFrames() {
		return new ArrayList<>(frames);
	}
	
	public int getAnimationPixelHeight(int zoomLevel) {
		if(frames.isEmpty()) {
			return 0;
		}
		var frame1 = this.getFrame(0);
		
		int animation_height = frame1.sprite.images[zoomLevel].getHeight();
		
		return animation_height;
	}
	
	public double getAnimationPixelOffset() {
		return offsetPixels.y;
	}
	
	public int frameCount() {
		return frames.size();
	}
}
