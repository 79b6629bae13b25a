package app.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Utility class for loading Json members using GSON while applying various restrictions
 * to avoid null pointers and illegal state exceptions
 */
public final class JsonUtils {

    /**
     * Returns the boolean value of the member with the given name
     * Checks to see if the member was successfully loaded and returns the default member otherwise
     *
     * @param json json object to extract the boolean from
     * @param relativePosition name of the member who's boolean value we want to retrieve.
     * @param defaultValue The value to return if the member could not be loaded
     * @return boolean loaded from the json object
     */
    public static boolean getBoolean (JsonObject json, String relativePosition, boolean defaultValue) {
        JsonPrimitive member = getPrimitive(json, relativePosition);
        // Falls back to the default when the member is missing, is a JSON null, or is not the
        // expected primitive kind.
        return (member != null && member.isBoolean()) ? member.getAsBoolean() : defaultValue;
    }

    /**
     * Returns the boolean value of the member with the given name
     * Checks to see if the member was successfully loaded and returns false otherwise
     *
     * @param json json object to extract the boolean from
     * @param relativePosition name of the member who's boolean value we want to retrieve.
     * @return boolean loaded from the json object
     */
    public static boolean getBoolean (JsonObject json, String relativePosition) {
        return getBoolean(json, relativePosition, false);
    }

    /**
     * Returns the int value of the member with the given name.
     * Checks to see if the member was successfully loaded and returns the default member otherwise
     *
     * @param json json object to extract the integer from
     * @param relativePosition name of the member who's integer value we want to retrieve.
     * @param defaultValue int to return if the member could not be loaded
     * @return int loaded from the json object
     */
    public static int getInt (JsonObject json, String relativePosition, int defaultValue) {
        JsonPrimitive member = getPrimitive(json, relativePosition);
        // Returns the default when the member is absent or not a primitive of the required kind.
        return (member != null && member.isNumber()) ? member.getAsInt() : defaultValue;
    }

    /**
     * Returns the int value of the member with the given name.
     * Checks to see if the member was successfully loaded and returns 0 otherwise
     *
     * @param json json object to extract the integer from
     * @param relativePosition name of the member who's integer value we want to retrieve.
     * @return int member loaded from the json object
     */
    public static int getInt (JsonObject json, String relativePosition) {
        return getInt(json, relativePosition, 0);
    }

    /**
     * Checks whether the given element is missing or a Json null.
     *
     * @param json element to check
     * @return true if the input was null or Json Null
     */
    public static boolean isNull(JsonElement json) {
        // Treats a missing element and a JSON null the same way.
        return (json == null || json.isJsonNull());
    }

    /**
     * Utility function to parse a json String into a Json element which we can use to
     * extract deeper objects or values
     *
     * @param json string to convert into a parsed Json Element
     * @return the parsed Json element
     */
    public static JsonElement parseJson(String json) {
        // Exceptions from parsing malformed input propagate to the caller.
        return new JsonParser().parse(json);
    }

    /**
     * Utility function to parse a json String into a json object
     *
     * @param json string to parse
     * @return the parsed json object
     */
    public static JsonObject parseJsonObject(String json) {
        // Throws if the parsed element is not a JSON object.
        return parseJson(json).getAsJsonObject();
    }

    /**
     * Utility function to access an object within a given json object at the member at the given
     * relative position
     *
     * @param json object to extract the member from
     * @param relativePosition name of the member we want to extract
     * @return the json object within the given object at the given relative position
     */
    public static JsonObject getObject(JsonObject json, String relativePosition) {
        JsonElement memeber = getMember(json, relativePosition);
        // Returns null for a missing member, a JSON null, or a member that is not an object.
        return (memeber != null && memeber.isJsonObject()) ? memeber.getAsJsonObject() : null;
    }

