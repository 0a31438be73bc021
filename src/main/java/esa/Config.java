package esa;

import java.awt.Color;
import java.util.Enumeration;
import java.util.StringTokenizer;

import nanoxml.XMLElement;

/**
 * The parsed XML configuration file, with helpers that look up its elements and attributes.
 * Every lookup returns null when the element or attribute is missing.
 */
public class Config extends XMLElement {

    /**
     * The first child of parent named name, or null; a null parent gives null.
     */
    public static XMLElement getUniqChild(XMLElement parent, String name) {
        if (parent == null) return null;
        for (Enumeration children = parent.enumerateChildren(); children.hasMoreElements();) {
            XMLElement child = (XMLElement) children.nextElement();
            if (name.equals(child.getName())) return child;
        }
        return null;
    }

    /**
     * Walks the element names of path down from root.
     */
    public static XMLElement getUniqPathChild(XMLElement root, String[] path) {
        XMLElement elem = root;
        for (int i = 0; i < path.length; i++)
            elem = getUniqChild(elem, path[i]);
        return elem;
    }

    public static String getUniqChildAttribute(XMLElement parent, String child, String attribute) {
        XMLElement elem = getUniqChild(parent, child);
        return (elem == null) ? null : (String) elem.getAttribute(attribute);
    }

    /**
     * The first child of parent whose attribute equals value, or null.
     */
    public static XMLElement getTwinByAttribute(XMLElement parent, String attribute, String value) {
        if (parent == null) return null;
        for (Enumeration children = parent.enumerateChildren(); children.hasMoreElements();) {
            XMLElement child = (XMLElement) children.nextElement();
            if (value.equals(child.getAttribute(attribute))) return child;
        }
        return null;
    }

    /**
     * Fills rgb[0..2] from three integers such as "95,127,159" (commas or blanks). A null value
     * leaves rgb unchanged.
     */
    public static void getRGB(int[] rgb, String value) {
        if (value == null) return;
        StringTokenizer tokenizer = new StringTokenizer(value, ", \t");
        for (int i = 0; i < 3; i++)
            rgb[i] = Integer.parseInt(tokenizer.nextToken());
    }

    public static Color getUiColor(XMLElement colors, String name) {
        String value = (String) colors.getAttribute(name);
        if (value == null) return null;
        int[] rgb = new int[3];
        getRGB(rgb, value);
        return new Color(rgb[0], rgb[1], rgb[2]);
    }
}
