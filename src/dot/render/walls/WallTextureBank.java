/*
 * Keeps one shared registry of wall textures, indexed both by string key and by byte id, so either
 * lookup reaches the same object. set writes into both maps and replaces any earlier entry. The
 * get overloads throw on an unknown key instead of returning null.
 */
package dot.render.walls;

import dot.GameContextService;
import dot.Logger;

import java.util.HashMap;

public class WallTextureBank
{
    public static WallTextureBank instance = new WallTextureBank();

    public HashMap<String, WallTexture> wallTexturesByKey;
    public HashMap<Byte, WallTexture> wallTexturesById;

    private WallTextureBank()
    {
        wallTexturesByKey = new HashMap<>();
        wallTexturesById = new HashMap<>();
    }

    public WallTexture get(Byte key)
    {
        WallTexture item = wallTexturesById.get(key);
        if (item == null)
            throw new RuntimeException("Unrecognized key " + key);
        return item;
    }

    /**
     * Registration always overwrites both maps, even when the key is null. Duplicates are only
     * reported, and only while newGameCount plus loadGameCount is zero or less, so registering
     * again after a game has started or loaded makes no warning.
     */
    public WallTexture set(WallTexture wallTexture)
    {
        GameContextService service = GameContextService.serviceLocator;

        String key = wallTexture.key;
        byte id = wallTexture.id;

        if (key == null)
            Logger.warning("Key for the wall texture " + wallTexture + " is null.");

        WallTexture existingByKey = wallTexturesByKey.put(key, wallTexture);
        WallTexture existingById = wallTexturesById.put(id, wallTexture);

        boolean itemCountCache = service.newGameCount + service.loadGameCount <= 0;

        if (itemCountCache)
        {
            // Setting the same instance again is not treated as a duplicate; only a different
            // object under the same key or id warns.
            if (existingByKey != null && existingByKey != wallTexture)
                Logger.warning("Wall Texture '" + key + "' exists: " + existingByKey + " / " + wallTexture);
            if (existingById != null && existingById != wallTexture)
                Logger.warning("Wall Texture " + id + " exists: " + existingById + " / " + wallTexture);
        }
        
        return wallTexture;
    }

    public void ensureExists(String key)
    {
        WallTexture lesson = wallTexturesByKey.get(key);

        if (lesson == null)
            throw new RuntimeException(getClass().getSimpleName() + " does not contain " + key);
    }

    public WallTexture get(String key)
    {
        WallTexture item = wallTexturesByKey.get(key);
        if (item == null)
            throw new RuntimeException("Unrecognized key " + key);
        return item;
    }
}
