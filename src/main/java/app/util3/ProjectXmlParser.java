package app.util3;

import android.content.Context;

import app.card.ProjectEditor;
import com.cyvetra.editor.templates.Template;
import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;

import org.simpleframework.xml.core.Persister;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;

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

    /** The photo frames of every page of the saved project that hold a photo, in page order. */
    public static ArrayList<PhotoFrame> loadPhotoFrames(Context context, String product, String xml) {
        ArrayList<PhotoFrame> frames = new ArrayList<>();
        try {
            Template template = (Template) new Persister().read(ProjectEditor.templateClassFor(product), xml);
            for (FaceImpl face : template.getFaces()) {
                for (Page page : face.pages) {
                    for (PhotoFrame frame : page.photos) {
                        if (!frame.getOriginalPhotoPath().isEmpty()) frames.add(frame);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frames;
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
