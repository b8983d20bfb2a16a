/*
 * Applies a caller-supplied function to the wrapped value's text after it is localized for the
 * requested bundle. Functions cannot be compared, so identity comes from the comparableIdentity
 * array plus the wrapped value. Two instances with equal arrays and equal wrapped values are equal
 * and hash alike even if their transforms differ, and ordering ignores the transform as well. The
 * array therefore has to encode whatever sets the transforms apart.
 */
package dalrovel.localization;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

public class LocalizableWithTransform implements ILocalizable {
    private static final long serialVersionUID = 20250810L;
    private final Comparable<?>[] comparableIdentity;
    private final ILocalizable localizable;
    /**
     * Receives the localized text first and the bundle key second.
     */
    private final BiFunction<String, String, String> transform;
    private int hash = 0;


    public LocalizableWithTransform(Comparable<?>[] comparableIdentity, ILocalizable localizable, BiFunction<String, String, String> transform) {
        this.comparableIdentity = comparableIdentity;
        this.localizable = localizable;
        this.transform = transform;

    }

    public LocalizableWithTransform(Comparable<?>[] comparableIdentity, ILocalizable localizable, Function<String, String> transform) {
        this.comparableIdentity = comparableIdentity;
        this.localizable = localizable;
        // Adapts a one-argument function by ignoring the bundle key.
        this.transform = (text, key)->transform.apply(text);

    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof LocalizableWithTransform another){
            // deepEquals compares the identity arrays by content, nested arrays included.
            boolean resultIdentity = Arrays.deepEquals(this.comparableIdentity, another.comparableIdentity);
            if(!resultIdentity) return false;
            return Objects.equals(this.localizable, another.localizable);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if(this.hash!=0) return this.hash;
        int hash = -1319581411;
        hash = 524287*hash + Arrays.deepHashCode(this.comparableIdentity);
        hash = 524287*hash + Objects.hashCode(this.localizable);
        if(hash == 0) hash = 1;
        this.hash = hash;
        return hash;
    }

    @Override
    public String toString() {
        return localize();
    }

    /**
     * Identity arrays decide first via Utils.generalArrayComparator, and ties fall to the wrapped
     * values' natural order.
     */
    public static final Comparator<LocalizableWithTransform> comparator = Comparator.
        comparing((LocalizableWithTransform t) -> t.comparableIdentity, Utils.generalArrayComparator())
        .thenComparing(t -> t.localizable)
    ;

    @Override
    public int compareTo(@NotNull ILocalizable iLocalizable) {
        if(iLocalizable instanceof LocalizableWithTransform another){
            return comparator.compare(this, another);
        }
        return Utils.classComparator.compare(getClass(), iLocalizable.getClass());
    }

    @Override
    public String localize(@NotNull String bundleKey) {
        String text = this.localizable.localize(bundleKey);
        // The transform runs after localization, so it sees translated text rather than keys.
        return this.transform.apply(text, bundleKey);
    }

}
