package dot.dev;

import dot.Logger;

import dalrovel.gui.GuiManager;
import dalrovel.gui.UxElement;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;

// dev helper: walks the whole gui tree and calls each element's public
// zero-parameter refresh methods (relocalize, resetScale, resize, refresh,
// redraw) where they exist, so the gui shows new code without a restart.
public class DevGuiRefresh
{
	private static final String[] METHOD_NAMES = {"relocalize", "resetScale", "resize", "refresh", "redraw"};

	public static void refreshEverything()
	{
		IdentityHashMap<UxElement, Boolean> visited = new IdentityHashMap<>();
		// Iterates over a copy, so refresh calls that add or remove top-level items don't disturb
		// the loop.
		ArrayList<UxElement> elements = new ArrayList<UxElement>(GuiManager.Instance.items);
		for(var element : elements)
		{
			refreshElement(element, visited);
		}
	}

	private static void refreshElement(UxElement element, IdentityHashMap<UxElement, Boolean> visited)
	{
		if(element == null) return;
		// Visits are tracked by identity. An element reached twice is refreshed once, and elements
		// that are equal but distinct are still refreshed separately.
		if(visited.put(element, Boolean.TRUE) != null) return;

		for(var name : METHOD_NAMES)
		{
			// Methods run in list order, and a parent runs before its children.
			callMethod(element, name);
		}
		for(var child : element.childItems)
		{
			refreshElement(child, visited);
		}
	}

	private static void callMethod(UxElement element, String name)
	{
		try
		{
			// getMethod finds only public methods, inherited ones included.
			Method method = element.getClass().getMethod(name);
			method.invoke(element);
		}
		catch(NoSuchMethodException ignore)
		{
			// expected: this refresh method does not exist on the element
		}
		catch(Exception exception)
		{
			Logger.warning("dev reload: " + element.getClass().getSimpleName() + "." + name + "() failed");
			Logger.exception(exception);
		}
	}
}
