package shared.util.text.format;

/**
 * toString() helpers of the beans.
 */
public class BeanStrings {

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static String finish(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static String finishInt(StringBuilder builder, int value, String end) {
        return builder.append(value).append(end).toString();
    }
}
