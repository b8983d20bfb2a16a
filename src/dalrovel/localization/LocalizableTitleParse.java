/*
 * Wraps another ILocalizable and runs its text for the requested bundle key through
 * StringUtils.titleParse on each render. Equality, the cached hash and same-class ordering use
 * only the wrapped value; instances of other classes are ordered by class through
 * Utils.classComparator.
 */
package dalrovel.localization;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;

import java.util.Objects;

public class LocalizableTitleParse implements ILocalizable {
    private static final long serialVersionUID = 20250818L;
    private final ILocalizable localizable;
    private int hash = 0;


    public LocalizableTitleParse(ILocalizable localizable) {
        this.localizable = localizable;

    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof LocalizableTitleParse another){
            return Objects.equals(this.localizable, another.localizable);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Zero marks an uncomputed hash, and a computed zero is stored as 1 so caching still
        // works.
        if(this.hash!=0) return this.hash;
        int hash = -1890818540;
        hash = 524287*hash + Objects.hashCode(this.localizable);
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
        if(iLocalizable instanceof LocalizableTitleParse another){
            return this.localizable.compareTo(another.localizable);
        }
        return Utils.classComparator.compare(getClass(), iLocalizable.getClass());
    }

    @Override
    public String localize(@NotNull String bundleKey) {
        // The wrapped text is produced anew for each call, so the result tracks the bundle asked
        // for.
        String text = this.localizable.localize(bundleKey);
        return StringUtils.titleParse(text);
    }

}
