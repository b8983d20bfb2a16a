/*
 * XML form of one place where a localization string is used, copied field by field from a
 * LocalizationUsage. Static comparators order single usages and arrays of usages;
 * LocalizationValueXml uses the array comparator to sort values by their first usage.
 */
package dot.loading.xml.localization;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizationUsage;

import java.io.Serializable;
import java.util.Comparator;

public class LocalizationUsageXml implements Serializable {

    private static final long serialVersionUID = 20250413L;

    public String packageName;
    public String scopeName;
    public String methodName;
    public Integer usageIndex;
    public String statement;
    public String localizationUnit;
    public String localizationScope;
    public String description;

    /**
     * Compares package, scope, method, usage index, localization unit and localization scope in
     * that order, each through Utils.nullsLast(); statement and description are never compared, so
     * two usages that differ only in those fields compare as equal.
     */
    public static Comparator<LocalizationUsageXml> baseComparator = (
        Comparator.comparing((LocalizationUsageXml usage) -> usage.packageName, Utils.nullsLast())
                  .thenComparing(usage -> usage.scopeName, Utils.nullsLast())
                  .thenComparing(usage -> usage.methodName, Utils.nullsLast())
                  .thenComparing(usage -> usage.usageIndex, Utils.nullsLast())
                  .thenComparing(usage -> usage.localizationUnit, Utils.nullsLast())
                  .thenComparing(usage -> usage.localizationScope, Utils.nullsLast())
    );

    /**
     * Adds Comparator.nullsLast on top of the base, so a null usage sorts after any non-null one.
     */
    public static Comparator<LocalizationUsageXml> comparator = Comparator.nullsLast(baseComparator);

    /**
     * An array is ranked by its first element only; an empty array maps to null, which comparator
     * places after every real usage.
     */
    public static Comparator<LocalizationUsageXml[]> arrayBaseComparator = (
        Comparator.comparing(
                (LocalizationUsageXml[] usages) -> (usages.length > 0) ? usages[0] : null,
                comparator
        )
    );

    /**
     * A null array sorts after everything, so the overall order is non-empty arrays, then empty
     * arrays, then null.
     */
    public static Comparator<LocalizationUsageXml[]> arrayComparator = Comparator.nullsLast(arrayBaseComparator);

    public LocalizationUsageXml() {
    }

    public LocalizationUsageXml(@NotNull LocalizationUsage localizationUsage) {
        this.packageName = localizationUsage.packageName;
        this.scopeName = localizationUsage.scopeName;
        this.methodName = localizationUsage.methodName;
        this.usageIndex = localizationUsage.usageIndex;
        this.statement = localizationUsage.statement;
        this.localizationUnit = localizationUsage.localizationUnit;
        this.localizationScope = localizationUsage.localizationScope;
        this.description = localizationUsage.description;
    }
}
