/*
 * Holds a lookup key with optional format arguments or, when the key is null, parts to
 * concatenate, and renders them lazily. localText uses the current GameSettings.localizationKey
 * through GameContextService.L. localize(bundleKey) and rootText use produceText, which asks the
 * service locator's LocalizationService and fills in arguments with StringUtils.format. Both paths
 * share one transient pair of cached text and key, so whichever path last rendered a key answers
 * the next request for it. T factories intern argument-free keys; Tc builds concatenations.
 */
package dalrovel.localization;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.data.localization.LocalizationBundleBank;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class LocalizableText implements ILocalizable {

    private static final long serialVersionUID = 20250413L;

    /**
     * Null selects concatenation mode, where args are the parts to join.
     */
    private final String key;
    /**
     * Null means a plain key with no format arguments; the array is kept by reference, and the
     * cached hash and text assume it is not changed later.
     */
    private final Comparable<?>[] args;

    private int hash = 0;

    /**
     * Transient, so a deserialized instance starts with no cached text and renders again on first
     * use.
     */
    private transient String localizationKey = null;
    private transient String localizedText = null;

    public LocalizableText(@NotNull String key) {
        this.key = key;
        this.args = null;
    }

    public LocalizableText(@NotNull String key, Comparable<?>... args) {
        this.key = key;
        this.args = args;
    }

    public LocalizableText(Comparable<?>... args) {
        this.key = null;
        this.args = args;
    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof LocalizableText another){
            if(!Objects.equals(this.key, another.key)) return false;
            // deepEquals compares argument arrays by content, nested arrays included, and treats
            // two null arrays as equal.
            return Arrays.deepEquals(this.args, another.args);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if(this.hash!=0) return this.hash;
        int hash = -914765754;
        hash = 524287*hash + Objects.hashCode(this.key);
        hash = 524287*hash + Arrays.deepHashCode(this.args);
        if(hash == 0) hash = 1;
        this.hash = hash;
        return hash;
    }

    @Override
    public String toString() {
        return localText();
    }

    /**
     * Null keys sort before any key, and ties are broken by comparing the argument arrays with
     * Utils.generalArrayComparator.
     */
    public static final Comparator<LocalizableText> comparator = Comparator.
        comparing((LocalizableText t) -> t.key, Utils.nullsFirst())
        .thenComparing(t -> t.args, Utils.generalArrayComparator())
    ;

    @Override
    public int compareTo(@NotNull ILocalizable iLocalizable) {
        if(iLocalizable instanceof LocalizableText another){
            return comparator.compare(this, another);
        }
        return Utils.classComparator.compare(getClass(), iLocalizable.getClass());
    }

    public String getKey(){
        return key;
    }

    public boolean isBlankKey(){
        return key==null || key.isBlank();
    }

    @Override
    public String localize(@NotNull String bundleKey) {
        return produceText(bundleKey);
    }


    @Override
    public String localize() {
        return localText();
    }

    /**
     * Synchronized on the instance so the cached text and its key are read and written as a pair
     * across threads.
     */
    @Override
    public synchronized String localText() {
        // A fresh or deserialized instance has a null marker, so its first call misses.
        if(GameSettings.localizationKey.equals(this.localizationKey)){
            return this.localizedText;
        }else{
            String localizationKey = GameSettings.localizationKey;
            if (this.key==null){
                assert this.args != null;
                StringBuilder stringBuilder = new StringBuilder();
                // Parts are appended through their toString, so ILocalizable parts render by their
                // own toString rather than by a bundle key.
                for (Comparable<?> arg : this.args) {
                    stringBuilder.append(arg);
                }
                String result = stringBuilder.toString();
                this.localizedText = result;
                this.localizationKey = localizationKey;
                return result;
            }else{
                String result;
                if(this.args!=null){
                    // The cast passes the array as the varargs array itself instead of wrapping it
                    // as one element.
                    result = GameContextService.L(this.key, (Object[]) this.args);
                }else{
                    result = GameContextService.L(this.key);
                }
                // The result is stored under the key read at entry, so a language switch during
                // the lookup makes the next call render again.
                this.localizedText = result;
                this.localizationKey = localizationKey;
                return result;
            }
        }
    }

    /**
     * Uses the same cache as localText but keys it by the requested bundle, so a root render after
     * a localText call in another language misses and replaces that result.
     */
    private synchronized String produceText(@NotNull String bundleKey) {
        if(bundleKey.equals(this.localizationKey)){
            return this.localizedText;
        }else{
            GameContextService service = GameContextService.serviceLocator;
            LocalizationService localizationService = service.localizationService;
            if (this.key==null){
                assert this.args != null;
                StringBuilder stringBuilder = new StringBuilder();
                for (Comparable<?> arg : this.args) {
                    Object localizedArg;
                    // ILocalizable parts are localized with the same bundle key, so a root render
                    // yields root text throughout; other parts are appended as they are.
                    if(arg instanceof ILocalizable localizable){
                        localizedArg = localizable.localize(bundleKey);
                    }else{
                        localizedArg = arg;
                    }
                    stringBuilder.append(localizedArg);
                }
                String result = stringBuilder.toString();
                this.localizedText = result;
                this.localizationKey = bundleKey;
                return result;
            }else{
                if(this.args==null){
                    // With no arguments, the bundle's text for the key is returned unformatted.
                    String result = localizationService.localize(bundleKey, this.key);
                    this.localizedText = result;
                    this.localizationKey = bundleKey;
                    return result;
                }else{
                    // Arguments are localized before the format string is fetched, so nested texts
                    // render for the same bundle as the outer one.
                    Object[] localizedArgs = new Object[this.args.length];
                    for (int i = 0; i < this.args.length; i++) {
                        Comparable<?> arg = this.args[i];
                        if(arg instanceof ILocalizable localizable){
                            localizedArgs[i] = localizable.localize(bundleKey);
                        }else{
                            localizedArgs[i] = arg;
                        }
                    }
                    String localizedFormatText = localizationService.localize(bundleKey, this.key);
                    String result = StringUtils.format(localizedFormatText, localizedArgs);
                    this.localizedText = result;
                    this.localizationKey = bundleKey;
                    return result;
                }
            }
        }
    }

    @Override
    public String rootText() {
        return produceText("root");
    }

    /**
     * Turns every occurrence of target in the key into a positional placeholder for a new last
     * argument. Key "Hit X" with no args becomes "Hit %1$s" with [replacement]; with two existing
     * args the placeholder is "%3$s" and the replacement lands at index 2. A keyless instance is
     * returned unchanged.
     */
    public LocalizableText replaceWithArg(String target, Comparable<?> replacement) {
        if(this.key==null){
            return this;
        }else{
            if(this.args==null){
                String key = this.key.replace(target, "%1$s");
                return T(key, replacement );
            }else{
                int argLength = this.args.length+1;
                String argString = "%" + argLength + "$s";
                String key = this.key.replace(target, argString);
                var args = Arrays.copyOf(this.args, argLength);
                args[this.args.length] = replacement;
                return T(key, args);
            }
        }
    }

    private static final ConcurrentHashMap<String, LocalizableText> simpleLocalizableTextMap = new ConcurrentHashMap<>();

    public static LocalizableText T(String key){
        if(key==null) return null;
        // The null check comes first because ConcurrentHashMap rejects null keys; a repeated key
        // returns the same instance.
        return simpleLocalizableTextMap.computeIfAbsent(key, LocalizableText::new);
    }

    public static LocalizableText T(String key, GameContextService.LocalizationValue localizationValue){
        // With localization disabled, the value carried by localizationValue replaces the key, and
        // a null value then yields null.
        if(GameSettings.localizationDisabled){
            key = localizationValue.value;
        }
        if(key==null) return null;
        return simpleLocalizableTextMap.computeIfAbsent(key, LocalizableText::new);
    }

    /**
     * Instances with arguments are not interned; each call builds a new one.
     */
    public static LocalizableText T(@NotNull String key, Comparable<?>... args){
        return new LocalizableText(key, args);
    }

    public static LocalizableText T(String key, GameContextService.LocalizationValue localizationValue, Comparable<?>... args){
        if(GameSettings.localizationDisabled){
            key = localizationValue.value;
        }
        if(key==null) return null;
        return new LocalizableText(key, args);
    }

    public static LocalizableText T(@NotNull String key, GameContextService.LocalizationDescription description, Comparable<?>... args){
        return T(key, args);
    }

    public static LocalizableText T(@NotNull String key, GameContextService.LocalizationValue value, GameContextService.LocalizationDescription description, Comparable<?>... args){
        return T(key, value, args);
    }

    public static LocalizableText T(@NotNull Enum<?> key){
        // The constant's name is the key, so an enum constant FOO looks up "FOO".
        return T(key.name());
    }

    public static LocalizableText Tc(Comparable<?>... args){
        return new LocalizableText(args);
    }

    public static LocalizableText Tc(Collection<Comparable<?>> args){
        Comparable<?>[] argArray = args.toArray(Comparable[]::new);
        return new LocalizableText(argArray);
    }

    public static ArrayList<String> localTexts(Collection<LocalizableText> localizableTexts) {
        if(localizableTexts==null){
            return new ArrayList<>();
        } 
        // A null collection gives an empty list and null elements are dropped, so the result can
        // be shorter than the input.
        return localizableTexts.stream().filter(Objects::nonNull).map(localizableText -> ILocalizable.localText(localizableText)).collect(Utils.toArrayList());
    }

    public static String rootText(LocalizableText localizableText) {
        if(localizableText==null) return null;
        return localizableText.rootText();
    }

    /**
     * Returns null for null text or when localization is disabled. Otherwise it returns the text
     * itself when no root bundle is found or the root map holds it, and falls back to the variant
     * ending in "\n" when only that is present, e.g. "Hello" absent but "Hello\n" present gives
     * T("Hello\n").
     */
    public static LocalizableText getCompatible(String text) {
        if(text == null || GameSettings.localizationDisabled) return null;
        LocalizationBundle rootBundle = LocalizationBundleBank.instance.getSafeWithWarning("root");
        if(rootBundle==null){
            return LocalizableText.T(text);
        }
        if(rootBundle.localizationMap.containsKey(text)){
            return LocalizableText.T(text);
        }else{
            // fall back to the key variant that ends with a line break
            String compatibleText = text + "\n";
            if(rootBundle.localizationMap.containsKey(compatibleText)){
                return LocalizableText.T(compatibleText);
            }else{
                return LocalizableText.T(text);
            }
        }
    }


}
