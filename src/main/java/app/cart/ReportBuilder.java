/*
 * Accumulates a text report in one StringBuilder held by a lazily created singleton, so every
 * caller of getInstance appends to the same buffer until reset or initBuffer replaces it. Text,
 * line-break tokens and separator rows of 24 characters are appended in call order. printLog
 * writes the buffer to the debug log, and toString returns it. Methods that append recreate a
 * missing buffer first.
 */
package app.cart;

import android.util.Log;

import java.util.HashMap;

public class ReportBuilder {
    public static String separator = "*";
    public static String lineBreak = "\\r\\n";
    public static String keyValueSeparator = ":";
    public static String spacer = " ";

    private static ReportBuilder instance;
    private StringBuilder buffer;

    private void appendSeparatorLine() {
        for (int i = 0; i < 24; i++) {
            buffer.append(separator);
        }
    }

    private ReportBuilder() {
        initBuffer();
    }

    public static ReportBuilder getInstance() {
        if (instance == null) {
            instance = new ReportBuilder();
        }

        return instance;
    }

    public void append(String text) {
        appendText(text, false);
    }

    /**
     * When hasNextLine is true the line-break token follows the text; append always passes false.
     */
    public void appendText(String text, boolean hasNextLine) {
        if (buffer == null) {
            initBuffer();
        }

        buffer.append(text);
        if (hasNextLine) {
            appendLineBreak();
        }
    }

    /**
     * Writes a block framed by separator rows: a heading line, then one "[key]: value" line per
     * entry, in the HashMap's unspecified iteration order.
     */
    public void appendExceptionDetails(HashMap<String, String> errorInfoMap) {

        appendLineBreak();
        appendSeparatorLine();
        appendLineBreak();
        appendText("Exception Occur" + keyValueSeparator, true);

        for (String key : errorInfoMap.keySet()) {
            append("[" + key + "]" + keyValueSeparator + spacer);
            append(errorInfoMap.get(key));
            appendLineBreak();
        }

        appendSeparatorLine();
        appendLineBreak();
    }

    public void reset() {
        initBuffer();
    }

    public void initBuffer() {
        buffer = new StringBuilder();
    }

    public void appendLineBreak() {
        if (buffer == null) {
            initBuffer();
        }

        buffer.append(lineBreak);
    }

    public void printLog() {
        if (buffer == null) return;
        Log.d(ReportBuilder.class.getSimpleName(), buffer.toString());
    }

    @Override
    public String toString() {
        if (buffer == null) {
            initBuffer();
        }
        return buffer.toString();
    }

}
