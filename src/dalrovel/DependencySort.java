/*
 * Orders items by a depth-first walk and folds them into a caller-chosen state in that order.
 * Before each item reaches the state updater, the walk first emits the items whose keys the item
 * lists as dependencies, then every item of strictly lower priority. Items are indexed once by key
 * and by priority in sortInitialize. After that, sortStep recurses over those indexes, and all
 * calls share one visit set, so each item is folded in at most once and cycles stop. The static
 * helpers build an ArrayList from the walk, either eagerly or lazily through a stream.
 */
package dalrovel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * T is the item type, K the dependency key, P the priority and A the state that sort returns.
 */
public class DependencySort<T, K, P extends Comparable<P>, A>
{
    public Supplier<A> stateInitializer;
    public Function<T, K> keyExtractor;
    public Function<T, K[]> dependencyExtractor;
    public Function<T, P> priorityExtractor;
    public BiFunction<A, T, A> stateUpdater;

    /**
     * Accumulator carried through the walk and replaced by each stateUpdater result.
     */
    private A sortState;
    /**
     * Several items may share a key, and a dependency on that key pulls in all of them.
     */
    private HashMap<K, ArrayList<T>> keyItems;
    private HashMap<T, P> itemPriorities;
    /**
     * Sorted by priority so that headMap can list every strictly lower priority.
     */
    private TreeMap<P, ArrayList<T>> priorityItems;
    /**
     * Items are added here before their prerequisites are visited, which is what lets cycles end.
     */
    private HashSet<T> visitSet;

    public DependencySort() {
    }

    public DependencySort(Supplier<A> stateInitializer,
                          Function<T, K> keyExtractor,
                          Function<T, K[]> dependencyExtractor,
                          Function<T, P> priorityExtractor,
                          BiFunction<A, T, A> stateUpdater)
    {
        this.stateInitializer = stateInitializer;
        this.keyExtractor = keyExtractor;
        this.dependencyExtractor = dependencyExtractor;
        this.priorityExtractor = priorityExtractor;
        this.stateUpdater = stateUpdater;
    }

    //region Methods

    private void sortInitialize(Collection<T> items)
    {
        // Rebuilds every lookup table from the given items, so it must run before any sortStep. An
        // item with a null key is left out of keyItems, so no dependency can reach it. An item
        // with a null priority neither pulls in lower items nor is pulled in by higher ones.
        if(stateInitializer != null)
            sortState = stateInitializer.get();
        else
            sortState = null;

        if(keyExtractor != null) {
            keyItems = new HashMap<>();

            for (T item : items) {
                K key = keyExtractor.apply(item);
                if(key == null)
                    continue;

                keyItems.computeIfAbsent(key, k -> new ArrayList<>()).add(item);
            }
        }

        if(priorityExtractor != null) {
            itemPriorities = new HashMap<>();
            priorityItems = new TreeMap<>();

            for (T item : items) {
                P priority = priorityExtractor.apply(item);
                if(priority == null)
                    continue;

                itemPriorities.put(item, priority);
                priorityItems.computeIfAbsent(priority, p -> new ArrayList<>()).add(item);
            }
        }

        visitSet = new HashSet<>();
    }

    private void sortStep(T item)
    {
        // The item is marked before its prerequisites are visited. In a cycle where A needs B and
        // B needs A, visiting A reaches B, B's step finds A already marked, and so B is emitted
        // before A.
        if(!visitSet.add(item))
            return;

        // Dependency keys are resolved only when a key extractor built keyItems; with a dependency
        // extractor alone, dependencies are ignored.
        if(dependencyExtractor != null && keyExtractor != null) {
            K[] beforeKeys = dependencyExtractor.apply(item);
            if (beforeKeys != null) {
                for (K beforeKey : beforeKeys) {
                    // Keys that match no item are skipped.
                    ArrayList<T> beforeItems = keyItems.get(beforeKey);
                    if (beforeItems == null)
                        continue;

                    for (T beforeItem : beforeItems)
                        sortStep(beforeItem);
                }
            }
        }

        if(priorityExtractor != null) {
            P priority = itemPriorities.get(item);
            if (priority != null) {
                // headMap leaves out the item's own priority, so items of equal priority keep
                // their encounter order. Example: priorities A=1, B=2, C=2 with input [C, A, B]
                // emit A, then C, then B.
                SortedMap<P, ArrayList<T>> beforePriorities = priorityItems.headMap(priority);
                for (ArrayList<T> beforeItems : beforePriorities.values()) {
                    for (T beforeItem : beforeItems)
                        sortStep(beforeItem);
                }
            }
        }

        // The item is folded in only after all its prerequisites, which gives the output its
        // order.
        if(stateUpdater != null)
            sortState = stateUpdater.apply(sortState, item);
    }

