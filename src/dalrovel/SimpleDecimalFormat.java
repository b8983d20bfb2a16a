package dalrovel;

/**
 * Decimal formatter with comma grouping.
 * 
 * Supports both fixed decimal places and significant digits.
 */
public class SimpleDecimalFormat {
    private static final int MAX_PRECISION = 15;
    private static final long[] POWERS_OF_10 = {
        1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L,
        100000000L, 1000000000L, 10000000000L, 100000000000L,
        1000000000000L, 10000000000000L, 100000000000000L, 1000000000000000L
    };
    
    // Thread-local scratch buffer, large enough for the longest output of any finite double
    // (over 400 chars with commas) plus the digit tail that the helpers build at its end
    private static final ThreadLocal<char[]> buffer = ThreadLocal.withInitial(() -> new char[512]);
    
    /**
     * Internal helper to format an integer part with commas.
     * Handles the core digit-by-digit conversion to eliminate code duplication.
     * 
     * @param integer The integer value to format
     * @param trailingZeros Number of zeros to append after the digits
     * @param buf Character buffer to write to
     * @param index Starting write position in buffer
     * @return New index position after writing
     */
    private static int formatInteger(long integer, int trailingZeros, char[] buf, int index) {
        // Digits are built right to left at the end of buf, then moved to index. This requires the
        // output so far to stay clear of that tail.
        int intEnd = buf.length;
        int intPos = intEnd;
        int digitCount = 0;
        
        // Trailing zeros (rightmost digits)
        for (int i = 0; i < trailingZeros; i++) {
            // Commas count the appended zeros too. For example, 1235 with 1 trailing zero gives
            // "12,350".
            if (digitCount > 0 && digitCount % 3 == 0) {
                buf[--intPos] = ',';
            }
            buf[--intPos] = '0';
            digitCount++;
        }
        
        // Digits
        if (integer == 0) {
            buf[--intPos] = '0';
        } else {
            while (integer > 0) {
                if (digitCount > 0 && digitCount % 3 == 0) {
                    buf[--intPos] = ',';
                }
                buf[--intPos] = (char)('0' + (integer % 10));
                integer /= 10;
                digitCount++;
            }
        }
        
        // Copy integer part to buffer
        int intLen = intEnd - intPos;
        System.arraycopy(buf, intPos, buf, index, intLen);
        return index + intLen;
    }
    
    /**
     * Internal helper to format a fractional part.
     * Handles decimal point and digit conversion, preserving leading zeros.
     * 
     * @param fraction The fractional integer value (scaled by 10^digits)
     * @param totalDigits Total number of fractional digits to write
     * @param buf Character buffer to write to
     * @param index Starting write position in buffer
     * @return New index position after writing
     */
    private static int formatFraction(long fraction, int totalDigits, char[] buf, int index) {
        // Example: fraction 6 with totalDigits 3 gives ".006", and fraction 0 with 2 gives ".00".
        buf[index++] = '.';
        
        // Write fraction digits, preserving leading zeros
        int fracEnd = buf.length;
        int fracPos = fracEnd;
        int fracDigits = 0;
        
        // Convert fraction to string first
        while (fraction > 0) {
            buf[--fracPos] = (char)('0' + (fraction % 10));
            fraction /= 10;
            fracDigits++;
        }
        
        // Add leading zeros needed to reach totalDigits
        int leadingZeros = totalDigits - fracDigits;
        for (int i = 0; i < leadingZeros; i++) {
            buf[index++] = '0';
        }
        
        // Copy fraction digits
        if (fracDigits > 0) {
            int fracLen = fracDigits;
            System.arraycopy(buf, fracPos, buf, index, fracLen);
            index += fracLen;
        }
        
        return index;
    }
    
    /**
     * Formats a double with fixed number of decimal places.
     * 
     * @param value The double value to format (negatives get a leading minus sign)
     * @param precision The number of digits after the decimal point (clamped to MAX_PRECISION=15)
     * @return The formatted string
     */
    public static String formatDecimal(double value, int precision) {
        if (Double.isNaN(value)) return "NaN";
        if (value == Double.POSITIVE_INFINITY) return "Infinity";
        if (value == Double.NEGATIVE_INFINITY) return "-Infinity";
        
        char[] buffer = SimpleDecimalFormat.buffer.get();
        int index = 0;
        
        // Handle negative
        if (value < 0) {
            buffer[index++] = '-';
            value = -value;
        }
        
        // Clamp precision
        if (precision < 0) precision = 0;
        else if (precision > MAX_PRECISION) precision = MAX_PRECISION;
        
        // Special case for zero
        if (value == 0) {
            buffer[index++] = '0';
            if (precision > 0) {
                buffer[index++] = '.';
                for (int i = 0; i < precision; i++) {
                    buffer[index++] = '0';
                }
            }
            return new String(buffer, 0, index);
        }
        
        // Scale by 10^precision
        long multiplier = POWERS_OF_10[precision];
        long intPart;
        long fracPart;
        
        // Check for overflow before casting to long
        if (value >= Long.MAX_VALUE) {
            intPart = Long.MAX_VALUE;
            fracPart = 0;
        } else {
            intPart = (long)value;
            double fracDouble = value - intPart;
            // Example: 12345.6789 at precision 3 has a fraction of 678.9, which rounds to 679.
            fracPart = Math.round(fracDouble * multiplier);
            
            // Handle rounding overflow (e.g., 9.999 -> 10.000)
            if (fracPart >= multiplier) {
                intPart++;
                fracPart = 0;
            }
        }
        
        // Format integer part with commas
        index = formatInteger(intPart, 0, buffer, index);
        
        // Add fraction part if precision > 0
        if (precision > 0) {
            index = formatFraction(fracPart, precision, buffer, index);
        }
        
        return new String(buffer, 0, index);
    }
    
