/*
 * Holds a full localization bundle for XML by adding the array of localization values to the
 * header fields. The converting constructor turns each value in the bundle's data map into a
 * LocalizationValueXml and orders them, either by a supplied key-to-position map or by the values'
 * natural order. trim strips per-value metadata in place. getTrimmedValues reduces the values to
 * LocalizationRecord entries and keeps only those whose loaded value differs from the loaded key.
 */
package dot.loading.xml.localization;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import dalrovel.StringUtils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizationBundle;
import dalrovel.localization.LocalizationRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.stream.Stream;

@JacksonXmlRootElement(localName = "localizationBundle")
public class LocalizationBundleXml extends LocalizationBundleHeaderXml implements Serializable {

    private static final long serialVersionUID = 20250413L;

    @JacksonXmlElementWrapper(localName = "localizationValues")
    @JacksonXmlProperty(localName = "localizationValue")
    public LocalizationValueXml[] localizationValues;

    public LocalizationBundleXml() {
    }

    public LocalizationBundleXml(@NotNull LocalizationBundle localizationBundle, HashMap<String, Integer> orderMap) {
        super(localizationBundle);
        // An empty data map leaves localizationValues null, which trim and getTrimmedValues both
        // handle.
        if (!localizationBundle.localizationDataMap.isEmpty()) {
            Stream<LocalizationValueXml> stream = (
                localizationBundle.localizationDataMap.values()
                                                      .stream()
                                                      .map(LocalizationValueXml::new)
            );

            // orderMap gives each key its position and values sort ascending by it; for example,
            // keys mapped to 2, 0 and 1 come out in positions 0, 1, 2.
            if (orderMap != null) {
                stream = stream.sorted(Comparator.comparing(v -> orderMap.get(v.key)));
            } else {
                // Without a map, this falls back to LocalizationValueXml.compareTo, which orders
                // by first usage and then by key.
                stream = stream.sorted();
            }

            this.localizationValues = stream.toArray(LocalizationValueXml[]::new);
        }
    }

    /**
     * Trims each value in place; a null array means there are no values, so nothing is done.
     */
    public void trim() {
        if (this.localizationValues == null) {
            return;
        }

        for (LocalizationValueXml localizationValue : this.localizationValues) {
            localizationValue.trim();
        }
    }

    /**
     * JsonIgnore keeps Jackson from treating this getter as a property to write or read.
     */
    @JsonIgnore
    public LocalizationRecord[] getTrimmedValues() {
        ArrayList<LocalizationRecord> values = new ArrayList<>();
        if (this.localizationValues == null) {
            return values.toArray(LocalizationRecord[]::new);
        }
        for (LocalizationValueXml localizationValue : this.localizationValues) {
            String key = localizationValue.key;
            String fromKey = StringUtils.loadXmlText(key);
            String fromValue = StringUtils.loadXmlText(localizationValue.localValue);
            // A record is added only when StringUtils.isEqual reports the loaded key and loaded
            // value as different; the record keeps the raw key but the loaded value.
            if (!StringUtils.isEqual(fromKey, fromValue)) {
                values.add(new LocalizationRecord(key, fromValue));
            }
        }

        return values.toArray(LocalizationRecord[]::new);
    }
}
