/*
 * Writes the hard-coded version string, without a trailing newline, to build/version.txt.
 */
package dot.deployment;

import dalrovel.FileUtils;

public class MainOutputVersion {
	public static void main(String[] args) {
		String version = "0.6.2d";
		FileUtils.overwriteToFileNoNewline("build/version.txt", version);
	}
}