    /**
     * Formats a double with a specified number of significant digits.
     * 
     * @param value The double value to format
     * @param significantDigits Number of significant digits (minimum 1, maximum MAX_PRECISION=15)
     * @return The formatted string
     */
    public static String formatSignificant(double value, int significantDigits) {
        if (Double.isNaN(value)) return "NaN";
        if (value == Double.POSITIVE_INFINITY) return "Infinity";
        if (value == Double.NEGATIVE_INFINITY) return "-Infinity";
        
        char[] buffer = SimpleDecimalFormat.buffer.get();
        int index = 0;
        
        // Handle negative
        if (value < 0) {
            buffer[index++] = '-';
            value = -value;
        }
        
        // Ensure at least 1 significant digit
        if (significantDigits < 1) {
            significantDigits = 1;
        }
        
        // Clamp to MAX_PRECISION
        if (significantDigits > MAX_PRECISION) {
            significantDigits = MAX_PRECISION;
        }
        
        // Special case for zero
        if (value == 0) {
            buffer[index++] = '0';
            if (significantDigits > 1) {
                buffer[index++] = '.';
                // Add remaining zeros to match significantDigits
                for (int i = 1; i < significantDigits; i++) {
                    buffer[index++] = '0';
                }
            }
            // For significantDigits == 1, we just return "0" without decimal point
            return new String(buffer, 0, index);
        }
        
        // Calculate magnitude (order of magnitude)
        int magnitude;
        double normalized;
        
        // If value is in a reasonable range, use it as-is without floor division
        if (value >= 1e-10 && value < 1e10) {
            magnitude = 0;
            normalized = value;
        } else {
            // For very large or very small values, normalize to [1, 10) range
            magnitude = (int)Math.floor(Math.log10(value));
            normalized = value / Math.pow(10, magnitude);
        }
        
        // Adjust to ensure normalized is in [1, 10) range
        if (normalized >= 1.0) {
            while (normalized >= 10.0) {
                normalized /= 10.0;
                magnitude++;
            }
        } else {
            while (normalized < 1.0) {
                normalized *= 10.0;
                magnitude--;
            }
        }
        
        // Scale to get significant digits as an integer
        long sigDigits = Math.round(normalized * POWERS_OF_10[significantDigits - 1]);
        
        // Handle rounding overflow (e.g., 999.99 -> 1000.00 -> should be 1000.00, not 10000.0)
        if (sigDigits >= POWERS_OF_10[significantDigits]) {
            sigDigits /= 10;
            magnitude++;
        }
        
        // Calculate where the decimal point goes
        int intDigits = magnitude + 1;  // Number of digits before decimal
        
        if (intDigits >= significantDigits) {
            // Big numbers (whole numbers): scale up to remove decimal point
            int trailingZeros = intDigits - significantDigits;
            // Example: 1235 with intDigits 5 and 4 digits adds 1 zero, giving "12,350".
            index = formatInteger(sigDigits, trailingZeros, buffer, index);
        } else if (intDigits > 0) {
            // Numbers with both integer and fractional parts (e.g., 1234.56)
            // Scale back to separate integer and fractional parts
            int fracDigits = significantDigits - intDigits;
            long fracScale = POWERS_OF_10[fracDigits];
            long intPart = sigDigits / fracScale;
            long fracPart = sigDigits % fracScale;
            
            // Format integer part
            index = formatInteger(intPart, 0, buffer, index);
            
            // Format fraction part (at least one fractional digit in this branch)
            index = formatFraction(fracPart, fracDigits, buffer, index);
        } else {
            // Small numbers (< 1.0): produce leading 0.000xxx pattern
            buffer[index++] = '0';
            
            // Total number of fractional digits
            int totalDigits = -magnitude - 1 + significantDigits;
            
            // Trim trailing zeros from sigDigits to avoid "0.00600" -> "0.006"
            while (sigDigits % 10 == 0 && totalDigits > significantDigits) {
                sigDigits /= 10;
                totalDigits--;
            }
            
            // Add fraction with leading zeros
            index = formatFraction(sigDigits, totalDigits, buffer, index);
        }
        
        return new String(buffer, 0, index);
    }
    
    // Test
    public static void main(String[] args) {
        // Test formatDecimal with fixed decimal places
        assert formatDecimal(12345.6789, 5).equals("12,345.67890");
        assert formatDecimal(12345.6789, 4).equals("12,345.6789");
        assert formatDecimal(12345.6789, 3).equals("12,345.679");
        assert formatDecimal(12345.6789, 0).equals("12,346");
        
        // Test formatSignificant with significant digits
        assert formatSignificant(12345.6789, 4).equals("12,350");           // 4 sig figs
        assert formatSignificant(12345.6789, 5).equals("12,346");           // 5 sig figs
        assert formatSignificant(12345.6789, 6).equals("12,345.7");         // 6 sig figs
        assert formatSignificant(12345.6789, 8).equals("12,345.679");       // 8 sig figs
        assert formatSignificant(12345.6789, 9).equals("12,345.6789");      // 9 sig figs
        assert formatSignificant(12345.6789, 10).equals("12,345.67890");    // 10 sig figs
        
        assert formatSignificant(12.0, 3).equals("12.0");                   // 3 sig figs of 12.0
        assert formatSignificant(0.012345, 1).equals("0.01");               // 1 sig fig
        assert formatSignificant(0.012345, 4).equals("0.01235");            // 4 sig figs
        assert formatSignificant(0.012345, 5).equals("0.012345");           // 5 sig figs
        assert formatSignificant(0.012345, 6).equals("0.012345");           // 6 sig figs
        assert formatSignificant(0.012345, 7).equals("0.0123450");          // 7 sig figs
    }
}
