/*
 * Wraps an ICommand as a Loadable: start runs the command and ignores the context; the description
 * is null.
 */
package dot.loading;

import dot.loading.loaders.LoadingContext;

import dalrovel.ICommand;

public class CommandLoadable implements Loadable {
	private final ICommand command;
	
	public CommandLoadable(ICommand command) {
		this.command = command;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
	
	@Override
	public void start(LoadingContext context) {
		command.execute();
	}
}
