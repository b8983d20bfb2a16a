/*
 * Deploys the generated wiki by zipping the local folder, copying the archive to the server with
 * scp, and replacing the remote wiki directory over ssh. sshpass takes the password from the
 * SSHPASS environment variable. The password and host come from config.properties in the working
 * directory, and main returns early if either is missing or empty. Any failing step throws, which
 * ends the sequence with a printed stack trace and leaves the local zip undeleted.
 */
package wiki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Uploads the wiki folder to DigitalOcean server.
 * This tool zips the local wiki folder and uploads it to the server,
 * replacing the contents of /var/www/doorsoftrithius/html/wiki.
 */
public class WikiUpload {

    public static void main(String[] args) {
        String localFolderPath = "/home/deploy/Projects/dot/dot/website/wiki";
        String zipPath = "wiki.zip";
        String serverUser = "deploy";
        String remotePath = "/var/www/doorsoftrithius/html";
        // Each loader opens the file on its own and returns null on a read error, which the checks
        // below treat like a missing key.
        String serverPassword = loadPassword("config.properties");

        if (serverPassword == null || serverPassword.isEmpty()) {
            System.err.println("Error: server.password not found in config.properties");
            return;
        }
        
        String serverIp = loadIp("config.properties");
        if (serverIp == null || serverIp.isEmpty()) {
            System.err.println("Error: server.ip not found in config.properties");
            return;
        }

        try {
            System.out.println("Zipping files...");
            zipFolder(localFolderPath, zipPath);

            System.out.println("Uploading wiki.zip via sshpass...");
            runCommand(serverPassword, "sshpass", "-e", "scp", zipPath, serverUser + "@" + serverIp + ":" + remotePath);

            System.out.println("Unzipping on DigitalOcean...");
            // The old wiki folder is removed first, so files deleted locally also disappear from
            // the server, and -d wiki recreates the folder from the archive. Because the commands
            // are joined with &&, a failed cd stops the chain before rm runs, and the zip is
            // removed only after a successful unzip.
            String sshCommand = "cd " + remotePath + " && rm -rf wiki && unzip -o wiki.zip -d wiki && rm wiki.zip";
            runCommand(serverPassword, "sshpass", "-e", "ssh", serverUser + "@" + serverIp, sshCommand);

            // Reached only after both remote commands exit with 0.
            new File(zipPath).delete();
            System.out.println("Deployment complete!");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static String loadPassword(String configFilePath) {
        Properties prop = new Properties();
        try (FileInputStream fis = new FileInputStream(configFilePath)) {
            prop.load(fis);
            return prop.getProperty("server.password");
        } catch (IOException e) {
            System.err.println("Could not read config file: " + e.getMessage());
            return null;
        }
    }
    
    private static String loadIp(String configFilePath) {
        Properties prop = new Properties();
        try (FileInputStream fis = new FileInputStream(configFilePath)) {
            prop.load(fis);
            return prop.getProperty("server.ip");
        } catch (IOException e) {
            System.err.println("Could not read config file: " + e.getMessage());
            return null;
        }
    }

    /**
     * Output goes straight to this console, and the call waits for the process to end. A nonzero
     * exit code is thrown as a RuntimeException and ends main's sequence. The password goes to
     * sshpass through the SSHPASS environment variable rather than the command line.
     */
    private static void runCommand(String password, String... command) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.environment().put("SSHPASS", password);
        pb.inheritIO();
        Process process = pb.start();
        int exitCode = process.waitFor();
        if (exitCode != 0) {
            throw new RuntimeException("Command failed with exit code " + exitCode);
        }
    }

    private static void zipFolder(String sourceFolder, String zipPath) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(zipPath);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            File folder = new File(sourceFolder);
            addFilesToZip("", folder, zos);
        }
    }

    /**
     * Adds every file below srcFolder as an entry named by its relative path with '/' separators,
     * for example 'a/b.html'. Folders get no entries of their own, so empty ones are lost. A
     * missing or unreadable folder makes listFiles return null and throws, so main stops before
     * anything is uploaded.
     */
    private static void addFilesToZip(String path, File srcFolder, ZipOutputStream zos) throws IOException {
        File[] files = srcFolder.listFiles();
        if (files == null) throw new IOException("Cannot read folder: " + srcFolder);

        for (File file : files) {
            if (file.isDirectory()) {
                addFilesToZip(path + file.getName() + "/", file, zos);
            } else {
                try (FileInputStream fis = new FileInputStream(file)) {
                    zos.putNextEntry(new ZipEntry(path + file.getName()));
                    byte[] buffer = new byte[4096];
                    int length;
                    // read returns -1 at end of file, which ends the loop.
                    while ((length = fis.read(buffer)) >= 0) {
                        zos.write(buffer, 0, length);
                    }
                    zos.closeEntry();
                }
            }
        }
    }
}
