/*
 * Reads a music package XML file, from the modules folder when GameSettings.outsideLoad is set or
 * through CacheLoadUtil otherwise, and registers one MusicPackage per entry in MusicPackagesBank.
 * Track keys are resolved through MusicTracksBank, so tracks must already be registered there for
 * these lookups to find them.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.sounds.MusicPackage;
import dot.data.sounds.MusicPackagesBank;
import dot.data.sounds.MusicTrack;
import dot.data.sounds.MusicTracksBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.musicpackages.MusicPackageXml;
import dot.loading.xml.musicpackages.MusicPackagesXml;

import dalrovel.StringUtils;

public class MusicPackagesLoader implements IFileLoader
{
    private final String file;

    public MusicPackagesLoader(String file)
    {
        this.file = file;
    }

    @Override
    public String getFile()
    {
        return this.file;
    }

    @Override
    public void load()
    {
        MusicPackagesXml data = null;
        if (GameSettings.outsideLoad)
        {
            data = StringUtils.readXmlOutside("modules/" + this.file, MusicPackagesXml.class);
        }
        else
        {
            data = CacheLoadUtil.loadXmlFile(this.file, MusicPackagesXml.class);
        }
        // Packages are registered in file order. A null musicPackages array makes this for-each
        // throw NullPointerException.
        for (MusicPackageXml musicPackageXml : data.musicPackages)
        {
            this.load(musicPackageXml);
        }
    }

    private void load(MusicPackageXml musicPackageXml)
    {
        MusicPackage musicPackage = new MusicPackage();
        // The bank key is the XML key after StringUtils.removeWhitespace, and that same value is
        // stored on the package.
        musicPackage.key = StringUtils.removeWhitespace(musicPackageXml.key);
        musicPackage.musicTracks = LoadUtil.readItems(musicPackageXml.musicTracks, (String input) ->
        {
            return MusicTracksBank.instance.get(input);
        });
        MusicPackagesBank.instance.put(musicPackage.key, musicPackage);
    }
}
