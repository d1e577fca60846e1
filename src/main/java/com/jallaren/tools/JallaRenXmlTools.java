/*
 * Looks up one value in an XML file bundled in the app's assets. It streams the file through
 * Android's pull parser and returns the text of an element whose tag name equals the key. It
 * returns null when no element matches or when reading fails.
 */
package com.jallaren.tools;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JallaRenXmlTools {

    /**
     * 读(取)Xml文件中的内容
     *
     * @param context 上下文
     * @param name  Xml文件的名称
     * @param nameKey  key的值
     * @return  value 读取结果
     */
    public static String readXmlMsg(Context context, String name, String nameKey) {

        InputStream inputStream = null;
        XmlPullParser xmlPullParser;
        String value = null;

        try {
            // Throws IOException when no asset has this name; the catch below then returns null.
            inputStream = context.getAssets().open(name);
            xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            // Each matching START_TAG overwrites value, so the last match wins: <a>1</a><a>2</a>
            // with key "a" returns "2".
            while (XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPullParser.getName();
                        if (nodeName.equals(nameKey)) {
                            // nextText leaves the parser on the element's END_TAG, and next() then
                            // moves on from there. It throws if the element holds child tags, and
                            // whatever value was found before that is returned.
                            value = xmlPullParser.nextText();
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the opened asset stream is closed on every path.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return value;
    }
}
