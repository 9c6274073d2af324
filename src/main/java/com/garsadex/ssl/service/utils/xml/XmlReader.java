/*
 * Converts an XML string into nested maps: each element becomes either its text or a map of child
 * tags, attributes and text, and the root is wrapped under its own tag name. parse is the entry
 * point; parseContent builds the DOM and traverseElement recurses through it depth first.
 */
package com.garsadex.ssl.service.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlReader {

    /**
     * Returns a String or a Map; e.g. <r><i>1</i><i>2</i></r> gives {i=[1, 2]} and <a x="1">hi</a>
     * gives {x=1, text=hi}.
     */
    private Object traverseElement(Node node) {
        Map<String, Object> nodemap = new HashMap<>();
        Object result;
        NodeList child = node.getChildNodes();
        int len = child.getLength();
        // an element without children counts as empty text
        String value = len == 0 ? "" : null;
        for (int i = 0; i < len; i++) {
            Node n = child.item(i);
            short nodeType = n.getNodeType();
            if (nodeType == Node.ELEMENT_NODE) {
                String key = ((Element) n).getTagName();
                Object val = traverseElement(n);
                String cacheKey = key;
                // Values stored here are never null, so a non-null entry means a repeated tag; the
                // first value is moved into a list and later ones are appended in document order.
                if (nodemap.get(key) != null) {
                    Object obj = nodemap.get(key);
                    ArrayList<Object> list;
                    if (obj instanceof ArrayList) {
                        list = (ArrayList<Object>) obj;
                    } else {
                        list = new ArrayList<>();
                        list.add(obj);
                        nodemap.put(cacheKey, list);
                    }
                    list.add(val);
                } else {
                    nodemap.put(cacheKey, val);
                }
            } else if (nodeType == Node.TEXT_NODE) {
                // Text is taken only when it is the element's sole child, so whitespace between
                // child elements is dropped; CDATA is taken regardless, with the last section
                // winning.
                if (len <= 1) {
                    value = n.getNodeValue();
                }
            } else if (nodeType == Node.CDATA_SECTION_NODE) {
                value = ((CDATASection) n).getData();
            }
        }
        boolean hasAttr = false;
        NamedNodeMap attrs = node.getAttributes();
        for (int j = 0; j < attrs.getLength(); j++) {
            Attr attr = (Attr) attrs.item(j);
            nodemap.put(attr.getName(), attr.getValue());
            hasAttr = true;
        }
        // Text on an element with no attributes becomes the whole result; with attributes it is
        // stored under the key "text".
        if (value != null) {
            if (!hasAttr) {
                return value;
            } else {
                nodemap.put("text", value);
            }
        }
        // An element with nothing to keep, such as one whose only child is a comment, yields an
        // empty string.
        if (nodemap.values().size() == 0) {
            return "";
        }
        result = nodemap;
        return result;
    }

    private Map<String, Object> parseContent(String file) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory fp = DocumentBuilderFactory.newInstance();
        try {
            fp.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser does not support these features
        }
        DocumentBuilder builder = fp.newDocumentBuilder();
        // getBytes encodes the string with the platform default charset before parsing.
        Document dom = builder.parse(new ByteArrayInputStream(file.getBytes()));
        Element root = dom.getDocumentElement();
        Object val = traverseElement(root);
        Map<String, Object> result = new HashMap<>();
        // The root's value is keyed by its tag, e.g. <resp>ok</resp> gives {resp=ok}.
        result.put(dom.getDocumentElement().getTagName(), val);
        return result;
    }

    public static Map<String, Object> parse(String file) {
        try {
            XmlReader reader = new XmlReader();
            return reader.parseContent(file);
        } catch (Exception e) {
            return null;
        }
    }
}
