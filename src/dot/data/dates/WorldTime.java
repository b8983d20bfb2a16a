package dot.data.dates;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.deployment.localization.JavaScanner;

import dalrovel.StringUtils;
import dalrovel.Utils;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class WorldTime implements Serializable
{
	private static final long serialVersionUID = -806627828835767604L;

	public static final long daysPerYear = 360L;
	
	/**
	 * 100 ticks per turn, 3000 per hour, and 24 hours give 72000 per day. Then 72000 * 360 =
	 * 25920000 per year. Change these together.
	 */
	public static final int ticksPerTurn = 100;
	public static final long ticksPerHour = 3000L; 
	public static final long ticksPerDay = 72000L;
	public static final long ticksPerYear = 25920000L;
	
	public int year;
	public int day;
	public int ticks;
	
	private long worldStartTick;
	
	public byte worldTimeVersion;
	
	/**
	 * The old format used 100-day years: 72000 * 100 = 7200000 ticks per year.
	 */
	private static final long _oldDaysPerYear_ = 100L;
	private static final long _oldTicksPerYear_ = 7200000L;
	private static final long _oldStartYearIndex_ = 1220L;
	private static final long _oldStartDayIndex_ = 1L;
	
	/** A tick count of a certain landmark in the old format */
	private static final long _oldStartYearTicks_ = 8784000000L;
	
	/** The world start tick in the old format */
	private static final long _oldWorldStartTicks_ = _oldStartYearTicks_ + ticksPerDay;
	
	/** The tick count of the old world start date under the new format */
	private static final long _newWorldStartTicks_ = 31596480000L;
	
	/** The amount (in ticks) to add to the old tick counts (before daysPerYear changed) to convert them to the new format */
	private static final long _ticksAdjustment_ = _newWorldStartTicks_ - _oldWorldStartTicks_;  // 22812408000L;
	
	public WorldTime(int yearInt, int dayInt)
	{
		year = yearInt;
		day = dayInt;
		worldTimeVersion = 1;
		// A new object starts with zero elapsed time. create() calls this before adding leftover
		// ticks, so its start excludes them.
		worldStartTick = getTimeInTicks();
	}
	
	public static long daysToTicks(int days)
	{
		return ticksPerDay * days;
	}
	
	/** Creates a WorldTime from the given tick count. If that number of ticks is 0 or less then
	 * returns the 0th year, day, hour. */
	public static WorldTime create(long ticks)
	{
		if (ticks <= 0)
		{
			return new WorldTime(0, 0);
		}
		
		long remainder = ticks;
	
		// ticks is positive here. Example: 25992000 ticks gives year 1, day 1 and 0 ticks.
		int years = (int)Math.floor(remainder / (double)ticksPerYear);
		remainder = remainder - (years * ticksPerYear);
		
		int days = (int)Math.floor(remainder / (double)ticksPerDay);
	    remainder = remainder - (days * ticksPerDay);
		
		WorldTime worldTime = new WorldTime(years, days);
		worldTime.addTicks((int)remainder);
		return worldTime;
	}
	
	/** Returns the current world time in ticks (relative so adding 72000 to it would work). */
	public long getTimeInTicks()
	{
		// The multiplications are done in long, so large years do not overflow int.
		return ticks + (day * ticksPerDay) + (year * ticksPerYear);
	}
	
	public int getTurns()
	{
		return (int) (getTimeInTicks() / ticksPerTurn);
	}

	public void addHours(int hours)
	{
		// The compound assignment narrows back to int, so ticks must stay within int range.
		ticks += hours * ticksPerHour;
		resync();
	}
	
	public void addTicks(int tics)
	{
		ticks += tics;
		resync();
	}
	
	public void addTurns(int turns)
	{
		ticks += turns * ticksPerTurn;
		resync();
	}

	/** Moves ticks over to add to days and days over to add to years.
	 * Note: this needs to be called after ticks or days are manually changed. */
	private void resync()
	{
		// Only moves forward, so negative ticks are never borrowed from days. Example: 150000
		// ticks become 2 days and 6000 ticks.
		if (ticks >= ticksPerDay)
		{
			int daysToAdd = (int)(ticks / ticksPerDay);
			ticks = (int)(ticks % ticksPerDay);
			day += daysToAdd;
		}
		// Day 360 becomes day 0 of the next year. Day 361 becomes day 1 of the next year.
		if (day >= daysPerYear)
		{
			 // number of years to add
			int yearsToAdd = (int)(day / daysPerYear);
			day = (int)(day % daysPerYear);
			year += yearsToAdd;
		}
		if (GameSettings.debugMode
		&&  GameSettings.developerMode)
		{
			Utils.devDebugPrintln("y" + year + ".d" + day + ".t%05d", ticks);
		}
	}
	
	@SuppressWarnings("unused")
	private void resync_old()
	{
		while (ticks > ticksPerDay)
		{
			ticks -= ticksPerDay;
			day += 1;
		}
		
		while (day > daysPerYear)
		{
			day -= daysPerYear;
			year += 1;
		}
	}
	
	public double getHoursNoRound()
	{
		double test = ticks / (double)ticksPerHour;
		return test;
	}
	
	// Returns the number of hours into the current day, rounded to one decimal place
	public double getHoursNoOffset()
	{
		// ex. 7.5 = .5 hours past hour 7
		return Utils.round(ticks / (double)ticksPerHour, 1);
	}
	
	/**
	 * One-based. Example: 4500 ticks give 2.5.
	 */
	public double getHour()
	{
		// ex. 7.5 = .5 hours past hour 7
		return 1 + Utils.round(ticks / (double)ticksPerHour, 1);
	}
	
	public int getHourFloored()
	{
		return 1 + (int)Math.floor(ticks / (double)ticksPerHour);
	}
	
	/** Returns the number of hours that have passed since the given tick value. */
	public double getPassedHours(long compareTime)
	{
		long currentTime = getTimeInTicks();
		
		long passedTime = currentTime - compareTime;
		return passedTime / (double)ticksPerHour;
	}
	
	/** Returns the number of days that have passed since the given tick value. */
	public double getPassedDays(long compareTime)
	{
		long currentTime = getTimeInTicks();
		
		long passedTime = currentTime - compareTime;
		return passedTime / (double)ticksPerDay;
	}
	
	/** Determines the number of hours between the two given tick count, by comparing starTimeTicks - afterTimeTicks. */
	public static double getPassedHours(long starTimeTicks, long afterTimeTicks)
	{
		// Positive when the first argument is the later time.
		long passedTime = starTimeTicks - afterTimeTicks;
		return passedTime / (double)ticksPerHour;
	}
	
	/** Returns the number of ticks that have passed since the given tick value. */
	public double getPassedTicks(long compareTime)
	{
		long currentTime = getTimeInTicks();
		
		long passedTime = currentTime - compareTime;
		return passedTime;
	}
	
	public String toStringDisplay()
	{
		// Year and day are shown one-based.
		final String timeString = GameContextService.L("Year %1$s, Day %2$s, Hour %3$s", year + 1, day + 1, getHourFloored());
		return timeString;
	}
	
	/**
	 * Shows the time as a span. Hours are left out once year > 0 or day > 1.
	 */
	public String toStringDisplaySpan()
	{
		String displayString = "";
		
		boolean didAdd = false;
		if (year > 0)
		{
			displayString += StringUtils.pluralizeLocal(year, JavaScanner.M("year"));
			didAdd = true;
		}
		
		if (day > 0)
		{
			if (year > 0)
			{
				displayString += ",";
			}
			
			displayString += " ";
			displayString += StringUtils.pluralizeLocal(day, JavaScanner.M("day"));
			didAdd = true;
		}
		
		if (year > 0 || day > 1)
		{
			return displayString;
		}
		
		double hours = this.getHoursNoOffset();
		if (hours == 0)
		{
			if (!didAdd)
			{
				displayString += "0 " + GameContextService.L("hours");
			}
 		}
		else
		{
			if (didAdd)
			{
				displayString += ", ";
			}
			// Above 4 hours, or after a day, the fraction is dropped. Example: 4.5 stays 4.5, 5.5
			// becomes 5.
			if (hours > 4 || didAdd)
			{
				hours = (int)hours;
			}
			displayString += StringUtils.pluralizeLocal(hours, JavaScanner.M("hour"));
		}
		
		return displayString;
	}
	
	public long getTimeSinceStartInTicks()
	{
		return getTimeInTicks() - worldStartTick;
	}
	
	public double hoursSinceStart()
	{
		long timeSinceStartInTicks = getTimeSinceStartInTicks();
		// Returns the one-based hour within the day of the elapsed span, so it wraps daily.
		// Example: 75000 ticks give 2.0.
		return WorldTime.create(timeSinceStartInTicks).getHour();
	}
	
	public WorldTime copy()
	{
		// The copy keeps the source's worldStartTick.
		WorldTime copy = WorldTime.create(getTimeInTicks());
		copy.worldTimeVersion = worldTimeVersion;
		copy.worldStartTick = worldStartTick;
		return copy;
	}
	
	/** Takes a tick-count for days-per-year that was previously fixed at 100 and converts it to the new format.
	 * @return The adjusted tick-count. No adjustment is done for ticks before the old start year and for ticks
	 * at or after the new world start, which are already in the new format. */
	public static long adjustTicksToNewDaysPerYear(long ticks)
	{
		// No adjustment for ticks before the old start year
		if (ticks < _oldStartYearTicks_)
		{
			return ticks;
		}
		
		// Already in the new format; we don't want to go converting things twice
		if (ticks >= _newWorldStartTicks_)
		{
			return ticks;
		}
		
		// Example: the old world start 8784072000 maps to 31596480000.
		return ticks + _ticksAdjustment_;
	}
	
	/** Converts an old-format time to the new format when loading from a save. */
	@SuppressWarnings("unused")
	private Object readResolve() throws ObjectStreamException
	{
		// Fields missing from an old save deserialize as 0, and the constructor sets 1, so only
		// old saves are converted.
		if (worldTimeVersion != 0)
		{
			return this;
		}
		
		long ticks = this.ticks
				+ (this.day * ticksPerDay)
				+ (this.year * _oldTicksPerYear_);
		
		long newTicks = ticks + _ticksAdjustment_;
		WorldTime replacement = WorldTime.create(newTicks);
		
		// Both values are shifted by the same amount, so getTimeSinceStartInTicks is unchanged.
		// The replacement has version 1 and is not converted again.
		replacement.worldStartTick = this.worldStartTick + _ticksAdjustment_;
		
		return replacement;
	}
}
