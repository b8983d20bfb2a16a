/*
 * Describes one place where a localized string is used, identified by package, scope, method,
 * index, unit and scope, with a statement and description carried along. Equality, ordering and
 * hashing all read the same six identifying fields, so two usages that differ only in statement or
 * description are equal and hash alike. The hash is cached on first use, so the six fields should
 * stay unchanged once the object has been hashed or put in a hash-based collection.
 */
package dalrovel.localization;

import dot.loading.xml.localization.LocalizationUsageXml;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

public class LocalizationUsage implements Serializable, Comparable<LocalizationUsage> {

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
     * Cached result of hashCode, 0 until it first runs; it is not transient, so the cached value
     * is serialized with the object.
     */
    private int hash = 0;

    /**
     * Ordering and equality use location, index, unit and scope only. statement and description
     * are left out.
     */
    public static Comparator<LocalizationUsage> baseComparator =
            Comparator.comparing((LocalizationUsage usage) -> usage.packageName, Utils.nullsLast())
                    .thenComparing(usage -> usage.scopeName, Utils.nullsLast())
                    .thenComparing(usage -> usage.methodName, Utils.nullsLast())
                    .thenComparing(usage -> usage.usageIndex, Utils.nullsLast())
                    .thenComparing(usage -> usage.localizationUnit, Utils.nullsLast())
                    .thenComparing(usage -> usage.localizationScope, Utils.nullsLast());
    /**
     * Also accepts a null usage, placing it last.
     */
    public static Comparator<LocalizationUsage> comparator =
            Comparator.nullsLast(LocalizationUsage.baseComparator);

    /**
     * The int usageIndex is boxed into the Integer field, so this path never leaves it null.
     */
    public LocalizationUsage(@NotNull String packageName, @NotNull String scopeName, @NotNull String methodName,
                             int usageIndex, String statement, @NotNull String localizationUnit, @NotNull String localizationScope,
                             String description) {
        this.packageName = packageName;
        this.scopeName = scopeName;
        this.methodName = methodName;
        this.usageIndex = usageIndex;
        this.statement = statement;
        this.localizationUnit = localizationUnit;
        this.localizationScope = localizationScope;
        this.description = description;
    }

    /**
     * Copies every field from the XML form; the hash stays 0 and is computed on first use.
     */
    public LocalizationUsage(LocalizationUsageXml localizationUsageXml) {
        this.packageName = localizationUsageXml.packageName;
        this.scopeName = localizationUsageXml.scopeName;
        this.methodName = localizationUsageXml.methodName;
        this.usageIndex = localizationUsageXml.usageIndex;
        this.statement = localizationUsageXml.statement;
        this.localizationUnit = localizationUsageXml.localizationUnit;
        this.localizationScope = localizationUsageXml.localizationScope;
        this.description = localizationUsageXml.description;
    }

    /**
     * Leaves all other fields null.
     */
    public LocalizationUsage(String localizationUnit, String localizationScope) {
        this.localizationUnit = localizationUnit;
        this.localizationScope = localizationScope;
    }

    @Override
    public boolean equals(Object object) {
        // Delegating to compareTo keeps equals consistent with the ordering; null or any other
        // type gives false.
        if (object instanceof LocalizationUsage another) {
            int compare = this.compareTo(another);
            return compare == 0;
        }

        return false;
    }

    /**
     * Computed once and cached. 0 means not computed yet, so a real result of 0 is stored as 1.
     * 524287 is the prime 2^19-1.
     */
    @Override
    public int hashCode() {
        if (this.hash != 0) {
            return this.hash;
        }

        // Each step multiplies the running value by 524287 and adds the next field's hash,
        // wrapping on int overflow; a null field adds 0 through Objects.hashCode.
        int hash = -316439733;
        hash = 524287 * hash + Objects.hashCode(this.packageName);
        hash = 524287 * hash + Objects.hashCode(this.scopeName);
        hash = 524287 * hash + Objects.hashCode(this.methodName);
        hash = 524287 * hash + Objects.hashCode(this.usageIndex);
        hash = 524287 * hash + Objects.hashCode(this.localizationUnit);
        hash = 524287 * hash + Objects.hashCode(this.localizationScope);
        if (hash == 0) {  // 0 marks a hash that hasn't been computed yet
            hash = 1;
        }
        this.hash = hash;
        return hash;
    }

    @Override
    public int compareTo(@NotNull LocalizationUsage another) {
        // Through the nullsLast wrapper, a null another sorts after this and gives a negative
        // result instead of throwing; otherwise this is the same as baseComparator.
        return LocalizationUsage.comparator.compare(this, another);
    }

}
