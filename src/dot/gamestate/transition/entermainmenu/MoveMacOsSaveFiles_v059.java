/*
 * On macOS, moves the relative "saves" directory to the OS-adjusted path by copying it and then
 * deleting the source. The step does nothing on other systems, or when the adjusted path equals
 * "saves" itself.
 */
package dot.gamestate.transition.entermainmenu;

import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;

import dalrovel.FileUtils;
import dalrovel.Utils;

import java.io.File;

/**
 * Moves the save files on MacOS to the OS adjusted location.
 */
public class MoveMacOsSaveFiles_v059 implements Loadable {

	@Override
	public String getDescription() {
		return JavaScanner.M("Moving MacOS save files");
	}

	@Override
	public void start(LoadingContext context) {
		if(!Utils.isMacOS()) {
			return;
		}
		
		String sourcePath = "saves";
		String destinationPath = FileUtils.getAdjustedFilePathWithOSFix("saves");
		
		if(sourcePath.equals(destinationPath)) {
			return;
		}
		
		File source = new File(sourcePath);
		File destination = new File(destinationPath);
		
		// The copy is done first, so the source is deleted only once the copy call has returned.
		FileUtils.copyDirectoryNoDelete(source, destination);
		FileUtils.deleteDirectory(source);
	}

}
