/*
 * Named audio buffer sizes in frames with display labels, looked up by constant name through a
 * static map.
 */
package dot.data.debug;

import java.util.HashMap;

public enum AudioBufferProfile {
	Auto(0, "Auto"),
	LowLatency(1024, "Low Latency"),
	Balanced(2048, "Balanced"),
	Stable(4096, "Stable"),
	;

	public final int frames;
	public final String description;

	/**
	 * Keyed by name(), so getByKey("LowLatency") finds a profile, while "Low Latency" or null
	 * returns null.
	 */
	public static final HashMap<String, AudioBufferProfile> audioBufferProfileByKey;
	static {
		audioBufferProfileByKey = new HashMap<>();
		for (AudioBufferProfile profile : values()) {
			audioBufferProfileByKey.put(profile.name(), profile);
		}
	}

	AudioBufferProfile(int frames, String description) {
		this.frames = frames;
		this.description = description;
	}

	public static AudioBufferProfile getByKey(String key) {
		return audioBufferProfileByKey.get(key);
	}
}
