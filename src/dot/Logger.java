/*
 * Game-wide logging: console output, appended text files, in-game notifications and buffered
 * performance timings. The single instance registers itself as dalrovel.Logger.logger when the
 * class is initialized, and its interface methods forward to the static methods that do the work.
 * Most messages pass through log(), which can suppress repeats, formats the text, prints it,
 * optionally appends it to warnings.txt and optionally raises a notification. Performance lines
 * pile up in a shared list until performanceWrite appends them to a CSV file and empties the list.
 * Errors and exceptions are appended to errorlog.txt with a timestamp.
 */
package dot;

import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.events.CameraMovedEvent;
import dot.events.KeyPressedEvent;
import dot.events.MouseNotInWindowEvent;
import dot.events.PlayerInputMoveEvent;
import dot.events.TileHoverEvent;
import dot.events.WorldMouseLeftClickEvent;
import dot.events.WorldMouseMovedEvent;
import dot.events.WorldMouseRightClickEvent;
import dot.gamestate.state.loadmenu.LoadingGameState;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.pathfinding.PathFinderService;

import dalrovel.FileUtils;
import dalrovel.ILogger;
import dalrovel.SimpleTimer;
import dalrovel.Utils;
import dalrovel.gamestate.GameState;
import dalrovel.map.MapPosition;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game's ILogger. Its static methods do the work, and the single instance is handed to
 * dalrovel.Logger.
 */
public class Logger implements ILogger {
	/**
	 * File type names for logSpecial, which turns "saves" into the file name "saves_log.txt".
	 */
	public static final String SavesLog = "saves";
	public static final String DevelopLog = "develop";
	public static final String UpdateLog = "update";
	
    /**
     * Filled by log() with the raw text of each once-only message; it grows with each distinct
     * text and is never cleared.
     */
    public static final Set<String> onceAlreadySet = ConcurrentHashMap.newKeySet();

	// The work around for static methods, see implementation dalrovel.Logger
	@SuppressWarnings("all")
	public static final Logger theLogger = new Logger();
	static {
		// Runs once, at class initialization, so dalrovel.Logger calls reach this class only after
		// it has been loaded.
		dalrovel.Logger.logger = theLogger;
	}
	/**
	 * Filled by performance() and emptied by performanceWrite().
	 */
	public static ArrayList<String> performanceLogs = new ArrayList<String>();
	
	private Logger() {}
	
	@Override 
	public void logText(String text, boolean isForced, boolean onlyOnce, String fmlMethodName, Severity severity, Object... args) {
		log(text, isForced, onlyOnce, fmlMethodName, severity, args);
	}
	
	@Override
	public void logException(Throwable throwable) {
		Logger.exception(throwable);
	}
	
	@Override
	public void logPerformance(String text) {
		Logger.performance(text);
	}
	
	@Override
	public void logPerformanceWrite() {
		Logger.performanceWrite();
	}
    
    /**
     * Prints only in debug mode and bypasses log(), so no file write or notification.
     */
    public static void hiddenWarning(String warning){
        if (GameSettings.debugMode){
            System.out.println(warning);
        }
    }
    
    public static void information(String warning){
        log(warning, false, false, "information", Severity.Information);
    }
    
    public static void information(String warning, boolean isForced){
        log(warning, isForced, false, "information", Severity.Information);
    }
    
    public static void warning(String warning){
        log(warning, false, false, "warning", Severity.Warning);
    }
    
    public static void warning(String warning, Object... args){
        log(warning, false, false, "warning", Severity.Warning, args);
    }
    
    public static void warningOnce(String warning){
        log(warning, false, true, "warningOnce", Severity.Warning);
    }

