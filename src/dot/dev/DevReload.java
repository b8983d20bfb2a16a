package dot.dev;

import dalrovel.GameManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.stream.Stream;

// developer helper: watches the class directories and redraws the gui
// after a compile. start does nothing for now.
public class DevReload
{
	public static final String WATCH_PROPERTY = "dot.dev.watch";
	public static final int POLL_MILLIS = 250;
	public static final int SETTLE_MILLIS = 750;

	private static DevReload instance;

	private final GameManager game;

	private DevReload(GameManager game)
	{
		this.game = game;
	}

	public static void start(GameManager game)
	{
	}

	private void startClassWatch()
	{
		ArrayList<Path> directories = watchedDirectories();
		if(directories.isEmpty())
		{
			System.out.println("dev reload: no class directory on the classpath, the compile hook is off");
			return;
		}
		System.out.println("dev reload: watching " + directories);

		Thread thread = new Thread(() -> watchClasses(directories), "dev-reload-watch");
		thread.setDaemon(true); // must not keep the game process alive
		thread.start();
	}

	// a compile run writes many class files in a row, so only a settled
	// change (one quiet moment) starts the redraw
	private void watchClasses(ArrayList<Path> directories)
	{
		// The baseline is taken first, so classes already present at startup do not trigger a
		// redraw.
		long previous = fingerprint(directories);
		long changedAt = 0;
		while(true)
		{
			sleep(POLL_MILLIS);
			long current = fingerprint(directories);
			if(current != previous)
			{
				previous = current;
				// Each further change restarts the quiet period. With changes at 0 and 500 ms, the
				// redraw comes at the first poll at or after 1250 ms.
				changedAt = System.currentTimeMillis();
			}
			else if(changedAt != 0 && System.currentTimeMillis() - changedAt >= SETTLE_MILLIS)
			{
				// Reset so one settled change redraws only once.
				changedAt = 0;
				System.out.println("dev reload: the classes changed, drawing the gui again");
				// The refresh is handed to the game with onNext instead of running on this watch
				// thread.
				game.onNext(DevGuiRefresh::refreshEverything);
			}
		}
	}

	private static ArrayList<Path> watchedDirectories()
	{
		ArrayList<Path> directories = new ArrayList<>();
		String override = System.getProperty(WATCH_PROPERTY);
		// When the property is set, it replaces the class path entirely. Entries use the platform
		// path separator.
		String classPath = override != null ? override : System.getProperty("java.class.path", "");
		for(var entry : classPath.split(File.pathSeparator))
		{
			if(entry.isEmpty()) continue;
			Path path = Paths.get(entry).toAbsolutePath().normalize();
			// Only directories holding at least one class file are watched. Jar entries and
			// duplicates after normalizing are skipped.
			if(Files.isDirectory(path) && ! directories.contains(path) && hasClassFile(path))
			{
				directories.add(path);
			}
		}
		return directories;
	}

	private static boolean hasClassFile(Path directory)
	{
		try(Stream<Path> files = Files.walk(directory))
		{
			return files.anyMatch(file -> file.toString().endsWith(".class"));
		}
		catch(IOException exception)
		{
			return false; // listed on the classpath but not walkable is off the watch
		}
	}

	/**
	 * Sums the modification time in milliseconds plus the size of each class file. A file at 1000
	 * ms with 200 bytes adds 1200.
	 */
	private static long fingerprint(ArrayList<Path> directories)
	{
		// the sum moves on every compile (modification time and size)
		long[] total = {0};
		for(var directory : directories)
		{
			try
			{
				Files.walkFileTree(directory, new SimpleFileVisitor<Path>()
				{
					@Override
					public FileVisitResult visitFile(Path file, BasicFileAttributes attributes)
					{
						if(file.toString().endsWith(".class"))
						{
							total[0] += attributes.lastModifiedTime().toMillis() + attributes.size();
						}
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFileFailed(Path file, IOException exception)
					{
						return FileVisitResult.CONTINUE; // a file erased moves the sum too
					}
				});
			}
			catch(IOException ignore)
			{
				// nothing readable in this directory
			}
		}
		return total[0];
	}

	private static void sleep(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch(InterruptedException exception)
		{
			// Restores the interrupt flag so the interruption stays visible to the caller.
			Thread.currentThread().interrupt();
		}
	}
}
