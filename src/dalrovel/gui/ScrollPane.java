/*
 * Implements a vertically scrolling pane whose scroll position is kept in paddle pixels along the
 * scrollbar track and turned into a content offset when needed. Subclasses supply the content
 * height and draw their contents into a cached off-screen image, which _draw clears, fills and
 * copies to the screen before drawing the border and track. Each scroll clamps the paddle position
 * and repositions the paddle through refreshScrollbar. It then shifts every concrete child except
 * the paddle by the change in content offset, so the children's screen coordinates follow the
 * scroll. The paddle is itself a child, so it is drawn and gets mouse input through the inherited
 * child list.
 */
package dalrovel.gui;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public abstract class ScrollPane extends UxConcreteElement
{
	/**
	 * Its shape.height is the paddle length that the scroll range calculations read.
	 */
	protected final ScrollPaddle scrollPaddle;
	private final Color backgroundColor;
	protected boolean showScrollBarAlways;
	protected boolean drawBorder;
	protected boolean contractBorder;//Should the border move the contents rather than appearing overtop
	/**
	 * Paddle offset within the track, not a content offset; it stays between 0 and
	 * getMaxScrollPixels() and getShiftPixels converts it to content pixels.
	 */
	protected int pixelsScrolled;
	/**
	 * Buffer sized to the visible content area and rebuilt by resetContentImage when that size
	 * changes; its graphics context is dropped at the same time and recreated lazily in _draw.
	 */
	private BufferedImage _contentsImage;
	private Graphics2D _contentsGraphics;
	/**
	 * The size the buffer was last built for, which getImage compares to decide whether to rebuild
	 * it.
	 */
	private int lastDrawHeight;
	private int lastDrawWidth;
	/**
	 * Multiplier on each wheel notch, which already moves the paddle 7 pixels.
	 */
	protected int scrollSpeed;
	
	protected int scrollbarWidth;//Does not include any of the scroll bar borders
	protected int scrollbarSeparation =Utils.uiScaleHalfDown(1);
	protected int scrollbarBorder= Utils.uiScaleHalfDown(1);
	
	public static final int DEFAULT_WIDTH = 12;
	public static final int SEPARATION = 1;//Pixels between the right side and the content area, excluding the border
	public static final int BORDER = 1;
	
	public ScrollPane(int x, int y, int width, int height, Color backgroundColor, int scrollbarWidth)
	{
		super(new Rectangle(x,y,width,height));
		visible = true;
		drawBorder = true;
		contractBorder = false;
		pixelsScrolled = 0;
		this.scrollSpeed = 1;
		this.scrollbarWidth = scrollbarWidth;
		this.backgroundColor = backgroundColor;
		// The height and position given here are overwritten by the next refreshScrollbar call.
		scrollPaddle = new ScrollPaddle(new Rectangle(0, 0, scrollbarWidth,10),this);
		childItems.add(scrollPaddle);
		showScrollBarAlways = true;
		refreshScrollbar();
	}
	
	/**
	 * Passing false skips the first refreshScrollbar, which calls the abstract getContentsHeight
	 * before a subclass constructor body has run.
	 */
	public ScrollPane(int x, int y, int width, int height, Color backgroundColor, boolean doRefresh)
	{
		super(new Rectangle(x,y,width,height));
		visible = true;
		drawBorder = true;
		pixelsScrolled = 0;
		this.scrollSpeed = 1;
		this.scrollbarWidth = Utils.uiScale(DEFAULT_WIDTH);
		this.backgroundColor = backgroundColor;
		scrollPaddle = new ScrollPaddle(new Rectangle(0, 0, this.scrollbarWidth,10),this);
		childItems.add(scrollPaddle);
		showScrollBarAlways = true;
		if(doRefresh){
			refreshScrollbar();
		}
	}
	
	public ScrollPane(int x, int y, int width, int height, Color backgroundColor)
	{
		this(x, y, width, height, backgroundColor,true);
	}
	
	public int getScrollBarWidth()
	{
		return scrollbarWidth;
	}
	
	public int getPixelsScrolled()
	{
		return this.pixelsScrolled;
	}
	
	public void setPixelsScrolled(int value)
	{
		// Goes through scroll, so the value is clamped and the children are shifted.
		scroll(value-pixelsScrolled);
	}
	
	protected abstract int getContentsHeight();
	
	protected abstract void _drawPaneContents(Graphics2D g,int xOffset,int yOffset);
	
	//How far to scroll down, in pixels
	protected void scroll(int amount)
	{
		if(amount == 0)
			return;
		// Children move by the difference in content offset, not in paddle pixels, so the offset
		// is sampled before and after.
		int initial = getShiftPixels();
		
		pixelsScrolled += amount;
		
		int minScrollPixels = getMinScrollPixels();
		int maxScrollPixels = getMaxScrollPixels();
		
		
		if(pixelsScrolled<minScrollPixels){
			pixelsScrolled=minScrollPixels;
		}
		if(pixelsScrolled>maxScrollPixels){
			pixelsScrolled = maxScrollPixels;
		}
		// Repositions the paddle for the clamped value without the jump to the bottom that the
		// no-argument overload makes.
		refreshScrollbar(false);
		int after = getShiftPixels();
		// Negative when scrolling down, which moves children up; e.g. paddle 0 to 25 with a space
		// of 100 and 400 hidden pixels takes the offset from 0 to 100, so the change is -100.
		int change= initial-after;
		if(change != 0)
		{
			refreshChildren(change);
			_scrolled(change);
		}
	}
	
	
	//Similar to scroll, but absolute rather than relative
	protected void scrollTo(int pixelsScrolled)
	{
		scroll(pixelsScrolled-this.pixelsScrolled);
	}
	
	/**
	 * Scrolls by a content-pixel amount by converting the target offset back into paddle pixels;
	 * e.g. offset 40 plus 10, space 100 and 400 hidden pixels give 50*100/400 = 12.5, rounded up
	 * to 13.
	 */
	protected void scrollView(int amount)
	{
		if(amount == 0)
			return;

		int initialShift = getShiftPixels();
		int desiredShift = initialShift + amount;
		
		int paddleScrollSpace= getPaddleScrollSpace();
		int hiddenContentPixels = getHiddenContentPixels();
		double rawPixelsScrolled = ((double)desiredShift)*paddleScrollSpace/hiddenContentPixels;
		int pixelsScrolled;
		//Ensure that our next scroll will actually update (as opposed to rounding down to _no_ scroll)
		if(amount>0){
			pixelsScrolled = (int)Math.ceil(rawPixelsScrolled);
		}
		else
		{
			pixelsScrolled =(int)Math.floor(rawPixelsScrolled);
		}
		scrollTo(pixelsScrolled);
	}
	
	/**
	 * The paddle is skipped because refreshScrollbar places it.
	 */
	private void refreshChildren(int scrollAmount)
	{
		for(UxElement childItem: childItems)
		{
			if(childItem == scrollPaddle)
				continue;
			if(!(childItem instanceof UxConcreteElement))
				continue;
			UxConcreteElement concreteChild= (UxConcreteElement)childItem;
			concreteChild.shift(0, scrollAmount);
		}
	}
	
	/**
	 * Subclass hook, called only when a scroll changed the content offset, with the same signed
	 * amount the children moved.
	 */
	protected void _scrolled(int scrollAmount)
	{
		
	}
	
	/**
	 * Retrieves the height of the visible content area, that is, the height excluding any potential frames around the 
	 * content area
	 */
	private int getVisibleContentHeight()
	{
		int height = shape.height;
		// A border drawn over the contents takes no height from the visible area; otherwise one
		// pixel is lost at the top and one at the bottom.
		if(drawBorder && !contractBorder)
		{
			int borderThickness = 1;	//The width in pixels of the immutable border
			height-=2*borderThickness;
		}
		return height;
	}
	/**
	 * Two pixels are always removed, and two more when a border is drawn; e.g. a height of 202
	 * with a border leaves 198.
	 */
	private int getPaddleMaxHeight()
	{
		int borderThickness = 1;	//The width in pixels of the immutable border
		int height = shape.height-2*borderThickness;
		if(drawBorder){
			height -= 2*borderThickness;	
		}	
		return height;
	}
	
	/**
	 * Proportional to the visible share of the contents, at least 50 and at most the track length;
	 * e.g. 200 of 400 on a 198 track gives 99, while 200 of 800 gives 49.5, raised to 50.
	 */
	private int getPreferredPaddleHeight()
	{
		double visibleRatio = ((double)getVisibleContentHeight())/getContentsHeight();
		double paddleHeight = visibleRatio*getPaddleMaxHeight();
		if(paddleHeight <50)
			paddleHeight = 50;
		if(paddleHeight >getPaddleMaxHeight())
			paddleHeight = getPaddleMaxHeight();
		return (int)(paddleHeight);
	}
	
	private int getPaddleHeight()
	{
		return scrollPaddle.shape.height;
	}
	
	//The scrollPixels at which the paddle is at the top of the scrollbar
	private int getMinScrollPixels()
	{
		return 0;
	}
	
	//The scrollPixels at which the paddle is at the bottom of the scroll bar
	private int getMaxScrollPixels()
	{
		// Reads the paddle's current height, so refreshScrollbar must set it first; a paddle as
		// tall as the track leaves a range of 0.
		int height = getPaddleMaxHeight()-getPaddleHeight();
		if(height<0)
			height = 0;
		return height;
	}
	
	/**
	 * This divisor maps paddle pixels to and from content pixels.
	 */
	private int getPaddleScrollSpace()
	{
		return getPaddleMaxHeight()-getPreferredPaddleHeight();
	}
	
	private double getPercentScrolled()
	{
		return(((double)pixelsScrolled)/ getPaddleScrollSpace());
	}
	
	/**
	 * Multiplying the fraction back by the same space gives pixelsScrolled itself as the paddle's
	 * offset down the track.
	 */
	private int getPaddleOffsetPixels()
	{
		return (int)Math.round(getPercentScrolled()*getPaddleScrollSpace());
	}
	
	public void refreshScrollbar(boolean scrollToBottom)
	{
		// Set before the clamps, because getMaxScrollPixels reads the paddle's current height.
		scrollPaddle.shape.height= getPreferredPaddleHeight();
		forceScrollBarFit();
		forceScrollBarFit();//Apply twice in case it goes outside of bounds once
		// The paddle sits at the right edge, moves left by the border when one is drawn and is
		// inset by the separation; with a width of 12, separation 1 and border 1, its width is 12
		// - 1 - 2 = 9.
		int scrollbar_x = shape.width- scrollbarWidth;
		int scrollbar_y = 0;
		int paddleWidth = scrollbarWidth  - scrollbarSeparation-(2*scrollbarBorder);
		if(drawBorder){
			scrollbar_x -= scrollbarBorder;	//Move over so scroll bar does not overlap with content
			scrollbar_y = scrollbarBorder;
		}
		scrollPaddle.shape.width= paddleWidth;
		scrollPaddle.shape.height= getPreferredPaddleHeight();
		scrollPaddle.shape.x = shape.x+scrollbar_x + scrollbarSeparation;
		scrollPaddle.shape.y = shape.y +scrollbar_y+scrollbarBorder+ getPaddleOffsetPixels();
		
		// When the bar is not always shown, it is hidden only while the contents fit in the
		// visible height.
		if(!showScrollBarAlways)
		{
			if(getHiddenContentPixels()<=0)
			{
				scrollPaddle.visible = false;
			}
			else{
				scrollPaddle.visible = true;
			}
		}
		else
		{
			scrollPaddle.visible = true;
		}
		
		// A relative scroll by the full maximum, which the clamp in scroll turns into exactly the
		// bottom position.
		if(scrollToBottom)
			scroll(getMaxScrollPixels());
		
	}
	public void refreshScrollbar()
	{
		refreshScrollbar(true);
	}
	
	/**
	 * Clamps pixelsScrolled after the track or paddle size changes, and moves the children by the
	 * resulting change in content offset.
	 */
	private void forceScrollBarFit()
	{
		int minScrollPixels = getMinScrollPixels();
		if(pixelsScrolled<minScrollPixels)
		{
			int difference = minScrollPixels-pixelsScrolled;
			pixelsScrolled=minScrollPixels;
			refreshChildren(-difference);
			return;
		}
		int maxScrollPixels = getMaxScrollPixels();
		if(pixelsScrolled>maxScrollPixels){
			int initialShift = getShiftPixels();
			pixelsScrolled= getMaxScrollPixels();
			refreshChildren(initialShift-getShiftPixels());
			
		}		
	}
	
	@Override
	public boolean _mouseWheelMoved(int x, int y, int amount,boolean isConsumed)
	{
		if(shape.contains(x, y))
		{
			// Moves 7 paddle pixels per notch, not 7 content pixels; returning true marks the
			// event as handled inside the pane.
			int value = amount*7;
			value *=scrollSpeed;
			scroll(value);
			return true;
		}
		return false;
	}
	
	/**
	 * Some number of pixels exist above/ below the visible content range
	 * 
	 * @return the number of inaccessible pixels
	 */
	private int getHiddenContentPixels()
	{
		// Measured against the visible content height.
		int hiddenContentPixels = getContentsHeight()-getVisibleContentHeight();
		if(hiddenContentPixels<0){
			hiddenContentPixels = 0;
		}
		return hiddenContentPixels;
	}
	
	public int getShiftPixels()
	{
		// Truncates to an int; e.g. paddle 13 over a space of 100 with 400 hidden pixels gives 52.
		return (int)(getPercentScrolled()*getHiddenContentPixels());
	}
	
	/**
	 * Returns null when either visible dimension is not positive.
	 */
	public BufferedImage getImage()
	{
		int width = getVisibleContentsWidth();
		int height = getVisibleContentHeight();
		if(lastDrawWidth == width && lastDrawHeight == height)
		{
			if(_contentsImage == null)
			{
				resetContentImage();
			}
			return _contentsImage;
		}
		lastDrawWidth = width;
		lastDrawHeight = height;
		resetContentImage();
		return _contentsImage;
	}
	
	private void resetContentImage()
	{
		if(lastDrawWidth > 0 && lastDrawHeight >0)
		{
			int type;
			// Without a background color the buffer keeps alpha, so cleared areas stay
			// transparent; with one, an opaque format is used because clearRect repaints the whole
			// buffer.
			if(this.backgroundColor == null)
				type = BufferedImage.TYPE_4BYTE_ABGR;
			else
				type = BufferedImage.TYPE_3BYTE_BGR;
			_contentsImage = GraphicsUtility.getCompatibleImage(lastDrawWidth, lastDrawHeight, type);
			// Dropping the context makes _draw create one for the new image.
			_contentsGraphics = null;
		}
		else
		{
			_contentsImage = null;
			_contentsGraphics = null;
		}
	}
	
	@Override
	protected void _draw(Graphics2D g)
	{
		BufferedImage contentsImage = getImage();
		if(contentsImage != null)
		{
			if(this._contentsGraphics == null)
			{
				_contentsGraphics = contentsImage.createGraphics();
				GraphicsUtility.setRenderingTips(_contentsGraphics);
			}
			Graphics2D contentsGraphics = _contentsGraphics;
			// The buffer is reused between frames, so it is wiped on every draw, and the composite
			// is restored before the contents are drawn.
			if(backgroundColor == null)
			{
				contentsGraphics.setComposite(AlphaComposite.Clear);
				contentsGraphics.fillRect(0,0, shape.width, shape.height);
				contentsGraphics.setComposite(AlphaComposite.SrcOver);
			}
			else
			{
				contentsGraphics.setBackground(backgroundColor);
				contentsGraphics.clearRect(0,0,shape.width, shape.height);
			}
			
			_drawPaneContents(contentsGraphics, shape.x, shape.y);
			// The image is inset by the border width unless the border is drawn over the contents.
			if(drawBorder && !contractBorder){
				g.drawImage(contentsImage, shape.x+scrollbarBorder, shape.y+scrollbarBorder,null);
			}
			else
			{
				g.drawImage(contentsImage, shape.x, shape.y,null);
			}
			
		}
		drawScrollFrame(g);
	}
	
	private int getVisibleContentsWidth()
	{
		return shape.width-scrollbarWidth;
	}
	
	/**
	 * The paddle is drawn after this, as a child, so it appears over the track.
	 */
	private void drawScrollFrame(Graphics2D g)
	{
		int scrollWidth = scrollbarWidth - scrollbarSeparation;
		int scrollbar_x = shape.width- scrollWidth;
		int scrollbar_y = 0;
		if(drawBorder)
		{

			scrollbar_x -= scrollbarBorder;	//Move over so scroll bar does not overlap with content
			scrollbar_y = scrollbarBorder;
			
			GraphicsUtility.drawBorder(g, Color.black,shape.x,shape.y,shape.width,shape.height,scrollbarBorder);
		}
		
		if(this.scrollPaddle.visible)
		{
			int height=getPaddleMaxHeight()+2;
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(shape.x+scrollbar_x, shape.y+ scrollbar_y, scrollWidth,height);
		}
	}
	
	/**
	 * Zeros the position without moving children, refreshes the paddle for the current content
	 * size, then replays the old position through scroll so it is clamped to the new range.
	 */
	public void recalculateScroll()
	{
		int previous = pixelsScrolled;
		pixelsScrolled = 0;
		this.refreshScrollbar(false);
		scroll(previous);
	}
	
	/**
	 * Compares against the whole shape rather than the bordered content area, and scrolls only far
	 * enough to bring the element's top, or else its bottom, inside.
	 */
	public void ensureScrolledTo(UxConcreteElement element)
	{
		int elementTop = element.shape.y;
		int elementBottom = element.shape.y+element.shape.height;
		
		int top = shape.y;
		int bottom = shape.y+shape.height;
		if(elementTop< top)
		{
			scrollView(elementTop -top);
		}
		else if(elementBottom>bottom)
		{
			scrollView(elementBottom-bottom);
		}
	}
}
