package com.pritevik.emotion.result;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * ResultXmlPullParser, parse xml-like string to a data node tree<br>
 *
 */
public class ResultXmlPullParser {

    // The TAG for debug
    private static final String TAG = "ResultXmlPullParser";
    // The string should parse
    private static String xmlText;
    // The parsed result
    private static TransformResult parsedResult;

    /**
     * parse the xml string and get the data node tree
     *
     * @param string
     *            the xml string
     * @return the data node tree of the string
     */
    public static TransformResult parse(String string) {
        // State lives in static fields, so calls must not overlap. Returns null when the text
        // cannot be parsed, otherwise the node of the root element.
        xmlText = string;
        try {
            parseDocument();
        } catch (XmlPullParserException e) {
            parsedResult = null;
            e.printStackTrace();
        } catch (IOException e) {
            parsedResult = null;
            e.printStackTrace();
        }
        return parsedResult;
    }

    /**
     * parse the xml document
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    private static void parseDocument() throws XmlPullParserException,
            IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xmlText));
        int eventType = parser.getEventType();

        // The root element itself becomes the returned node, so lookup paths such as FOCUS_PATH
        // start at the root's children, not at the root's name.
        parsedResult = new TransformResult();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                eventType = parser.next();
                break;
            case XmlPullParser.START_TAG:
                // name the root node
                parsedResult.setNodeName(parser.getName());
                eventType = parser.next();
                // parseNode consumes everything up to and including the root's end tag before this
                // loop resumes.
                parseNode(parser, parsedResult);
                eventType = parser.getEventType();
                break;
            case XmlPullParser.END_TAG:
                eventType = parser.next();
                break;
            case XmlPullParser.TEXT:
                eventType = parser.next();
                break;
            default:
                eventType = parser.next();
                break;
            }
        }
    }

    /**
     * parse the xml node
     *
     * @param parser
     *            XML pull parser
     * @param parent
     *            the parent node
     * @throws XmlPullParserException
     * @throws IOException
     */
    private static void parseNode(XmlPullParser parser, TransformResult parent)
            throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        switch (eventType) {
        case XmlPullParser.START_TAG: {
            // create a child node
            TransformResult child = new TransformResult();
            // the name of the child node
            child.setNodeName(parser.getName());
            // has attributes
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                // create a attribute node
                TransformResult attribute = new TransformResult();
                attribute.setNodeName(parser.getAttributeName(i));
                attribute.setNodeText(parser.getAttributeValue(i));
                // add the attributes to child
                child.addChild(attribute);
            }
            // Step past the start tag, parse the child up to its end tag, then go on with the
            // parent's next sibling or end tag.
            parser.next();
            parseNode(parser, child);
            // add the child to parent
            parent.addChild(child);
            // Each sibling adds a recursion level, so the stack depth grows with the number of
            // elements, not only with nesting.
            parseNode(parser, parent);
        }
            break;
        // An end tag closes the current element and unwinds one level.
        case XmlPullParser.END_TAG:
            parser.next();
            break;
        case XmlPullParser.TEXT:
            // Each text event overwrites the text, so with mixed content or whitespace between
            // child elements the last run wins.
            parent.setNodeText(parser.getText());
            parser.next();
            parseNode(parser, parent);
            break;
        }
    }
}
