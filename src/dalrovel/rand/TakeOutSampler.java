package dalrovel.rand;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;

/** samples the items without repetition, like drawing lottery numbers: every
 * item once chosen never comes back until reset() is called. the caller's
 * array is copied and left as is. */
public class TakeOutSampler<T> {
    /**
     * Slots below eligibleCount hold items not yet taken, and taken items sit above it. This is
     * why reset() only has to restore the count.
     */
    @NotNull
    private final T[] items;
    private int eligibleCount;

    public TakeOutSampler(@NotNull T[] items) {
        this.items = items.clone();// own copy, reordered while sampling
        this.eligibleCount = items.length;
    }

    public T sample() {
        if (eligibleCount <= 0) {
            return null;
        }
        // With one item left, slot 0 is the only eligible one, so no random draw is needed.
        if (eligibleCount == 1) {
            T element = items[0];
            eligibleCount = 0;
            return element;
        }
        final int index = Utils.rand.nextInt(eligibleCount);
        final T element = items[index];
        // swap the element to range boundary
        // ---- | ----
        // \----| \---
        eligibleCount--;
        // Moving the pick to the last eligible slot keeps the eligible part contiguous. E.g. with
        // ABCD, picking B swaps it with D, giving ADCB and a count of 3.
        final int lastIndex = eligibleCount;// one below the range boundary
        if (index < lastIndex) {
            items[index] = items[lastIndex];
            items[lastIndex] = element;
        }
        return element;
    }

    public T sampleWithFallback() {
        final T element = sample();
        if (element != null) {
            return element;
        }
        // Once every item is taken, returns any item, which may repeat.
        return Utils.randomItem(items);
    }

    /**
     * Items keep their current order. Only the boundary moves back to the full length.
     */
    public void reset() {
        this.eligibleCount = items.length;
    }

    /**
     * instead of sampling a single takeout sampler over and over, you may want
     * to sample one at random first and then that. we provide it here in
     * an efficient manner even when the number of remaining eligible entries
     * vary between the different takeout samplers, because we just treat them
     * as a continuous range areas. in fact that is one way to treat a takeout
     * sampler as a single array with shifting bounds.
     *
     * @param samplers takeout samplers to sample from.
     * @return element sampled from one of the takeout samplers.
     */
    @SafeVarargs
    public static <T> T sample(@NotNull TakeOutSampler<T>... samplers) {
        final int howMany = samplers.length;
        if (howMany <= 0) {
            return null;
        }
        // splits holds running totals. For eligible counts 2, 0 and 3, splits are 2, 2, 5. Index 3
        // then skips the empty sampler and lands in the third sampler at item 3-2=1.
        final int[] splits = new int[howMany];
        int sizeTotal = 0;
        for (int i = 0; i < howMany; i++) {
            final int size = samplers[i].eligibleCount;
            sizeTotal += size;
            // treat it as the range limit with split requirements being >= 0
            splits[i] = sizeTotal;
        }
        if (sizeTotal <= 0) {
            return null;
        }
        // Every eligible item across all samplers is equally likely, so samplers with more items
        // left are picked more often.
        final int index = Utils.rand.nextInt(sizeTotal);
        int splitPrevious = 0;
        for (int i = 0; i < howMany; i++) {
            final int split = splits[i];
            if (index < split) {
                // now let's handle this array's takeout sampler
                TakeOutSampler<T> sampler = samplers[i];
                T[] items = sampler.items;
                final int itemIndex = index - splitPrevious;
                T element = items[itemIndex];
                // same takeout code here
                sampler.eligibleCount--;
                final int lastIndex = sampler.eligibleCount;// one below the range boundary
                if (itemIndex < lastIndex) {
                    items[itemIndex] = items[lastIndex];
                    items[lastIndex] = element;
                }
                return element;
            }
            splitPrevious = split;
        }
        assert(false);
        return null;
    }

    @SafeVarargs
    public static <T> T sampleWithFallback(@NotNull TakeOutSampler<T>... samplers) {
        final int howMany = samplers.length;
        if (howMany <= 0) {
            return null;
        }
        final T element = sample(samplers);
        if (element != null) {
            return element;
        }
        // Reached only when every sampler is exhausted. The fallback draws from the full item
        // arrays and ignores what was taken.
        @SuppressWarnings("unchecked")
        T[][] arrays = (T[][]) new Object[howMany][];
        for (int i = 0; i < howMany; i++) {
            arrays[i] = samplers[i].items;
        }
        return Utils.randomItem(arrays);
    }
}
