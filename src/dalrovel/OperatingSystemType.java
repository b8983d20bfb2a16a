package dalrovel;

/**
 * The operating system the game runs on, as detected by Utils.getOperatingSystem. Anything that
 * is neither Windows nor macOS counts as Linux.
 */
public enum OperatingSystemType {
	Windows,
	Mac,
	Linux
}
