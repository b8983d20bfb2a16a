/*
 * Contract for UI elements that keyboard navigation can select, deselect and confirm, with an
 * overridable identity and an optional tooltip action; IdentityWrapper pairs a value with an
 * identity object for equality checks.
 */
package dot.controls;

import java.util.Objects;
import java.util.function.Function;

public interface KeyboardNavigable
{
    public static class IdentityWrapper<T>
    {
        private T value;
        private Object identity;

        public IdentityWrapper(T value, Object identity)
        {
            this.value = value;
            this.identity = identity;
        }

        @Override
        public boolean equals(Object object)
        {
            if (object instanceof IdentityWrapper<?>)
            {
                IdentityWrapper<?> identityWrapper = (IdentityWrapper<?>) object;
                // Two wrappers are equal only when both their values and their identities are
                // equal, with nulls compared through Objects.equals.
                return Objects.equals(this.value, identityWrapper.value) && Objects.equals(this.identity, identityWrapper.identity);
            }

            return false;
        }

        /**
         * Returns a function that pairs the fixed value with whatever identity object it is given.
         */
        public static <T> Function<Object, IdentityWrapper<T>> getWrapper(T value)
        {
            return (obj) ->
            {
                return new IdentityWrapper<>(value, obj);
            };
        }
    }

    boolean isKeyboardSelected();
    void keyboardSelect();
    void keyboardDeselect();
    void keyboardConfirm();

    //  An object that represents this navigable. Defaults to the object itself.
    default Object keyboardGetIdentity()
    {
        return this;
    }

    //  Causes the 'compare items' / tooltip keyboard action to be performed on this, if possible
    default void keyboardCheckInfoTooltip()
    {
    }
}
