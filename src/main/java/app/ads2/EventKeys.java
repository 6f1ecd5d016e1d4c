/*
 * Holds shared property-key strings resolved from Variant keys at class load; eventKey names the
 * event inside each AdFormat JSON report.
 */
package app.ads2;

public class EventKeys {
    final public static String
            eventKey = Variant.Item010.getKey(),
            formatKey = Variant.FormatKey.getKey(),
            networkKey = Variant.Item016.getKey(),
            timestampKey = Variant.Item085.getKey(),
            valueKey = Variant.Item109.getKey(),
            errorKey = Variant.Item110.getKey(),
            CLIENT_BEHAVIOR = "client_behavior";
}