    /**
     * Runs one full walk and returns the final state; missing functions only log warnings and are
     * not an error.
     */
    public A sort(Collection<T> items)
    {
        if(stateInitializer == null)
            Logger.warning("No state initializer, initial state will be null.");

        if(keyExtractor == null &&
           dependencyExtractor == null &&
           priorityExtractor == null)
            Logger.warning("No key, dependency or priority extractors, no sorting will take place.");

        if(stateUpdater == null)
            Logger.warning("No state updater, the sorting won't have any effect.");

        sortInitialize(items);

        for(T item : items) {
            sortStep(item);
            // A null state after a top-level step ends the loop early, so an updater can stop the
            // walk by returning null.
            if(sortState == null)
                break;
        }

        return sortState;
    }

    /**
     * Collects the walk into a new ArrayList. Example: A depends on B's key b, with priorities A=1
     * and B=2, and the input is [A, B]. B is reached through A's dependency, its lower-priority
     * item A is already marked, and the result is [B, A].
     */
    public static <T, K, P extends Comparable<P>> ArrayList<T> sortToList(Collection<T> items,
           Function<T, K> keyExtractor,
           Function<T, K[]> dependencyExtractor,
           Function<T, P> priorityExtractor)
    {
        final DependencySort<T, K, P, ArrayList<T>> topologicalSorting =
                new DependencySort<>(ArrayList::new,
                                     keyExtractor,
                                     dependencyExtractor,
                                     priorityExtractor,
                                     (arrayList, item) -> {
                                         arrayList.add(item);
                                         return arrayList;
                                     });

        return topologicalSorting.sort(items);
    }

    /**
     * Uses each item's own IDependencySortable accessors as the three extractors.
     */
    public static <T extends IDependencySortable<K, P>, K, P extends Comparable<P>> ArrayList<T> sortToList(
           Collection<T> items)
    {
        return sortToList(items,
                IDependencySortable::getDependencyKey,
                IDependencySortable::getDependencies,
                IDependencySortable::getPriority);
    }

    /**
     * Gathers the stream into an ArrayList, then runs the eager sort on it, so nothing comes out
     * until the whole stream is consumed.
     */
    public static <T extends IDependencySortable<K, P>, K, P extends Comparable<P>> Collector<T, ?, ArrayList<T>>
           toList()
    {
        final Collector<T, ?, ArrayList<T>> collector = Collectors.collectingAndThen(
                Collectors.toCollection(ArrayList::new), DependencySort::sortToList);
        return  collector;
    }

    /**
     * Lazy variant: source items are stepped only as the stream is pulled, and one step can add
     * several items when it drags in prerequisites.
     */
    public static <T, K, P extends Comparable<P>> Stream<T> sortToStream(
             Collection<T> items,
             Function<T, K> keyExtractor,
             Function<T, K[]> beforesExtractor,
             Function<T, P> priorityExtractor)
    {
        Iterator iterator = new Iterator<T>() {

            // Its updater appends to buffer, and its state is the iterator itself, which is never
            // read.
            private final DependencySort<T, K, P, ?> sorting;
            private final Iterator<T> source = items.iterator();
            // Items emitted by sortStep but not yet returned by next.
            private final ArrayDeque<T> buffer = new ArrayDeque<>();

            {
                // Create sorting that adds to this buffer
                sorting = new DependencySort<T, K, P, Object>(
                        () -> this,
                        keyExtractor,
                        beforesExtractor,
                        priorityExtractor,
                        (s, item) ->
                        {
                            buffer.add(item);
                            return this;
                        });

                // Indexes cover the whole collection up front, so a dependency on an item later in
                // the source is still found.
                sorting.sortInitialize(items);
            }

            @Override
            public boolean hasNext() {
                return getMoreItems();
            }

            @Override
            public T next() {
                if (!getMoreItems())
                    // No more items
                    throw new NoSuchElementException();

                return buffer.removeFirst();
            }

            private boolean getMoreItems() {

                // Keeps stepping source items until one produces output; a step whose item was
                // already emitted as a prerequisite adds nothing, so the loop pulls the next one.
                while(buffer.isEmpty() && source.hasNext()) {
                    T key = source.next();
                    sorting.sortStep(key);
                }

                return !buffer.isEmpty();
            }
        };

        // Unknown size and sequential, because the order comes from the stateful walk.
        final var spliterator = Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED);
        final var stream = StreamSupport.stream(spliterator, false);

        return stream;
    }

    public static <T extends IDependencySortable<K, P>, K, P extends Comparable<P>> Stream<T> sortToStream(Collection<T> items)
    {
        return sortToStream(items,
                IDependencySortable::getDependencyKey,
                IDependencySortable::getDependencies,
                IDependencySortable::getPriority);
    }

    //endregion Methods
}
