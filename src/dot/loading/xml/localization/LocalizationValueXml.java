/*
 * XML form of one localization entry: key, description, root and local text, confirmation flag,
 * comment and usages. It is built either from a LocalizationValue or by copying another instance,
 * in which case the description is normalized. Natural order is by first usage and then by key.
 * trim drops descriptive metadata and makes equal strings share one instance.
 */
package dot.loading.xml.localization;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dalrovel.StringUtils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizationValue;

import java.io.Serializable;
import java.util.Objects;

public class LocalizationValueXml implements Serializable, Comparable<LocalizationValueXml> {

    private static final long serialVersionUID = 20250413L;

    public String key;
    public String description;
    public String rootValue;
    public String localValue;
    public boolean confirmed;
    public String comment;
    @JacksonXmlElementWrapper(localName = "usages")
    @JacksonXmlProperty(localName = "usage")
    public LocalizationUsageXml[] usages;

    public LocalizationValueXml() {
    }

    public LocalizationValueXml(@NotNull LocalizationValueXml localizationValueXml) {
        this.key = localizationValueXml.key;
        // Only the description is normalized here; the usages array reference is assigned
        // directly, so both instances point to the same array.
        this.description = LocalizationValue.normalizeDescription(localizationValueXml.description);
        this.rootValue = localizationValueXml.rootValue;
        this.localValue = localizationValueXml.localValue;
        this.confirmed = localizationValueXml.confirmed;
        this.comment = localizationValueXml.comment;
        this.usages = localizationValueXml.usages;
    }

    public LocalizationValueXml(@NotNull LocalizationValue localizationValue) {
        this.key = localizationValue.key;
        this.description = localizationValue.description;
        this.rootValue = localizationValue.rootValue;
        this.localValue = localizationValue.localValue;
        this.confirmed = localizationValue.confirmed;
        this.comment = localizationValue.comment;
        // An empty usage list becomes null rather than a zero-length array, so arrayComparator
        // ranks such values last.
        if (localizationValue.usages.isEmpty()) {
            this.usages = null;
        } else {
            this.usages = (
                localizationValue.usages.stream().map(LocalizationUsageXml::new).toArray(LocalizationUsageXml[]::new)
            );
        }
    }

    @Override
    public int compareTo(LocalizationValueXml another) {
        // Values sort by their first usage; when those tie, including when both usages are null,
        // the key decides under stripCaseInsensitiveComparator.
        int compareUsages = LocalizationUsageXml.arrayComparator.compare(this.usages, another.usages);
        if (compareUsages != 0) {
            return compareUsages;
        }

        return StringUtils.stripCaseInsensitiveComparator.compare(this.key, another.key);
    }

    public void trim() {
        // Equal strings share one instance
        if (Objects.equals(this.rootValue, this.key)) {
            this.key = this.rootValue;
        }

        if (Objects.equals(this.rootValue, this.localValue)) {
            this.localValue = this.rootValue;
        }

        // Only key, rootValue, localValue and confirmed survive trimming.
        this.description = null;
        this.comment = null;
        this.usages = null;
    }
}
