package com.vellato.core.common;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLElmEnum - XML Element Enumeration
 * Not only the direct child elements may be enumerated, theirs childs are the same as sub tree
 */
public class XMLElmEnum implements Enumeration<Node> {
    /**
     * Backing list. With the recursive constructor it is the live DOM list, so tree changes made
     * during enumeration show up here.
     */
    NodeList m_nl;
    int m_i = 0;

    /**
     * Enumerates just elm itself, exactly one item.
     */
    public XMLElmEnum(Element elm) {
        this(elm, true);
    }

    /**
     * @param elm the element to enumerate
     * @param isSelf Is the parameter element self to be the Enumeration
     */
    public XMLElmEnum(Element elm, boolean isSelf) {
        m_nl = new MyNodeList();

        // Only direct element children are kept. Text, comments and deeper descendants are
        // skipped.
        if (isSelf == false) {	// The XMLElmEnum enumerates all the childs but not the element self.
            m_nl = new MyNodeList();
            NodeList childList = elm.getChildNodes();
            int len = childList.getLength();
            for (int j = 0; j < len; j++) {
                Node node = childList.item(j);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                    ((MyNodeList) m_nl).add(node);
            }
        } else {	// The XMLElmEnum enumerates only the element self.
            ((MyNodeList) m_nl).add(elm);
        }
    }

    /**
     * @param elm the parent element
     * @param tagName the tag name, "*" for all child elements, or several names separated by "|"
     * @param recursive if true, all descendant elements with the tag name are enumerated,
     *                  otherwise only the direct child elements
     */
    public XMLElmEnum(Element elm, String tagName, boolean recursive) {
        // In recursive mode the name is passed whole, so "a|b" is not split. "*" still matches
        // every descendant.
        if (recursive)
            m_nl = elm.getElementsByTagName(tagName);
        else {

            // Check if the tag name is a "*"
            boolean bAll = tagName.equals("*");

            // check if the tag name is a vector of names
            // if so parse the names
            Vector<String> vecNames = null;

            if (tagName.indexOf("|") >= 0) {
                vecNames = new Vector<String>();
                // Space is a delimiter too, so "a | b" yields the names a and b.
                StringTokenizer st = new StringTokenizer(tagName, "| ");
                while (st.hasMoreTokens())
                    vecNames.add(st.nextToken());
            }

            // initialize the empty NodeList
            m_nl = new MyNodeList();

            NodeList childList = elm.getChildNodes();
            int len = childList.getLength();

            for (int j = 0; j < len; j++) {
                Node node = childList.item(j);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                    if (bAll || vecNames == null && node.getNodeName().equals(tagName)
                        || vecNames != null && vecNames.contains(node.getNodeName()))
                        ((MyNodeList) m_nl).add(node);
            }
        }
    }

    /**
     * Enumerates all descendant elements with the given tag name.
     * @param elm the parent element
     * @param tagName the tag name
     */
    public XMLElmEnum(Element elm, String tagName) {
        this(elm, tagName, true);
    }

    public boolean hasMoreElements() {
        if (m_i < m_nl.getLength())
            return true;

    return false;
    }

    /**
     * The order is right here according to declaration sequence.
     */
    public Node nextElement() {
        // m_i advances only here. Once the list is exhausted this throws rather than returning
        // null.
        if (hasMoreElements())
            return m_nl.item(m_i++);

        throw new NoSuchElementException();
    }
}
