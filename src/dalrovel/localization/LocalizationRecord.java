/*
 * Serializable pair that holds one localization key and its text value.
 */
package dalrovel.localization;

import java.io.Serializable;

public record LocalizationRecord(String key, String value) implements Serializable {

    private static final long serialVersionUID = 20250831L;

}
