/*
 * Single-method event consumer, with a helper that routes each event to one of two consumers by a
 * test.
 */
package dot.items;

import java.util.function.Predicate;

public interface IConsumes<T>
{
    void consumeEvent(T event);

    static <T> IConsumes<T> ifThenElse(Predicate<T> condition, IConsumes<T> consumerThen, IConsumes<T> consumerElse) {
        return t -> {
            if (condition.test(t)) consumerThen.consumeEvent(t);
            else consumerElse.consumeEvent(t);
        };
    }
}
