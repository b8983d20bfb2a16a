/*
 * One step of loading, run through start with a LoadingContext; the description text is built from
 * the string description, and progress stays 0 unless overridden.
 */
package dot.loading;

import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.LoadingContext;

import dalrovel.localization.LocalizableText;

public interface Loadable {
	default String getDescription() {
		return JavaScanner.M("Loading");
	}

	default LocalizableText getDescriptionText() {
		String description = getDescription();
		return LocalizableText.T(description);
	}
	
	default int percentageComplete() {
		return 0;
	}

	void start(LoadingContext context);
}
