package dalrovel;

import dot.GameVersion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

/**
 * Describes the checked out commit for development builds, in the same form as
 * GameVersion.buildCommit: the 8 digit short hash, then the commit time in UTC, e.g.
 * "9d0da29d 2026.09.16 05:53Z".
 */
public class DevBuildInfo {

	private static final DateTimeFormatter commitTimeFormat = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm'Z'")
			.withZone(ZoneOffset.UTC);

	/**
	 * Asks git in the working directory. When git is missing or fails, the built-in
	 * GameVersion.buildCommit is returned unchanged.
	 */
	public static String compute() {
		try {
			Process process = new ProcessBuilder("git", "log", "-1", "--format=%H %ct")
					.redirectErrorStream(true)
					.start();

			String line;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				line = reader.readLine();
			}

			if (!process.waitFor(10, TimeUnit.SECONDS)) {
				process.destroy();
				return GameVersion.buildCommit;
			}
			if (process.exitValue() != 0 || line == null) {
				return GameVersion.buildCommit;
			}

			String[] parts = line.trim().split(" ");
			if (parts.length != 2 || parts[0].length() < 8) {
				return GameVersion.buildCommit;
			}

			String shortHash = parts[0].substring(0, 8);
			Instant commitTime = Instant.ofEpochSecond(Long.parseLong(parts[1]));
			return shortHash + " " + commitTimeFormat.format(commitTime);
		}
		catch (Exception ex) {
			return GameVersion.buildCommit;
		}
	}
}
