package com.innovattic.font;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the innovattic font library's typeface manager: not the real library, which is
 * not served. It reads the fonts of an XML resource (res/xml/fonts.xml: {@code <font name=".."
 * file=".."/>}, the file under assets/) and loads each one as a Typeface, for FontTextView.
 */
public class TypefaceManager {

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    public static void initialize(Context context, int fontsXmlResId) {
        XmlResourceParser parser = context.getResources().getXml(fontsXmlResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "font".equals(parser.getName())) {
                    sTypefaces.put(parser.getAttributeValue(null, "name"),
                            Typeface.createFromAsset(context.getAssets(), parser.getAttributeValue(null, "file")));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Unreadable fonts resource", e);
        } finally {
            parser.close();
        }
    }

    static Typeface getTypeface(String name) {
        return sTypefaces.get(name);
    }
}
