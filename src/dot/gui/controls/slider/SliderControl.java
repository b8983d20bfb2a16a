/*
 * Draws a horizontal slider made of equal slots, one for each value from the option's minimum to
 * its maximum, and keeps the chosen slot index in currentValue. recalculateSizing divides the
 * scaled width into these slots and must run again whenever the width changes, which resize does.
 * Presses, drags and wheel steps all go through setValue, which clamps the index, passes it to the
 * DefinedOptionSlider and runs onChange only on a real change.
 */
package dot.gui.controls.slider;

import dot.data.sounds.SoundEffect;
import dot.gui.DefinedColors;
import dot.options.DefinedOptionSlider;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class SliderControl extends UxConcreteElement implements ScreenSizeDependent
{
	private final int minimumValue;
	private final int maximumValue;
	private final int defaultValue;
	private final DefinedOptionSlider optionSlider;
	/**
	 * Holds a slot index from 0 to valuesTotal, not the option's own value; setValue keeps it in
	 * that range.
	 */
	public int currentValue;
	public boolean didChange;
	public String key;
	private int valueSize;
	private int valuesTotal;
	private int xStartOffset;
	private int valueSizeHalf;
	private Color tickColor = new Color(0x282828);
	public ICommand onChange;
	private SoundEffect sound;

	public SliderControl(int x, int y, String key, int currentValue,
			DefinedOptionSlider optionSlider)
	{
		super(new Rectangle(x, y, 170, 23));
		this.optionSlider = optionSlider;

		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.key = key;

		didChange = false;
		this.onChange = onChange;
		this.currentValue = currentValue;

		minimumValue = optionSlider.minimumValue;
		maximumValue = optionSlider.maximumValue;
		defaultValue = optionSlider.defaultValue;

		recalculateSizing();
	}

	public void recalculateSizing()
	{
		valuesTotal = maximumValue - minimumValue;
		// Leaves 4 pixels of margin and floors, so every slot has the same width. For a width of
		// 170 and a range of 0 to 10, valuesTotal is 10, valueSize is floor(166 / 11) = 15, the
		// slots use 165 pixels and leftPadding is 2.
		valueSize = (int) Math.floor((shape.width - 4) / (double) (valuesTotal + 1));
		int innerWidth = valueSize * (valuesTotal + 1);
		int leftPadding = (int) ((shape.width - innerWidth) / 2.0);
		valueSizeHalf = (int) Math.floor(valueSize / 2.0);
		xStartOffset = leftPadding;
	}

	@Override
	protected boolean _mouseWheelMoved(int x, int y, int amount, boolean isConsumed)
	{
		// A positive wheel amount moves one slot left, and a negative one moves one slot right.
		if (amount > 0)
		{
			setValue(currentValue - 1);
		}
		else if (amount < 0)
		{
			setValue(currentValue + 1);
		}

		return true;
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y)
	{
		setValueFromMousePosition(x);
		return true;
	}

	@Override
	protected boolean _mouseDragged(int x, int y)
	{
		setValueFromMousePosition(x);
		return true;
	}

	private void setValueFromMousePosition(int x)
	{
		int xStart = shape.x + xStartOffset;
		int xPositionRelative = x - xStart;

		// Floors so that positions left of the first slot give a negative index, which setValue
		// clamps to 0. With valueSize 15 and padding 2, a point 40 pixels into the control gives
		// floor(38 / 15) = 2.
		int location = (int) Math.floor(xPositionRelative / (double) valueSize);
		setValue(location);
	}

	private void setValue(int setting)
	{
		if (setting < 0)
			setting = 0;

		if (setting > valuesTotal)
			setting = valuesTotal;

		// Skips the option update and onChange when the clamped slot is unchanged, so dragging
		// within one slot fires nothing.
		if (currentValue == setting)
			return;

		this.currentValue = setting;

		optionSlider.applyValue(setting);

		if (onChange != null)
			onChange.execute();
	}

	private final Color sectionColor = new Color(0x444D51);

	@Override
	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset)
	{
		int x = shape.x - xOffset;
		int y = shape.y - yOffset;
		_draw(g, x, y);
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		_draw(g, shape.x, shape.y);
	}

	protected void _draw(Graphics2D g, int x, int y)
	{
		g.setColor(sectionColor);
		g.fillRect(x, y, shape.width, shape.height);

		drawLine(g, x, y);
		drawTicks(g, x, y);
		drawSlider(g, x, y);

		if (isMouseInside)
		{
			g.setColor(DefinedColors.FormControlBorderHighlight);
			g.drawRect(x, y, shape.width, shape.height);
		}
		else
		{
			g.setColor(Color.black);
			g.drawRect(x, y, shape.width, shape.height);
		}
	}

	private void drawLine(Graphics2D g, int x, int y)
	{
		int xAt = x + xStartOffset;
		final int halfWidth = 1;
		// Starts the 3-pixel-high track at the centre of the first slot and spans valuesTotal
		// slots, so it ends at the centre of the last one.
		int xOffSet = valueSizeHalf - halfWidth;
		g.setColor(tickColor);
		g.fillRect(xAt + xOffSet, y + Utils.uiScale(10),
				valuesTotal * valueSize + halfWidth + halfWidth, 3);
	}

	private void drawSlider(Graphics2D g, int x, int y)
	{
		int xAt = x + xStartOffset;
		// The thumb fills the current slot, inset by 3 pixels on each side.
		xAt += (currentValue * valueSize);

		final int height = shape.height - 5;

		g.setColor(DefinedColors.PanelText);
		g.fillRect(xAt + 3, y + 5, valueSize - 6, height - 4);
	}

	private void drawTicks(Graphics2D g, int x, int y)
	{
		final int tickWidth = 2;
		final int tickHalfWidth = 1;
		final int tickHeight = Utils.uiScale(10);
		final int tickHeightLarge = Utils.uiScale(18);

		final int yTick = y + Utils.uiScale(7);
		final int yTickLarge = y + Utils.uiScale(3);
		int xAt = x + xStartOffset;
		final int xOffSet = valueSizeHalf - tickHalfWidth;
		g.setColor(tickColor);

		for (int v = 0; v <= valuesTotal; v++)
		{
			// Taller ticks mark the slots whose values equal minimumValue, maximumValue or defaultValue.
			int value = v + minimumValue;
			if (value == minimumValue || value == maximumValue || value == defaultValue)
				g.fillRect(xAt + xOffSet, yTickLarge, tickWidth, tickHeightLarge);
			else
				g.fillRect(xAt + xOffSet, yTick, tickWidth, tickHeight);

			xAt += valueSize;
		}
	}

	@Override
	public void resize()
	{
		recalculateSizing();
	}
}
