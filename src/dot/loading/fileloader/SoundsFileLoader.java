/*
 * Reads sound definitions from XML and registers a SoundEffect in SoundBank for each one. An entry
 * with a folder attribute expands into one sound per file found in that folder. Any other entry
 * names a single file. Two optional GameSettings checks run for each sound: that the resource
 * exists, and that its audio format matches 44.1 kHz, 16-bit, stereo, signed little-endian PCM.
 */
package dot.loading.fileloader;

import dot.Logger;
import dot.data.debug.GameSettings;
import dot.data.sounds.SoundBank;
import dot.data.sounds.SoundEffect;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.filecache.FileData;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.sounds.SoundXml;
import dot.loading.xml.sounds.SoundsXml;

import dalrovel.FileUtils;
import dalrovel.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SoundsFileLoader implements IFileLoader {
	private String file;
	
	public SoundsFileLoader(String file) {
		this.file = file;
	}
	
	public String getFile() { return file; }
	
	public void load() {
		SoundsXml data = null;
		
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/"+file, SoundsXml.class);
		} else {
			data = CacheLoadUtil.loadXmlFile(file, SoundsXml.class);
		}
		loadSounds(data);
	}
	
	private void loadSounds(SoundsXml soundsXml) {
		for(SoundXml soundXml : soundsXml.sounds) {
			// Each generated entry sets only a name and a file path. For example, hit.wav in the
			// folder becomes a sound named hit that points at that file's path.
			if(soundXml.folder != null) {
				ArrayList<FileData> fileList = FileUtils.getFilesInFolder(soundXml.folder);
				for(FileData file : fileList) {
					SoundXml autoLoadSound = new SoundXml();
					autoLoadSound.name = FileUtils.removeFileExtension(file.name);
					autoLoadSound.file = file.path;
					loadSound(autoLoadSound);
				}
			} else {
				loadSound(soundXml);
			}			
		}
	}
	
	private void loadSound(SoundXml soundXml) {
		SoundEffect soundEffect = new SoundEffect();		
		soundEffect.key = LoadUtil.readKey(soundXml.name);
		soundEffect.file = soundXml.file;
		if(GameSettings.fileExistsChecks) {			
			// Resources are resolved through the StringUtils class, so the file path must work as
			// a classpath resource name.
			if (StringUtils.class.getResource(soundXml.file) == null) {
				throw new RuntimeException("Sound does not exist: " + soundXml.file);
			}
		}
		if(GameSettings.validSoundsCheck) {
			validateSoundFormat(soundXml.file);
		}
		// A missing volume means full volume, 1.
		if(soundXml.volume != null) {
			soundEffect.volume = soundXml.volume;
		} else {
			soundEffect.volume = 1;
		}
		SoundBank.instance.put(soundEffect.key, soundEffect);
	}
	
	private void validateSoundFormat(String filePath) {
		try (InputStream inputStream = StringUtils.class.getResourceAsStream(filePath)) {
			if(inputStream == null) {
				throw new RuntimeException("Sound file not found: " + filePath);
			}
			AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(inputStream);
			AudioFormat format = audioInputStream.getFormat();
			AudioFormat expectedFormat = new AudioFormat(
					44100, // 44K samples per second
					16,    // 16 bits per sample
					2,     // 2 channels
					true,  // Signed
					false  // Little endian
					);

			// A format mismatch is only logged, so the sound still loads. For example, a 48000 Hz
			// file logs both formats and loading continues. Files that are unreadable or in an
			// unsupported format throw instead.
			if (format.getSampleRate() != expectedFormat.getSampleRate() ||
					format.getSampleSizeInBits() != expectedFormat.getSampleSizeInBits() ||
					format.getChannels() != expectedFormat.getChannels() ||
					format.getEncoding() != expectedFormat.getEncoding() ||
					format.isBigEndian() != expectedFormat.isBigEndian()) {
				Logger.information("Invalid audio format for file: " + filePath + "\nExpected: " + expectedFormat + "\nFound: " + format);
			}			
		} catch (UnsupportedAudioFileException e) {
			throw new RuntimeException("Unsupported audio file: " + filePath, e);
		} catch (IOException e) {
			throw new RuntimeException("Error reading audio file: " + filePath, e);
		}
	}
}
