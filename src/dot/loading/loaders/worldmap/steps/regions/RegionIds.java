/*
 * Byte ids for overworld regions, matched against TerritoryGrowth.territoryId and the region
 * territory layer; Empty is -1, and the rest are distinct values from 1 to 7.
 */
package dot.loading.loaders.worldmap.steps.regions;

public class RegionIds
{
    public static final byte	Empty				= -1;
    public static final byte	Greenhaven			= 1;
    public static final byte	GreenhavenOuter		= 7;
    public static final byte	HighCrownPeaks		= 2;
    public static final byte	SunScorchedWastes	= 3;
    public static final byte	WhisperingGlade		= 4;
    public static final byte	AshenCaldera		= 5;
    public static final byte	Mirelands			= 6;
}
