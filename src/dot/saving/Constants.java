/*
 * Fixed names for the save folders, the player file and the zone cache file, plus the extensions
 * of saved games and zone files.
 */
package dot.saving;

public class Constants
{
    public static final String saveGameExtension = "dotsave";
    public static final String playerFileName = "player.dat";
    public static final String zoneCacheFileName = "zonelist.dat";
    public static final String zoneFileExtension = "dat";
    public static final String saveGameDirectory = "saves";
    public static final String zonesDirectory = "zones";
}
