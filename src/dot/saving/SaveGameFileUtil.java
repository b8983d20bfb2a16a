package dot.saving;

import dot.Logger;
import dot.saving.files.SavedGameFile;

import dalrovel.FileUtils;
import dalrovel.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;

public class SaveGameFileUtil {

    /**
     * Change the saveData savedGameFile parameters so that should a new save file
     * be created, it is in the correct location, based on the character name.
     */
    static public void resetSaveDirectory(SavedGameFile saveData, String playerName) {
        saveData.saveCreationDate = null;
        saveData.saveDirectory = getSaveDirectoryPath(saveData, playerName);
    }

    /**
     * Returns a list of files of type SavedGameFileMetaData in the save games directory
     */
    static public ArrayList<SavedGameFileMetaData> getSaveFiles() {
        ArrayList<SavedGameFileMetaData> savedGameFiles = new ArrayList<>();

        String saveGamePath = FileUtils.getAdjustedFilePathWithOSFix("saves");
        File saveDirectory = new File(saveGamePath);

        saveDirectory.mkdirs();

        SavedGameFileMetaData savedGameFile;

        File[] directories = saveDirectory.listFiles(File::isDirectory);

        for (File directory : directories) {
            savedGameFile = getSaveFileMetaData(directory);
            if (savedGameFile != null) {
                savedGameFiles.add(savedGameFile);
            }
        }

        savedGameFiles.sort(SavedGameFileMetaData.creationDateComparator);

        return savedGameFiles;

    }

    /**
     * WARNING - this reads the save file from disk, which is a relatively expensive operation.
     * Only use when necessary
     */
    static public SavedGameFileMetaData getSaveFileMetaData(File directory) {

        var saveFile = getSaveFile(directory);
        if (saveFile == null) {
            return null;
        }

        SavedGameFileMetaData savedGameFile = new SavedGameFileMetaData();

        String fileName = FileUtils.getFileWithoutExtension(saveFile.getName());
        savedGameFile.fileName = fileName;

        String filePath = saveFile.getPath();
        savedGameFile.filePath = filePath;

        Date creationDate = FileUtils.getFileCreationDate(saveFile);
        savedGameFile.fileCreationDate = creationDate;

        try (FileInputStream is = new FileInputStream(savedGameFile.filePath);
             ObjectInputStream ois = new ObjectInputStream(is)) {
            savedGameFile.file = (SavedGameFile) ois.readObject();
        }
        catch (Exception e) {
            // There may have been a problem loading the saved game (wrong file version perhaps)
            e.printStackTrace();
            return null;
        }

        if (savedGameFile.file == null) {
            savedGameFile.file = new SavedGameFile();
        }

        // If a saved game was moved from one folder to another or the save file name
        // was changed after creating it, correct the name to match the load directory

        // The saved game directory information is used else where so it needs to be
        // in sync with the true file path.

        String actualLocalPath = FileUtils.getLocalPath(directory);
        String expectedPath = savedGameFile.file.saveDirectory;

        if (!actualLocalPath.equals(expectedPath)) {
            Logger.warning(
                    "Expected save file to be in folder " + expectedPath +
                            " instead it's in " + actualLocalPath +
                            ". Changing path."
            );
            savedGameFile.file.saveDirectory = actualLocalPath;
        }


        return savedGameFile;
    }

    private static File getSaveFile(File directory) {

        if (directory == null) {
            return null;
        }

        File[] files = directory.listFiles();

        for (File file : files) {
            if (file == null) {
                continue;
            }
            String fileName = file.getName();
            if (fileName.endsWith("dotsave")) {
                return file;
            }
        }

        return null;
    }

    public static String createSaveName(String name) {
        // Lower-case, turn spaces into underscores and drop anything that isn't a word character.
        name = name.toLowerCase();
        name = name.replace(" ", "_");
        name = name.replaceAll("(?U)[^\\w\\_]", "");
        name = name.replaceAll("_+", "_");

        return name;
    }

    public static String getAutoSaveDirectory(SavedGameFile saveData, String playerName) {
        chooseStaticSaveDirectoryIfMissing(saveData, playerName);

        return "saves/" + saveData.staticSaveDirectory + "_auto";
    }

    public static String getQuickSaveDirectory(SavedGameFile saveData, String playerName) {
        chooseStaticSaveDirectoryIfMissing(saveData, playerName);

        return "saves/" + saveData.staticSaveDirectory + "_quick";
    }

    public static void chooseStaticSaveDirectoryIfMissing(SavedGameFile saveData, String playerName) {
        if (saveData.staticSaveDirectory == null) {
            saveData.staticSaveDirectory = getStaticSaveDirectory(saveData, playerName);
        }
    }

    public static void chooseStaticSaveDirectory(SavedGameFile saveData, String playerName) {
        saveData.staticSaveDirectory = getStaticSaveDirectory(saveData, playerName);
    }

    public static void chooseSaveDirectoryIfMissing(SavedGameFile saveData, String playerName) {
        if (saveData.saveDirectory == null) {
            saveData.saveDirectory = getSaveDirectoryPath(saveData, playerName);
        }
    }

    public static void chooseSaveDirectory(SavedGameFile saveData, String playerName) {
        saveData.saveDirectory = getSaveDirectoryPath(saveData, playerName);
    }

    public static String getSaveDirectory(SavedGameFile saveData, String playerName) {
        chooseSaveDirectoryIfMissing(saveData, playerName);

        String path = "saves/" + saveData.saveDirectory;

        return path;
    }

    private static String getStaticSaveDirectory(SavedGameFile saveData, String playerName) {
        if (saveData.initialCreationDate == null) {
            saveData.initialCreationDate = new Date();
        }

        if (saveData.saveName == null) {
            saveData.saveName = createSaveName(playerName);
        }

        String timeStamp = Utils.getTimeStamp(saveData.initialCreationDate);
        return saveData.saveName + "_" + timeStamp;
    }

    private static String getSaveDirectoryPath(SavedGameFile saveData, String playerName) {
        if (saveData.saveCreationDate == null) {
            saveData.saveCreationDate = new Date();
            if (saveData.initialCreationDate == null) {
                saveData.initialCreationDate = saveData.saveCreationDate;
            }
        }

        if (saveData.saveName == null) {
            saveData.saveName = createSaveName(playerName);
        }

        String timeStamp = Utils.getTimeStamp(saveData.saveCreationDate);
        String part = saveData.saveName + "_" + timeStamp;

        return part;
    }
}
