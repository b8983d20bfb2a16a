package dot;

public class GameVersion {
    /*
     * A raw number that represents the external version of the game.
     */
    public final static Float versionCompatibleId = 5.92f;

    /*
     * A raw number that represents the version of the executable.
     */
    public final static Float versionId = 5.92f;

    /*
     * A human readable version string.
     */
    public final static String currentVersion = "0.6.2d";


    public static String buildCommit = "9d0da29d 2026.09.16 05:53Z";

    /**
     * The part added to the version url.
     */
    public final static String currentVersionUrl = "0-6-2";

    public final static String versionDate = "September 16 Update";


    /**
     * A long version that can be read as a date, and then parsed as a number.
     */
    public final static Long versionValue = 20250304L;

    /**
     * Parses currentVersion. When the string is malformed it logs a warning and still returns
     * null, so callers must handle a null result.
     */
    public static GameVersionValue getVersionValue() {
        var result = GameVersionValue.of(GameVersion.currentVersion);
        if (result == null) {
            Logger.warning("GameVersion.currentVersion '" + GameVersion.currentVersion + "' is malformed.");
        }
        return result;
    }
}
