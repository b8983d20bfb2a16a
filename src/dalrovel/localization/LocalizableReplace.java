/*
 * Defers a text substitution: the wrapped value is localized for the requested bundle, then
 * StringUtils.replace puts the replacement in place of the target. The replacement is itself
 * localized when it is an ILocalizable. Wrapped value, target and replacement together decide
 * equality, the cached hash and the ordering.
 */
package dalrovel.localization;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;

import java.util.Objects;

public class LocalizableReplace implements ILocalizable {
    private static final long serialVersionUID = 20250810L;
    private final ILocalizable localizable;
    private final String target;
    private final Comparable<?> replacement;
    private int hash = 0;


    public LocalizableReplace(ILocalizable localizable, String target, Comparable<?> replacement) {
        this.localizable = localizable;
        this.target = target;
        this.replacement = replacement;

    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof LocalizableReplace another){
            return Objects.equals(this.localizable, another.localizable) && Objects.equals(this.target, another.target) && Objects.equals(this.replacement, another.replacement);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if(this.hash!=0) return this.hash;
        int hash = 452212299;
        hash = 524287*hash + Objects.hashCode(this.localizable);
        hash = 524287*hash + Objects.hashCode(this.target);
        hash = 524287*hash + Objects.hashCode(this.replacement);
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
        if(iLocalizable instanceof LocalizableReplace another){
            int resultLocalizable = this.localizable.compareTo(another.localizable);
            if(resultLocalizable!=0) return resultLocalizable;
            int resultTarget = this.target.compareTo(another.target);
            if(resultTarget!=0) return resultTarget;
            // Ordering assumes the two replacements are mutually comparable; the unchecked cast
            // hands the other replacement to this one's compareTo.
            var replacementComparable = (Comparable<Object>) this.replacement;
            return replacementComparable.compareTo(another.replacement);
        }
        return Utils.classComparator.compare(getClass(), iLocalizable.getClass());
    }

    @Override
    public String localize(@NotNull String bundleKey) {
        String text = this.localizable.localize(bundleKey);
        String replacement;
        // An ILocalizable replacement uses the same bundle key, so a root render also inserts the
        // root form; other values go through Objects.toString, which writes "null" for null.
        if(this.replacement instanceof ILocalizable iLocalizable){
            replacement = iLocalizable.localize(bundleKey);
        }else{
            replacement = Objects.toString(this.replacement);
        }
        // Matching runs on the translated text, not on the key, so the target must appear in each
        // bundle's wording.
        return StringUtils.replace(text, this.target, replacement);
    }

}
