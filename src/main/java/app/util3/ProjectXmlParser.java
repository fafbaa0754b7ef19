package app.util3;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/**
 * Reads single values out of a project's XML without loading the whole project: the attributes of
 * the root &lt;project&gt; element.
 */
public class ProjectXmlParser {

    public static String getTheme(String xml) {
        return getRootAttribute(xml, "theme");
    }

    public static String getGirdle(String xml) {
        return getRootAttribute(xml, "girdle");
    }

    /** The calendar's first month as yyyyMM. */
    public static String getStartMonth(String xml) {
        return getRootAttribute(xml, "start-month");
    }

    /** Title of the calendar's appearance, as saved on the project element. */
    public static String getAppearanceTitle(String xml) {
        return getRootAttribute(xml, "appearance-title");
    }

    /** The attribute of the first element, or "" when it is absent or the XML does not parse. */
    private static String getRootAttribute(String xml, String name) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String value = parser.getAttributeValue(null, name);
                    return value == null ? "" : value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
