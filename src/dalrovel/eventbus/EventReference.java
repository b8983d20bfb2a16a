/*
 * Bundles an event class with a consumer so that both can be passed to EventBus.subscribe or
 * unsubscribe as one value, and builds lists of such bundles. Subscribing twice registers the
 * consumer twice, because EventBus appends; unsubscribe removes every copy.
 */
package dalrovel.eventbus;

import dot.items.IConsumes;

import dalrovel.Logger;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventReference<T>
{
	private final Class<T> type;
	private final IConsumes<T> consumesEvent;
	
	public EventReference(Class<T> type, IConsumes<T> consumesEvent)
	{
		this.type = type;
		this.consumesEvent = consumesEvent;
	}
	
	public void subscribe() { EventBus.subscribe(type, consumesEvent); }
	
	public void unsubscribe() { EventBus.unsubscribe(type, consumesEvent); }
	
	public static List<EventReference<?>> listOf(Object... args)
	{
		final int length = args.length;
		// Empty input returns an immutable list, unlike the ArrayList built otherwise.
		if (length == 0) return Collections.emptyList();
		
		final ArrayList<EventReference<?>> eventReferences = new ArrayList<>();
		
		// Stops before an unpaired last element. A bad pair is logged and skipped, and the rest
		// are still added: (A.class, h, "x", h2, B.class) yields one reference and two warnings.
		for (int i = 0; i < length - 1; i += 2)
		{
			final Object argClass = args[i];
			final Object argHandler = args[i + 1];
			
			if (argClass instanceof Class<?> eventClass && argHandler instanceof IConsumes<?> eventHandler)
			{
				// The class and handler types are not checked against each other here, unlike in
				// the typed overloads.
				final EventReference<Object> reference = new EventReference<>((Class<Object>) eventClass, (IConsumes<Object>) eventHandler);
				eventReferences.add(reference);
			}
			else
			{
				Logger.warning("Invalid event reference specification: " + argClass + " / " + argHandler + ".");
			}
		}
		
		if (length % 2 != 0)
		{
			Logger.warning("Invalid event reference specification: " + args[length - 1]);
		}
		
		return eventReferences;
	}
	
	public static <T> List<EventReference<?>> listOf(Class<T> eventClass, IConsumes<T> eventHandler)
	{
		return Utils.arrayListOf(
			new EventReference<>(eventClass, eventHandler)
		);
	}
	
	public static <T1, T2> List<EventReference<?>> listOf(
		Class<T1> eventClass1, IConsumes<T1> eventHandler1,
		Class<T2> eventClass2, IConsumes<T2> eventHandler2
	)
	{
		return Utils.arrayListOf(
			new EventReference<>(eventClass1, eventHandler1),
			new EventReference<>(eventClass2, eventHandler2)
		);
	}
}
