/*
 * Signals hotbar changes to size and/or key bindings. Queued events merge by OR-ing both flags, so
 * one event can carry both kinds of update.
 */
package dot.gui.options.events;

import dot.events.IAggregatableEvent;

public class HotbarOptionUpdateEvent implements IAggregatableEvent
{
	public boolean sizeUpdate = false;
	public boolean keyBindingUpdate = false;

	public HotbarOptionUpdateEvent(boolean sizeUpdate, boolean keyBindingUpdate)
	{
		this.sizeUpdate = sizeUpdate;
		this.keyBindingUpdate = keyBindingUpdate;
	}

	public static HotbarOptionUpdateEvent resizeEvent()
	{
		return new HotbarOptionUpdateEvent(true, false);
	}

	public static HotbarOptionUpdateEvent rekeyEvent()
	{
		return new HotbarOptionUpdateEvent(false, true);
	}

	@Override
	public HotbarOptionUpdateEvent aggregate(IAggregatableEvent event)
	{
		var another =(HotbarOptionUpdateEvent)event;
		this.sizeUpdate = this.sizeUpdate || another.sizeUpdate;
		this.keyBindingUpdate = this.keyBindingUpdate || another.keyBindingUpdate;
		return this;
	}

	@Override
	public boolean equals(Object object)
	{
		// Every instance equals every other regardless of its flags, and the constant hash
		// matches, so hash-based collections treat them as one event.
		return object instanceof HotbarOptionUpdateEvent;
	}

	@Override
	public int hashCode()
	{
		return -894079686;
	}
}
