package solnotra.parsers.json;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPEString;

/**
 * Decodes JSON text into ZPE values.
 */
public class ZenithJSONParser {

	/**
	 * Decodes JSON text.
	 *
	 * @param json   the JSON text
	 * @param strict true to accept only standard JSON; false also accepts
	 *               unquoted names and strings and single quotes
	 * @return a ZPEMap for an object (keys in the text's order), a ZPEList for
	 *         an array, a ZPEString for text, a number or a boolean, or null for
	 *         null
	 * @throws JsonParseException if the text is not JSON
	 */
	public ZPEType jsonDecode(final String json, final boolean strict) {
		final JsonReader reader = new JsonReader(new StringReader(json));
		// Lenient mode also accepts comments and unquoted or single-quoted names and strings.
		reader.setStrictness(strict ? Strictness.STRICT : Strictness.LENIENT);
		// This call reads one value and leaves anything after it, so trailing text is checked
		// next. For example, "{} x" fails here.
		final JsonElement element = JsonParser.parseReader(reader);
		try {
			if (reader.peek() != JsonToken.END_DOCUMENT) {
				throw new JsonParseException("Text follows the JSON value");
			}
		} catch (final IOException ex) {
			// Wrapped so callers only see the unchecked JsonParseException.
			throw new JsonParseException(ex);
		}
		return toZPE(element);
	}

	/**
	 * Converts a parsed JSON element to a ZPE value.
	 *
	 * @param element the element
	 * @return the ZPE value
	 */
	private static ZPEType toZPE(final JsonElement element) {
		if (element.isJsonObject()) {
			final ZPEMap map = new ZPEMap();
			for (final Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				// Gson keeps an object's keys in text order and ZPEMap keeps insertion order, so
				// {"B":..,"A":..} gives B then A.
				map.put(new ZPEString(entry.getKey()), toZPE(entry.getValue()));
			}
			return map;
		}
		if (element.isJsonArray()) {
			final ZPEList list = new ZPEList();
			for (final JsonElement item : element.getAsJsonArray()) {
				list.add(toZPE(item));
			}
			return list;
		}
		// Numbers and booleans become their text, e.g. 2 gives "2". JSON null becomes Java null,
		// also as a list item or map value.
		return element.isJsonNull() ? null : new ZPEString(element.getAsString());
	}
}
