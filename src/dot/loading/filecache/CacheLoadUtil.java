/*
 * Loads XML data and images either from game resources or from an in-memory cache, chosen by the
 * global GameSettings.cacheSetting. In Load mode, lookups go only to the static fileCache and
 * imageCache maps, and a missing entry throws. prepareCache fills those maps from a serialized
 * FileCache resource. In Create mode, each resource is read normally and the result is also stored
 * in those maps, and with them in the FileCache that setCache installed. Images from loadImage are
 * paired with a companion image at the path given by NormalArt.fileOf, when one exists.
 */
package dot.loading.filecache;

import dot.Logger;
import dot.data.debug.CacheSetting;
import dot.data.debug.GameSettings;
import dot.loading.ModuleCacheSetting;

import dalrovel.StringUtils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.NormalArt;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class CacheLoadUtil {
	/**
	 * Keys are resource paths. Images cached in Create mode hold PNG bytes, and XML entries hold
	 * the transformed result rather than the parsed value.
	 */
	private static HashMap<String, byte[]> imageCache;
	public static HashMap<String, Object> fileCache;

	public static void setImageCache(HashMap<String, byte[]> imageCache) {
		CacheLoadUtil.imageCache = imageCache;
	}

	/**
	 * After this, Load-mode lookups throw and Create-mode loads read resources without storing
	 * them.
	 */
	public static void clearCache(){
		imageCache = null;
		fileCache = null;
	}

	public static void setFileCache(HashMap<String, Object> fileCache) {
		CacheLoadUtil.fileCache = fileCache;
	}
	
	//Memoizes the transformed result of the XML load in the file cache
	public static <T, R> R loadXmlFile(String file, Class<T> valueType, Class<R> dataType, Function<T, R> transform) {
		// Load mode never reads resources. A missing entry, a null map or a value of the wrong
		// type all end in the exception below.
		if (GameSettings.cacheSetting == CacheSetting.Load) {
			if(fileCache != null){
				Object fileObject = fileCache.get(file);
				if(fileObject != null){
					if (dataType.isInstance(fileObject)) {
						return dataType.cast(fileObject);
					}
					else{
						// Falls through to the exception after the warning.
						Logger.warning("Unexpected data type");
					}
				}
			}
			throw new RuntimeException("Cached file does not exist: " + file);
		}
		else {
			R data;
			try {
				// Class.getResourceAsStream resolves relative paths against the package of
				// StringUtils; a leading '/' makes the path absolute.
				InputStream stream = StringUtils.class.getResourceAsStream(file);
				T value = StringUtils.readXml(stream, valueType);
				data = transform.apply(value);
			}
			catch (IOException exception) {
				throw new RuntimeException("Failed to parse XML resource " + file
						+ ": " + exception.getMessage(),
						exception);
			} catch (NullPointerException exception){
				throw new RuntimeException("Null error parsing resource "+file, exception);
			} catch (Exception exception){
				throw new RuntimeException("Error parsing resource "+file, exception);
			}
			// Only Create mode stores the result. Any setting other than Load or Create just reads
			// the resource each time.
			if (GameSettings.cacheSetting == CacheSetting.Create) {
				if (fileCache != null) {
					fileCache.put(file, data);
				}
			}
			return data;
		}
	}

	/**
	 * With the identity transform, the cached object is the parsed value itself.
	 */
	public static <T> T loadXmlFile(String file, Class<T> valueType){
		return loadXmlFile(file, valueType, valueType, x -> x);
	}

	/**
	 * Never reads or fills the caches and does no pairing; any failure returns null.
	 */
	public static BufferedImage loadImageIgnoreCache(String file) {
		BufferedImage image = null;
		try (InputStream stream = CacheLoadUtil.class.getResourceAsStream(file)) {
			BufferedImage preImage = ImageIO.read(stream);
			return GraphicsUtility.toCompatibleImage(preImage);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * WARNING: When loading from the cache, the image must already be in it.
	 */
	public static BufferedImage loadImage(String file) {
		// Turns off ImageIO's temporary disk cache files for stream reads; this setting is global
		// to ImageIO.
		ImageIO.setUseCache(false);
		if (GameSettings.cacheSetting == CacheSetting.Load) {
			if (imageCache != null) {
				byte[] bytes = imageCache.get(file);
				if (bytes != null) {
					ByteArrayInputStream inputSteam = new ByteArrayInputStream(bytes);
					try {
						BufferedImage preImage = ImageIO.read(inputSteam);
						BufferedImage cached = GraphicsUtility.toCompatibleImage(preImage);
						pairNormals(file, cached);
						return cached;
					}
					catch (IOException e) {
						Logger.exception(e);
						// A corrupt cached entry gives a 24x24 error image instead of throwing.
						return GraphicsUtility.errorImage(24, 24);
					}
				}
			}
			throw new RuntimeException("Cached file does not exist: " + file);
		}
		else {
			BufferedImage image = null;
			try (InputStream stream = CacheLoadUtil.class.getResourceAsStream(file)) {
				BufferedImage preImage = ImageIO.read(stream);
				image = GraphicsUtility.toCompatibleImage(preImage);
			}
			catch (Exception e) {
				// A failure is fatal in Create or developer mode. Otherwise it is logged and a
				// 24x24 error image stands in.
				if (GameSettings.cacheSetting == CacheSetting.Create || GameSettings.developerMode) {
					throw new RuntimeException("Failed to load image " + file, e);
				}
				else {
					Logger.exception(e);
					return GraphicsUtility.errorImage(24, 24);
				}
			}
			if (GameSettings.cacheSetting == CacheSetting.Create) {
				if (imageCache != null) {
					// The image is re-encoded as PNG, so the cached bytes are PNG whatever the
					// source format was.
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					try {
						ImageIO.write(image, "png", stream);
					}
					catch (IOException e) {
						throw new RuntimeException("Failed to prepare cached image " + file);
					}
					byte[] bytes = stream.toByteArray();
					imageCache.put(file, bytes);
					try {
						stream.close();
					}
					catch (IOException e) {
						throw new RuntimeException("Failed to prepare cached image " + file);
					}
				}
			}
			// Pairing runs after caching; the companion image is cached under its own path by
			// loadImageOptional.
			pairNormals(file, image);
			return image;
		}
	}
	
	/**
	 * Does nothing for a null image; a missing companion image is not an error.
	 */
	private static void pairNormals(String file, BufferedImage image){
		if (image == null) return;

		BufferedImage normal = loadImageOptional(NormalArt.fileOf(file));
		if (normal != null){
			NormalArt.pair(image, normal);
		}
	}

	//Like loadImage, except that it returns null when the image is missing or can't be read
	public static BufferedImage loadImageOptional(String file) {
		if (GameSettings.cacheSetting == CacheSetting.Load) {
			if (imageCache == null) return null;

			byte[] bytes = imageCache.get(file);
			if (bytes == null) return null;

			try {
				return GraphicsUtility.toCompatibleImage(ImageIO.read(new ByteArrayInputStream(bytes)));
			} catch (Exception exception) {
				Logger.exception(exception);
				return null;
			}
		} else {
			BufferedImage image;
			try (InputStream stream = CacheLoadUtil.class.getResourceAsStream(file)) {
				// A missing resource returns null without logging anything.
				if (stream == null) return null;
				image = GraphicsUtility.toCompatibleImage(ImageIO.read(stream));
			} catch (Exception exception) {
				Logger.exception(exception);
				return null;
			}
			if (GameSettings.cacheSetting == CacheSetting.Create) {
				// A null image is not cached.
				if (imageCache != null && image != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					try {
						ImageIO.write(image, "png", stream);
						imageCache.put(file, stream.toByteArray());
						stream.close();
					} catch (IOException exception) {
						throw new RuntimeException("Failed to prepare cached image " + file);
					}
				}
			}
			return image;
		}
	}

	/**
	 * Reads the resource with Java deserialization. It returns null when the resource is absent or
	 * when an IO or class-lookup error occurs; those errors print a stack trace. A wrong type
	 * makes Class.cast throw ClassCastException, which is not caught.
	 */
	public static <T> T loadFile(String fileName, Class<T> valueType){
		FileOutputStream fos = null;
		try{

			InputStream stream = CacheLoadUtil.class.getResourceAsStream(fileName);
			if(stream == null){
				return null;
			}
			ObjectInputStream inputStream = new ObjectInputStream(stream);
			Object object = inputStream.readObject();
			T data = valueType.cast(object);
			inputStream.close();
			return data;
		} catch (ClassNotFoundException | IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Serializes the object to resources/fileName under the working directory, replacing any
	 * existing file; errors are printed, not thrown.
	 */
	public static <T> void saveFile(T object, String fileName){
		try{
			String projectDir = System.getProperty("user.dir");
			File directoryNew = new File(projectDir);
			String fullPath = directoryNew.getCanonicalPath() + File.separator + "resources"+File.separator+fileName;
			System.out.println("OUTPUT FILE: "+fullPath);
			File file = new File(fullPath);
			
			try (FileOutputStream fileOut = new FileOutputStream(file);
					ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
				objectOut.writeObject(object);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The static maps become the FileCache's own maps, so later Create-mode loads write straight
	 * into this FileCache.
	 */
	public static void setCache(FileCache fileCache) {
		setFileCache(fileCache.xmlFiles);
		setImageCache(fileCache.imageFiles);
	}

	//Returns the loaded or newly created cache, or null if no cache is in use
	public static FileCache prepareCache(String cacheFileName, ModuleCacheSetting cacheSetting){
		FileCache fileCache = null;

		boolean enabledCachedLoading = GameSettings.cacheSetting == CacheSetting.Load;
		// The serialized cache is loaded only when the global setting is Load and the module
		// setting is Standard. If loading fails, the old static maps stay as they were and null is
		// returned.
		if(enabledCachedLoading && cacheSetting == ModuleCacheSetting.Standard){
			fileCache = CacheLoadUtil.loadFile(cacheFileName, FileCache.class);
			if(fileCache != null){
				setCache(fileCache);
			}
			else{
				Logger.warning("Failed to load module data");
			}
		}

		boolean createNewCacheFiles = GameSettings.cacheSetting == CacheSetting.Create;
		// The OR means that global Create with module IgnoreCache skips the first block but still
		// installs a new empty FileCache.
		if(createNewCacheFiles || cacheSetting == ModuleCacheSetting.RecreateCache){
			fileCache = new FileCache();
			setCache(fileCache);
		}

		return fileCache;
	}
}
