/*
 * On macOS, moves "settings.json" to the OS-adjusted path using the directory copy and delete
 * helpers. The step is skipped on other systems, or when the adjusted path is unchanged.
 */
package dot.gamestate.transition.entermainmenu;

import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;

import dalrovel.FileUtils;
import dalrovel.Utils;

import java.io.File;

public class MoveMacOsSettings_v059 implements Loadable {

	@Override
	public String getDescription() {
		return JavaScanner.M("Moving MacOS settings file");
	}

	@Override
	public void start(LoadingContext context) {
		if(!Utils.isMacOS()) {
			return;
		}
		
		String sourcePath = "settings.json";
		String destinationPath = FileUtils.getAdjustedFilePathWithOSFix("settings.json");
		
		// An identical path means the file already sits at its target, and copying it onto itself
		// and then deleting it would lose it.
		if(sourcePath.equals(destinationPath)) {
			return;
		}
		
		File source = new File(sourcePath);
		File destination = new File(destinationPath);
		
		FileUtils.copyDirectoryNoDelete(source, destination);
		FileUtils.deleteDirectory(source);
	}

}