    public static void log(String text, boolean isForced, boolean onlyOnce, String fmlMethodName, Severity severity, Object... args) {
		// The check uses the text before formatting, so a later call with the same text but
		// different args is also dropped; add() returns false for a text already present.
		if(onlyOnce && !onceAlreadySet.add(text)) return;
		if(fmlMethodName == null) fmlMethodName = "log";
		String message = Utils.fmlFormatBase(fmlMethodName, text, args);
		System.out.println(message);
		if(GameSettings.logWarnings) {
			String path = FileUtils.getAdjustedFilePathWithOSFix("warnings.txt");
			FileUtils.writeToFile(path, message);
		}
		// Either the caller forces it or debug mode is on.
		if(isForced || GameSettings.debugMode){
			notify(text);
		}
		// Runs after printing, file writing and notification, so the message is already recorded
		// whatever debugAssert does.
		if(severity == Severity.Warning) {
			Utils.debugAssert(false);
		}
	}
	
	/**
	 * Any notification raised from log() uses NotificationType.Exception, even for information
	 * messages.
	 */
	private static void notify(String warning) {
		notify(warning, NotificationType.Exception);
	}

	public static void notify(String warning, NotificationType type) {
		// It returns quietly while the service locator or its notification service is still null,
		// so early messages reach only the console and files.
		GameContextService service = GameContextService.serviceLocator;
		if(service == null) return;
		NotificationService notificationService = service.notificationService;
		if(notificationService == null) return;
		Main gameStateManager = service.gameStateManager;
		if(gameStateManager != null) {
			GameState currentState = gameStateManager.currentGameState;
			// While a LoadingGameState is current, the message goes into the special queue rather
			// than straight into the visible list.
			if(currentState instanceof LoadingGameState){
				notificationService.queueSpecialMessage(warning, type);
				return;
			}
		}
		notificationService.addMessage(warning, type);
	}
    
    /**
     * Outside debug mode this does nothing; in debug mode it throws.
     */
    public static void fail(String s){
        if (!GameSettings.debugMode){
            return;
        }
        
        throw new RuntimeException(s);
    }
    
    public static void performanceWrite(){
        if (performanceLogs.isEmpty()){
            return;
        }
        
        BufferedWriter bw = null;
        FileWriter fw = null;
        
        try{
            String relPath = "performance.csv";
            // The second argument means append; the path is relative to the working directory,
            // with no OS path adjustment as the other log files have.
            fw = new FileWriter(relPath, true);
            bw = new BufferedWriter(fw);
            
            
            for (String str : performanceLogs){
                bw.write(str);
                bw.newLine();
            }
            
        
        }catch (IOException ioe){
            ioe.printStackTrace();
            
        }finally{
            // Closing the BufferedWriter also closes the FileWriter it wraps.
            if (bw != null){
                try{
                        bw.close();
                }catch (Exception ex){
                    System.out.println("Error in closing the BufferedWriter " + ex);
                }
            }
        }
        
        // Runs even after an IOException, so lines that failed to write are dropped.
        performanceLogs.clear();
    }
    
    public static void performance(String s){
        performanceLogs.add(s);
    }
    
    /**
     * Returns false for the eight input and camera event types listed and true for anything else,
     * including null.
     */
    public static <T> boolean isPerformanceEvent(T event){
        if (event instanceof WorldMouseMovedEvent){
            return false;
        }
        else if (event instanceof KeyPressedEvent){
            return false;
        }
        else if (event instanceof PlayerInputMoveEvent){
            return false;
        }
        else if (event instanceof WorldMouseLeftClickEvent){
            return false;
        }
        else if (event instanceof WorldMouseRightClickEvent){
            return false;
        }
        else if (event instanceof TileHoverEvent){
            return false;
        }
        else if (event instanceof MouseNotInWindowEvent){
            return false;
        }
        else if (event instanceof CameraMovedEvent){
            return false;
        }
        
        return true;
    }
    
    public static void performance(String type, SimpleTimer timer){
        double ms = timer.getMs();
        
        // Timings under one millisecond are discarded; kept lines read "<printMs output>, type".
        if (ms < 1){
            return;
        }
        
        performance(timer.printMs(ms) + ", " + type);
    }
    
    public static void performance(String type, String s, SimpleTimer timer, double minimum){
        double ms = timer.getMs();
        // Same as above with a caller-chosen threshold and the extra text as a third field.
        if (ms < minimum){
            return;
        }
        
        performance(timer.printMs(ms) + ", " + type + ", " + s);
    }
    
