/*
 * Reads an input stream line by line into one string, using a charset chosen at construction with
 * UTF-8 as the default, and closes the stream afterwards.
 */
package app.stream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 将指定输入流生成一个字符串。
 * 
 *
 */
public class StringStreamParser implements StreamParser<String> {
    private final String charset;

    public StringStreamParser() {
        this("UTF-8");
    }

    public StringStreamParser(String charset) {
        this.charset = charset;
    }

    @Override
    public String parse(InputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream, charset));
            String line = null;
            // readLine strips line terminators and they are not added back, so "a\nb" yields "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            if (reader != null) {
                // Closing the reader also closes the wrapped input stream, so callers cannot read
                // it again.
                reader.close();
            }
        }
        return sb.toString();
    }
}
