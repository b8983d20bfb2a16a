/*
 * Reads music-track XML and registers a MusicTrack per entry in MusicTracksBank under its key.
 * Keys and paths have whitespace stripped. When GameSettings.checkRequirements is set, the main
 * file and the optional intro file are each checked as classpath resources, and a missing one
 * aborts loading with an exception. The field is final and the only constructor takes the path, so
 * every instance has a file.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.sounds.MusicTrack;
import dot.data.sounds.MusicTracksBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.musictracks.MusicTrackXml;
import dot.loading.xml.musictracks.MusicTracksXml;

import dalrovel.StringUtils;


public class MusicFileLoader implements IFileLoader
{
	private final String file;

	@Override
	public String getFile()
	{
		return file;
	}

	public MusicFileLoader(String file)
	{
		this.file = file;
	}

	@Override
	public void load()
	{
		MusicTracksXml data = null;

		if (GameSettings.outsideLoad)
		{
			data = StringUtils.readXmlOutside("modules/" + this.file, MusicTracksXml.class);
		}
		else
		{
			data = CacheLoadUtil.loadXmlFile(this.file, MusicTracksXml.class);
		}

		// A null musicTracks list fails here with a NullPointerException, since no null check is
		// made.
		for (MusicTrackXml musicTrackXml : data.musicTracks)
		{
			load(musicTrackXml);
		}
	}

	private void load(MusicTrackXml musicTrackXml)
	{
		MusicTrack musicTrack = new MusicTrack();

		// Stripping whitespace keeps indentation or line breaks inside XML values out of the bank
		// keys and resource paths.
		musicTrack.key = StringUtils.removeWhitespace(musicTrackXml.key);
		musicTrack.file = StringUtils.removeWhitespace(musicTrackXml.file);

		if(GameSettings.checkRequirements)
		{
			// Class.getResource resolves a name without a leading "/" relative to this class's
			// package, so track paths normally need to be absolute to be found.
			if(this.getClass().getResource(musicTrack.file) == null)
			{
				throw new RuntimeException("File missing - " + musicTrack.file);
			}
		}
		// The intro file is optional and gets the same whitespace stripping and existence check as
		// the main file.
		if(musicTrackXml.introFile != null)
		{
			musicTrack.introFile = StringUtils.removeWhitespace(musicTrackXml.introFile);

			if(GameSettings.checkRequirements)
			{
				if(this.getClass().getResource(musicTrack.introFile) == null)
				{
					throw new RuntimeException("File missing - " + musicTrack.introFile);
				}
			}
		}

		MusicTracksBank.instance.put(musicTrack.key, musicTrack);
	}
}
