package dot.loading.fileloader;

public interface IFileLoader {

    // Indicate that the object will have a load() method, and specify how it
    // should be loaded.
    public void load();

    /**
     * Path of the XML file; it is prefixed with "modules/" for outside loading.
     */
    public String getFile();
}
