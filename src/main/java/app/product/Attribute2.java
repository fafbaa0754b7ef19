package app.product;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * One <attribute name title type format> of a product, with its <option> tags as attribute maps.
 */
public class Attribute2 {
    public String attrName;
    public String attrTitle;
    public String optName;
    public String optTitle;
    public ArrayList<HashMap<String, String>> values = new ArrayList<HashMap<String, String>>();

    public Attribute2(XmlPullParser parser) {
        attrName = parser.getAttributeValue(null, "name");
        attrTitle = parser.getAttributeValue(null, "title");
        optName = parser.getAttributeValue(null, "type");
        optTitle = parser.getAttributeValue(null, "format");
    }

    public void addOption(HashMap<String, String> option) {
        values.add(option);
    }
}
