/*
 * Holds the header of a localization bundle for XML: language tag, name, sort key, fallback tag,
 * comment and font rules. Jackson fills it, or the converting constructor builds it from a
 * LocalizationBundle. The localizationValues property is listed as ignored, so reading a bundle
 * document through this class takes only the header data. Font rules are flattened from the
 * bundle's map into from/to pairs and sorted, so their written order does not depend on map
 * iteration.
 */
package dot.loading.xml.localization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizationBundle;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

@JsonIgnoreProperties({"localizationValues"})
@JacksonXmlRootElement(localName = "localizationBundle")
public class LocalizationBundleHeaderXml implements Serializable {

    private static final long serialVersionUID = 20250831L;

    public String languageTag;
    public String name;
    public String sortKey;
    public String fallback;
    public String comment;
    @JacksonXmlElementWrapper(localName = "fontRules")
    @JacksonXmlProperty(localName = "fontRule")
    public FontRuleXml[] fontRules;

    public static class FontRuleXml implements Serializable, Comparable<FontRuleXml> {

        private static final long serialVersionUID = 20250413L;

        public String from;
        public String to;

        /**
         * Orders rules by from, then by to; for example a to b sorts before a to c, and both sort
         * before b to a.
         */
        public static final Comparator<FontRuleXml> comparator = (
            Comparator.comparing((FontRuleXml fontRuleXml) -> fontRuleXml.from)
                      .thenComparing(fontRuleXml -> fontRuleXml.to));

        public FontRuleXml() {
        }

        /**
         * Key becomes from and value becomes to, so each map entry yields exactly one rule.
         */
        public FontRuleXml(Map.Entry<String, String> entry) {
            this.from = entry.getKey();
            this.to = entry.getValue();
        }

        @Override
        public int compareTo(@NotNull FontRuleXml another) {
            // Delegates to the shared comparator, so sorted() in the bundle constructor uses the
            // same from-then-to order.
            return comparator.compare(this, another);
        }
    }

    public LocalizationBundleHeaderXml() {
    }

    public LocalizationBundleHeaderXml(@NotNull LocalizationBundle localizationBundle) {
        this.languageTag = localizationBundle.languageTag;
        this.name = localizationBundle.name;
        this.sortKey = localizationBundle.sortKey;
        // A bundle without a fallback is written as an empty string rather than null, so this
        // constructor always leaves fallback non-null.
        LocalizationBundle fallback = localizationBundle.fallback;
        if (fallback != null) {
            this.fallback = fallback.languageTag;
        } else {
            this.fallback = "";
        }
        this.comment = localizationBundle.comment;
        // With no font rules, fontRules is left null rather than set to an empty array.
        if (!localizationBundle.fontRules.isEmpty()) {
            this.fontRules = (
                localizationBundle.fontRules.entrySet()
                                            .stream()
                                            .map(FontRuleXml::new)
                                            .sorted()
                                            .toArray(FontRuleXml[]::new)
            );
        }
    }
}