    /**
     * Utility function that returns the Json array stored under the given name within the given
     * json object
     *
     * @param json object to extract the array from
     * @param relativePosition to find the array in
     * @return the Json array, or null if the member is missing or not an array
     */
    public static JsonArray getElement(JsonObject json, String relativePosition) {
        JsonElement member = getMember(json, relativePosition);
        // Returns null unless the member exists and is an array.
        return (member != null && member.isJsonArray()) ? member.getAsJsonArray() : null;
    }


    /**
     * Checks if there is a member at the given position, It it's a real member it returns it as a member,
     * Otherwise it returns null making sure one doesn't try to extract a value out of a null member
     *
     * @param json object to extract the primitive from
     * @param relativePosition to find the information in
     * @return extracted member or NULL where ever applicable
     */
    public static JsonElement getMember(JsonObject json, String relativePosition) {
        //Make sure we don't build a member if we are given a null json object
        if (json == null) {
            // Accepting a null object lets every getter be chained on possibly missing objects.
            return null;
        }

        //Make sure Json actually has the given key
        if (!json.has(relativePosition)) {
            // The key check comes first, so get() is called only for keys that exist.
            return null;
        }

        //Return a JSONMember if we found one
        JsonElement member = json.get(relativePosition);

        //Return Member only if it's not null
        return member.isJsonNull() ? null : member;
    }

    /**
     * Checks if there is a primitive at the given relative position, when it is a real primitive
     * it returns it as a primitive, otherwise it simply returns null. This way one can not try
     * to extract a value from a non-active primitive
     *
     * @param json object to extract the primitive from
     * @param relativePosition to find the information in
     * @return The extracted primitive or NULL where ever applicable
     */
    private static JsonPrimitive getPrimitive(JsonObject json, String relativePosition) {
        JsonElement member = getMember(json, relativePosition);
        // Objects and arrays yield null here, so the typed getters fall back to their defaults.
        return (member != null && member.isJsonPrimitive()) ? member.getAsJsonPrimitive() : null;
    }

    /**
     * Looks through the given json object to find a String member stored as the given key name
     * and returns it, else we return the default value
     *
     * @param json json object to extract the string from
     * @param relativePosition String name of the value that we're interested in
     * @param defaultValue Default String to return if we cannot find the value specified from the given object
     * @return String extracted from the JsonObject
     */
    public static String getString (JsonObject json, String relativePosition, String defaultValue) {
        JsonPrimitive member = getPrimitive(json, relativePosition);
        final String value;
        if (member != null && member.isString()) {
            // A blank or whitespace-only string is also replaced by the default, so "  " gives
            // defaultValue.
            value = StringUtils.defaultIfBlank(member.getAsString(), defaultValue);
        } else {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Looks through the given json object to find a String member stored as the given key name
     * and returns it, else we return an empty string
     *
     * @param json json object to extract the string from
     * @param relativePosition name of the string that we want to extract
     * @return String value from the given object
     */
    public static String getString (JsonObject json, String relativePosition) {
        // The empty default means this overload never returns null.
        return JsonUtils.getString(json, relativePosition, "");
    }

    /**
     * Looks through the given json object to find a long value as the given key name
     * and returns it, else we return the default value
     *
     * @param json json object to extract the long from
     * @param relativePosition name of the long we want to extract from the json object
     * @param defaultValue Default Value to return if we cannot dine the long specified in the given object
     * @return long value extracted from the object
     */
    public static long getLong (JsonObject json, String relativePosition, int defaultValue) {
        JsonPrimitive member = getPrimitive(json, relativePosition);
        // The default is taken as an int and widened to long.
        return (member != null && member.isNumber()) ? member.getAsLong() : defaultValue;
    }

    /**
     * Looks through the given json object to find a long value as the given key name
     * and returns it, else we return 0
     *
     * @param json json object to extract the long from
     * @param relativePosition name of the long we want to extract
     * @return long value extracted from the object
     */
    public static long getLong (JsonObject json, String relativePosition) {
        return JsonUtils.getLong(json, relativePosition, 0);
    }
}
