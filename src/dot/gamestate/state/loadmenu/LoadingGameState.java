/*
 * Shows a progress screen while a list of Loadables runs in order on a background thread, then
 * passes the wrapper to the game state manager. load calls start, which fills in the
 * LoadingContext and launches the thread. update draws each frame from currentlyLoading and
 * errorMessage, which the worker and outside code change. afterLoad chains a command onto the
 * wrapper's initial command.
 */
package dot.gamestate.state.loadmenu;

import static dot.GameContextService.L;
import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.gui.CursorService;
import dot.gui.DefinedFonts;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;

import dalrovel.ICommand;
import dalrovel.gamestate.GameState;
import dalrovel.gamestate.GameStateManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;

public class LoadingGameState implements GameState
{
	private final GameStateManager gameStateManager;
	private final GameContextService service;
	private final ScreenInfo screenInfo;
	private final ArrayList<Loadable> loadables;
	private final LoadingContext loadingContext;
	private final GameStateWrapper gameStateWrapper;
	/**
	 * Set by the worker before each loadable starts and left on the last one after the loop.
	 * update reads it to show that loadable's description.
	 */
	private Loadable currentlyLoading;
	/**
	 * Starts empty, so update draws an empty red line; setting it to null hides the line.
	 */
	public String errorMessage = "";

	/**
	 * Runs the given loadables on a worker thread and then transitions to the
	 * provided exit state.
	 */
	public LoadingGameState(GameContextService service, LoadingContext context, ArrayList<Loadable> loadables,
			GameState exitState)
	{
		this(service, context, loadables, new GameStateWrapper(exitState));
	}

	public LoadingGameState(GameContextService service, LoadingContext context, ArrayList<Loadable> loadables,
			GameStateWrapper exitState)
	{
		// Both fields receive the same manager object, which must therefore also be a ScreenInfo.
		this.screenInfo = service.gameStateManager;
		this.service = service;
		this.gameStateManager = service.gameStateManager;
		this.loadables = loadables;
		this.loadingContext = context;
		this.gameStateWrapper = exitState;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{

	}

	public void start()
	{
		CursorService cs = null;
		if ((cs = this.service.cursorService) != null)
		{
			cs.setAsNormal();
		}

		// sets all our contexts for loading operations in the loading context
		// to the current service
		loadingContext.service = service;
		loadingContext.screenInfo = screenInfo;
		loadingContext.service.zoomSettings = service.zoomSettings;

		// logic we're performing on a thread.
		Thread thread = new Thread(() ->
		{
			// ---Game Loading Logic---//

			// have each loadable instance complete it's loading operations
			for (Loadable loadable : loadables)
			{
				// Null entries are skipped and never become currentlyLoading.
				if (loadable == null)
					continue;

				currentlyLoading = loadable;
				// Loadables run one at a time in list order. An exception escaping one of them
				// ends the thread, so the rest and the transition never run.
				loadable.start(loadingContext);
			}

			// we're done! transition now.
			if (gameStateWrapper != null && gameStateWrapper.exitState != null)
			{
				// A wrapper holding only a command never transitions.
				gameStateManager.loadGameState(gameStateWrapper);
			}
		});

		// log the uncaught exceptions
		if (GameSettings.logErrors)
		{
			// Without this, uncaught errors from the worker get the thread's default handling
			// instead of the manager's exception call.
			thread.setUncaughtExceptionHandler((t, e) -> service.gameStateManager.exception(e));
		}

		thread.start();
	}

	private Font _font;
	private boolean _localizeText;

	@Override
	public void update(Graphics2D g, double delta)
	{
		g.setColor(new Color(0x111111));
		g.fillRect(0, 0, screenInfo.getScreenWidth(), screenInfo.getScreenHeight());

		// The font is chosen once and cached. If Text17 is null on the first frame, Arial stays in
		// use and text stays unlocalized even after Text17 loads.
		if (_font == null)
		{
			if (DefinedFonts.Text17 != null)
			{
				_font = DefinedFonts.Text17;
				_localizeText = true;
			}
		}
		if (_font == null)
		{
			_font = new Font("Arial", Font.PLAIN, 15);
			_localizeText = false;
		}

		g.setFont(uiScale(_font));
		g.setColor(Color.white);
		// The text starts uiScale(120) left of and uiScale(80) above the screen centre.
		int x = ((int) Math.round(screenInfo.getScreenWidth() / 2d)) - uiScale(120);
		int y = ((int) Math.round(screenInfo.getScreenHeight() / 2d)) - uiScale(80);

		// simply draw the description of the loadable instance we're working on right
		// now
		if (currentlyLoading != null)
		{
			String s = "";
			LocalizableText lt = currentlyLoading.getDescriptionText();

			if (_localizeText)
			{
				s = L(lt);
			}
			else
			{
				s = lt.rootText();
			}

			// Returning here also skips drawing the error message.
			if (s == null)
			{
				return;
			}

			// A percent of zero or less shows the description alone; e.g. 45 shows "description...
			// 45%".
			int percent = currentlyLoading.percentageComplete();

			if (percent <= 0)
				g.drawString(s, x, y);
			else
				g.drawString(s + "... " + percent + "%", x, y);
		}

		if (errorMessage != null)
		{
			g.setColor(Color.red);
			g.drawString(errorMessage, x, y + uiScale(20));
		}
	}

	@Override
	public void load()
	{
		this.start();
	}

	@Override
	public void windowResized()
	{

	}

	@Override
	public void focusLost()
	{

	}

	@Override
	public void focusGained()
	{

	}

	@Override
	public void exit()
	{

	}

	/**
	 * When no command is stored yet, afterLoad is stored directly. Otherwise the two are combined
	 * so the existing command runs first; e.g. calls with A then B produce a command that runs A
	 * then B. A null wrapper ignores the call.
	 */
	public void afterLoad(ICommand afterLoad)
	{
		if (gameStateWrapper == null)
			return;

		ICommand cmd = gameStateWrapper.initialCommand;
		if (cmd == null)
		{
			gameStateWrapper.initialCommand = afterLoad;
			return;
		}
		gameStateWrapper.initialCommand = () ->
		{
			cmd.execute();
			afterLoad.execute();
		};
	}
}
