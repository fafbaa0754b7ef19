/*
 * Parses an entire input stream as one JSON object by reading it as UTF-8 text; malformed JSON
 * surfaces as an IOException wrapping the JSONException.
 */
package app.stream;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 对象的流解析器。
 *
 */
public class JsonStreamParser implements StreamParser<JSONObject> {
    private final StringStreamParser stringParser = new StringStreamParser();

    @Override
    public JSONObject parse(InputStream stream) throws IOException {
        try {
            return new JSONObject(stringParser.parse(stream));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
