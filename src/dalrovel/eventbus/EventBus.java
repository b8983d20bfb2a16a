package dalrovel.eventbus;

import dot.data.debug.GameSettings;
import dot.events.IAggregatableEvent;
import dot.items.IConsumes;

import dalrovel.Logger;
import dalrovel.SimpleTimer;
import dalrovel.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Consumers are looked up by the event's exact class, so subscribers to a supertype or interface
 * receive nothing.
 */
public class EventBus
{
	// holds currently queued events for next queue run
	public static final ArrayList<Object> queuedEvents = new ArrayList<>();
	
	/**
	 * Pending aggregatable events keyed by equality; cleared with each queue snapshot so later
	 * events never merge into already dispatched ones.
	 */
	public static HashMap<IAggregatableEvent, IAggregatableEvent> queueAggregationMap = new HashMap<>();
	
	// static consumer map holds consumers of all events
	public static HashMap<Object, ArrayList<IConsumes<?>>> consumers = new HashMap<>();
	
	public static int consumerSize;
	
	public static void clearAll()
	{
		consumers.clear();
		queuedEvents.clear();
		queueAggregationMap.clear();
	}
	
	public static <T> void unsubscribeAll(IConsumes<T> consumesEvent)
	{
		final Iterator<ArrayList<IConsumes<?>>> iterator = consumers.values().iterator();
		while (iterator.hasNext())
		{
			final ArrayList<IConsumes<?>> consumer = iterator.next();
			if (consumer == null) continue;
			consumer.remove(consumesEvent);
			// remove drops one occurrence per list, whereas unsubscribe drops every duplicate of
			// the consumer.
			if (consumer.isEmpty()) iterator.remove();
		}
		count();
	}
	
	public static <T> void unsubscribe(Class<T> type, IConsumes<T> consumesEvent)
	{
		if (consumesEvent == null) return;
		final ArrayList<IConsumes<?>> list = consumers.get(type);
		if (list == null) return;
		list.removeAll(Collections.singleton(consumesEvent));
		if (list.isEmpty()) consumers.remove(type);
		count();
	}
	
	public static <T> void subscribe(@NotNull Class<T> type, @NotNull IConsumes<T> consumesEvent)
	{
		consumers.computeIfAbsent(type, key -> new ArrayList<>()).add(consumesEvent);
		count();
	}
	
	/**
	 * consumerSize is refreshed only while a dev HUD setting is on.
	 */
	private static void count()
	{
		if (!GameSettings.showDevHud && !GameSettings.printDevHud) return;
		consumerSize = 0;
		for (final ArrayList<IConsumes<?>> item : consumers.values())
			consumerSize += item.size();
	}
	
	/**
	 * Overloads are picked by static type: an aggregatable event passed as Object is queued
	 * without aggregation.
	 */
	public static void fire(@NotNull Object event)
	{
		synchronized (queuedEvents) {
			queuedEvents.add(event);
		}
	}
	
	public static void fire(@NotNull IAggregatableEvent event)
	{
		synchronized (queuedEvents)
		{
			// merge returns this event only if no equal event was pending or aggregate returned
			// it; otherwise it stays folded into the pending one.
			final IAggregatableEvent already = queueAggregationMap.merge(event, event, IAggregatableEvent::aggregate);
			if (already != event) return;
			queuedEvents.add(event);
		}
	}
	
	// triggers all subscribed consumers immediately
	public static <T> void fireImmediate(T event)
	{
		final ArrayList<IConsumes<?>> list = consumers.get(event.getClass());
		if (list == null) return;
		// Iterates a copy so consumers may subscribe or unsubscribe during delivery.
		final ArrayList<IConsumes<?>> cloned = new ArrayList<>(list);
		for (final IConsumes<?> consumer : cloned)
		{
			@SuppressWarnings("unchecked")
			final IConsumes<T> consumerAsType = (IConsumes<T>) consumer;
			consumerAsType.consumeEvent(event);
		}
	}
	
	public static final int MAX_RUN_COUNT = 64;
	
	// fire all events that have been queued
	// and the events that have been queued from
	// the consumer processing for these events
	public static void fire_queued_events()
	{
		int runCount = 0;
		
		// Events fired by consumers are handled in further passes; after 64 passes the rest stay
		// queued for the next call.
		while (!queuedEvents.isEmpty())
		{
			ArrayList<Object> queuedEventsClone = null;
			
			// clone the contents so that we can clear the original queued events array
			// so that consumers can queue other events inside the loop
			
			synchronized (queuedEvents) {
				queuedEventsClone = (ArrayList<Object>) queuedEvents.clone();
				queuedEvents.clear();
				queueAggregationMap.clear();
			}
			
			// for each event, find the consumers of the event
			
			for (final Object queuedEvent : queuedEventsClone)
				fire_queued_event(queuedEvent);
			
			// Process a further queue run (if any event has been queued)
			
			++runCount;
			
			if (runCount >= MAX_RUN_COUNT)
			{
				Logger.warning("Too many event queue runs (" + runCount + ").");
				break;
			}
		}
	}
	
	private static void fire_queued_event(@NotNull Object event)
	{
		final ArrayList<IConsumes<?>> list = consumers.get(event.getClass());
		if (list == null) return;
		final ArrayList<IConsumes<?>> cloned = new ArrayList<>(list);
		final boolean isPerformance = false;
		
		final SimpleTimer timer;
		if (isPerformance) timer = new SimpleTimer();
		else timer = null;
		
		// fire the event to all of the event's consumers:
		for (final IConsumes<?> consumer : cloned)
		{
			if (isPerformance) timer.start();
			// raw cast so the event can be passed to a consumer of unknown type
			((IConsumes)consumer).consumeEvent(event);
			if (isPerformance)
			{
				timer.end();
				Logger.performance(event, consumer, timer);
			}
		}
		
		Logger.performanceWrite();
	}
}
