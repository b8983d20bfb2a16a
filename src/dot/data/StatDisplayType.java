/*
 * Names four ways to show a stat value and formats a number for a given display type. It picks the
 * branch by comparing against the shared constants by identity.
 */
package dot.data;

import dalrovel.Utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class StatDisplayType
{
	public static StatDisplayType			Flat			= new StatDisplayType("flat");
	public static StatDisplayType			Percent			= new StatDisplayType("percent");
	public static StatDisplayType			PercentFlipped	= new StatDisplayType("PercentFlipped");
	public static StatDisplayType			Boolean			= new StatDisplayType("boolean");
	public final String						key;

	public StatDisplayType(String key)
	{
		this.key = key;

	}

	/**
	 * The lookup ignores case. Any other text throws a RuntimeException.
	 */
	public static StatDisplayType get(String type)
	{
		switch (type.toLowerCase())
		{
		case "flat":
			return Flat;
		case "percent":
			return Percent;
		case "boolean":
			return Boolean;
		case "percent_flipped":
			return PercentFlipped;
		default:
		{
			throw new RuntimeException("Unrecognized stat display type " + type);
		}
		}
	}

	public static String format(StatDisplayType displayType, double value)
	{
		if (displayType == Flat)
		{
			// Shows at most two decimals, rounded down, in the default locale's format, so 3.456
			// becomes 3.45.
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setRoundingMode(RoundingMode.FLOOR);
			return "" + df.format(value);
		}
		else if (displayType == Percent)
		{
			// A fraction becomes a percentage, so 0.25 gives 25.
			double amount = value * 100;
			return percentDisplay(amount);
		}
		else if (displayType == PercentFlipped)
		{
			// The sign is flipped as well, so 0.25 gives -25.
			double amount = -value * 100;
			return percentDisplay(amount);

		}
		else if (displayType == Boolean)
		{
			// Boolean stats show no number at all.
			return "";
		}

		// Reached only for an instance made through the public constructor; it gives the plain
		// double text.
		return value + "";
	}

	/**
	 * When Utils.countDecimals gives 0, the amount is cast to int and shown with a percent sign.
	 * Otherwise the decimal count is capped at 2 and passed to Utils.stripDecimals.
	 */
	private static String percentDisplay(double amount)
	{
		amount = Utils.stripTinyDecimals(amount);
		int decimals = Utils.countDecimals(amount);
		if (decimals == 0)
		{
			return (int) amount + "%";
		}

		if (decimals > 2)
		{
			decimals = 2;
		}

		double stripValue = Utils.stripDecimals(amount, decimals);
		return stripValue + "%";
	}
}