    public static String getPathDisplayStr(PathFinderService pathFinderService, MapPosition myPosition, MapPosition goal, Entity entity, int maxPath){
        String name = "";
        
        if (entity != null){
            name = entity.getName() + "; ";
        }
        
        // Sample result: "<distance> distance; 50 max; wolf; 3 cl; 7 ol", with the name part left
        // out when entity is null.
        String line = myPosition.lineDistanceTo(goal) + " distance; " + 
                maxPath + " max; " +
                name + pathFinderService.closedSize + " cl; " + pathFinderService.openSize + " ol";
        
        return line;
    }
    
    public static void warningCheck(Object object, String s){
        if (object != null) return;
        
        // Logged at Information severity, so it never reaches debugAssert.
        information(s);
    }
    
    /**
     * Each call appends an "Error occurred at" header line and then the message to errorlog.txt.
     */
    public static void logError(String message){
        System.out.println(message);
        
        String timeStampStr = Utils.getTimeStamp();
        
		String relPath = "errorlog.txt";
		String destinationPath = FileUtils.getAdjustedFilePathWithOSFix(relPath);
        
        try (FileOutputStream fos = new FileOutputStream(destinationPath, true);
            PrintStream ps = new PrintStream(fos)) {
            ps.println("Error occurred at " + timeStampStr);
            ps.println(message);
        }catch (IOException ex){
            ex.printStackTrace();
        }
    }
    
    public static void exception(Throwable ex){
    	Utils.fmlPrintln("Exception:");
		ex.printStackTrace();
		
		String timeStampStr = Utils.getTimeStamp();
        
		String relPath = "errorlog.txt";
		String destinationPath = FileUtils.getAdjustedFilePathWithOSFix(relPath);
        
        try (FileOutputStream fos = new FileOutputStream(destinationPath, true);
            PrintStream ps = new PrintStream(fos)) {
            ps.println("Error occurred at " + timeStampStr);
            // The version label here is a fixed literal, separate from GameVersionValue.
            ps.println("version: 0.6.2d");
            ps.println("build: " + GameVersion.buildCommit);
            // Runtime and process details are optional: a SecurityException or
            // UnsupportedOperationException skips the rest of them but still lets the stack trace
            // below be written.
            try {
				String runtimeVersion = Runtime.version().toString();
				String architecture = System.getProperty("os.arch");
	            ps.println("runtime: " + runtimeVersion + " " + architecture);
	            ProcessHandle.Info processInfo = ProcessHandle.current().info();
	            // Each item ProcessHandle cannot report is null and its line is left out.
	            String command = processInfo.command().orElse(null);
	            String[] arguments = processInfo.arguments().orElse(null);
	            String commandLine = processInfo.commandLine().orElse(null);
	            if(command != null) {
					ps.println("command: " + command);
	            }
	            if(arguments != null) {
					ps.println("arguments: " + Arrays.toString(arguments));
	            }
	            if(commandLine != null) {
					ps.println("commandLine: " + commandLine);
	            }
            } catch (SecurityException | UnsupportedOperationException e) {
			}
	        ex.printStackTrace(ps);
        } catch (IOException ioex){
            ioex.printStackTrace();
        }
    }
    
    public static void logSpecial(String text, String fileType, boolean shouldLog){
    	// The flag check is done here, so callers can pass the logging condition directly.
    	if (!shouldLog) return;
    	
        String fileName = fileType + "_log.txt";
        
		String destinationPath = FileUtils.getAdjustedFilePathWithOSFix(fileName);
        
        try (FileOutputStream fos = new FileOutputStream(destinationPath, true);
            PrintStream ps = new PrintStream(fos)) {
            ps.println(text);
        }catch (IOException ex){
            ex.printStackTrace();
        }
    }
    
    public static void logDevelop(String text){
        // Written only when developer mode and debug mode are both on, to "develop_log.txt".
        logSpecial(text, DevelopLog, GameSettings.developerMode && GameSettings.debugMode);
    }
}
