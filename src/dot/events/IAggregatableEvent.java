/*
 * Lets an event merge with another. The default keeps this event unchanged and ignores the other.
 */
package dot.events;

public interface IAggregatableEvent {
    default public IAggregatableEvent aggregate(IAggregatableEvent other)
    {
    	return this;
    }
}
