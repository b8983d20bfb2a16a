/*
 * Represents text rendered on demand for a bundle key, such as the current game language or the
 * "root" bundle. Implementations supply only localize(bundleKey); the no-argument forms read
 * GameSettings.localizationKey on every call. The wrapper methods return decorators that localize
 * this value and then transform the result. Static helpers join values with a delimiter and wrap
 * each element of a collection in one replacement.
 */
package dalrovel.localization;

import dot.data.debug.GameSettings;

import dalrovel.ITextReplace;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public interface ILocalizable extends Comparable<ILocalizable>,ITextReplace, Serializable {
    @Override
    default String execute() {
        return localize();
    }

    public String localize(@NotNull String bundleKey);

    public default String localize(){
        return localize(GameSettings.localizationKey);
    }

    public default String localText(){
        return localize();
    }

    public default String rootText(){
        return localize("root");
    }

    public default LocalizableCapitalize capitalize(){
        // Wrappers render the inner value again on every call, so they chain and follow language
        // changes.
        return new LocalizableCapitalize(this);
    }

    public default LocalizableCapitalizeFirst capitalizeFirst(){
        return new LocalizableCapitalizeFirst(this);
    }

    public default LocalizableToLowerCase toLowerCase(){
        return new LocalizableToLowerCase(this);
    }
    
    public default LocalizableReplace replace(String searchString, Comparable<?> replacement){
        return new LocalizableReplace(this, searchString, replacement);
    }

    public default LocalizableTitleParse titleParse(){
        return new LocalizableTitleParse(this);
    }

    public default LocalizablePluralize pluralize(int count){
        return new LocalizablePluralize(this, count);
    }

    public static String localText(ILocalizable iLocalizable){
        if(iLocalizable==null) return null;
        return iLocalizable.localText();
    }

    public static ILocalizable join(Collection<? extends ILocalizable> iLocalizables, String delimiter){
        // Empty input gives the interned empty-key text, and a single element is returned itself.
        if(iLocalizables.isEmpty()) return LocalizableText.T("");
        Iterator<? extends ILocalizable> iterator = iLocalizables.iterator();
        var first = iterator.next();
        if(iLocalizables.size()==1) return first;
        // Delimiters sit only between items: a, b, c joined with ", " become [a, ", ", b, ", ",
        // c].
        ArrayList<Comparable<?>> itemList = new ArrayList<>();
        itemList.add(first);
        while(iterator.hasNext()){
            var item = iterator.next();
            itemList.add(delimiter);
            itemList.add(item);
        }
        return LocalizableText.Tc(itemList);
    }

    public static ArrayList<ILocalizable> replaceEach(Collection<? extends ILocalizable> iLocalizables,String searchString, Comparable<?> replacement){
        // Each element is wrapped, not changed, and the results go into a new list.
        return iLocalizables.stream().map(iLocalizable -> iLocalizable.replace(searchString, replacement)).collect(Utils.toArrayList());
    }

}
