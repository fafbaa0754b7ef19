package app.product;

import org.xmlpull.v1.XmlPullParser;

/**
 * One <introduction text image/> of a product.
 */
public class Element2 {
    public String text;
    public String image;

    public Element2(XmlPullParser parser) {
        text = parser.getAttributeValue(null, "text");
        image = parser.getAttributeValue(null, "image");
    }
}
