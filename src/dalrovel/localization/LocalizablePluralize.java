/*
 * Pairs an ILocalizable with a count and renders both through StringUtils.pluralizeLocal. Two
 * instances are equal only when both the wrapped value and the count match, and the count also
 * feeds the cached hash and the ordering.
 */
package dalrovel.localization;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;

import java.util.Objects;

public class LocalizablePluralize implements ILocalizable {
    private static final long serialVersionUID = 20250810L;
    private final ILocalizable localizable;
    private final int count;
    private int hash = 0;


    public LocalizablePluralize(ILocalizable localizable, int count) {
        this.localizable = localizable;
        this.count = count;

    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof LocalizablePluralize another){
            return Objects.equals(this.localizable, another.localizable) && this.count==another.count;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if(this.hash!=0) return this.hash;
        int hash = 392271911;
        hash = 524287*hash + Objects.hashCode(this.localizable);
        hash = 524287*hash + Integer.hashCode(this.count);
        // Zero marks an uncomputed hash, so a computed zero is stored as 1.
        if(hash == 0) hash = 1;
        this.hash = hash;
        return hash;
    }

    @Override
    public String toString() {
        return localize();
    }

    @Override
    public int compareTo(@NotNull ILocalizable iLocalizable) {
        if(iLocalizable instanceof LocalizablePluralize another){
            // The wrapped value decides first, and only ties fall back to the count, so equal
            // texts with counts 1 and 3 sort 1 first.
            int resultLocalizable = this.localizable.compareTo(another.localizable);
            if(resultLocalizable!=0) return resultLocalizable;
            return Integer.compare(this.count, another.count);
        }
        return Utils.classComparator.compare(getClass(), iLocalizable.getClass());
    }

    @Override
    public String localize(@NotNull String bundleKey) {
        // Only the count and the wrapped value reach pluralizeLocal; the bundleKey parameter takes
        // no part in the result.
        return StringUtils.pluralizeLocal(this.count, this.localizable);
    }

}
