package com.vellato.core.common;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * Useful self-defined functions for DOM.
 *
 */
public class XMLUtil {
    /**
     * Static helpers only, so the class is not instantiable.
     */
    private XMLUtil() {}


/* -------------------- Reading element attributes -------------------- */
    /**
     * get the attribute of the specified element according to the
     * attributes name.
     *
     * @param elm the DOM Element
     * @param attribute the attribute name
     * @param defaultValue the default value
     * @return the attribute value of the specified element
     */
    public static String getAttribute(Element elm, String attribute, String defaultValue) {
        // DOM returns "" for a missing attribute, so a missing and an empty attribute both give
        // defaultValue.
        String str = elm.getAttribute(attribute);
        if (str.compareTo("") == 0)
            str = defaultValue;

        return str;
    }


    /**
     * Same to the method() in the above.
     */
    public static int getAttribute(Element elm, String attribute, int defaultValue) {
        int i = defaultValue;

        try {
            // The default round-trips through a string. A value that does not parse gives
            // defaultValue, e.g. "3000000000" (overflow) or " 5" (spaces).
            i = Integer.parseInt(getAttribute(elm, attribute, defaultValue + ""));
        } catch (Exception e) {
        }

        return i;
    }


    /**
     * Same to the method() in the above.
     */
    public static long getAttribute(Element elm, String attribute, long defaultValue) {
        long l = defaultValue;

        try {
            l = Long.parseLong(getAttribute(elm, attribute, defaultValue + ""));
        } catch (Exception e) {}

        return l;
    }

    /**
     * Same to the method() in the above.
     */
    public static float getAttribute(Element elm, String attribute, float defaultValue) {
        try {
            return Float.parseFloat(getAttribute(elm, attribute, defaultValue + ""));
        } catch (Exception e) {}

        return defaultValue;
    }

    /**
     * Same to the method() in the above.
     */
    public static double getAttribute(Element elm, String attribute, double defaultValue) {
        try {
            return Double.parseDouble(getAttribute(elm, attribute, defaultValue + ""));
        } catch (Exception e) {}

        return defaultValue;
    }

    /**
    * Same to the method() in the above.
    */
    public static short getAttribute(Element elm, String attribute, short defaultValue) {
        try {
            return Short.parseShort(getAttribute(elm, attribute, defaultValue + ""));
        } catch (Exception e) {}

        return defaultValue;
    }


    /**
     * get all the attributes of the specified element
     *
     * @param elm the DOM Element
     * @return Hashtable that stores the attributes as (name, value)-pairs
     */
    public static Hashtable<String, String> getAttributes(Element elm) {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        // A null elm or any failure is swallowed, leaving the table empty or partly filled.
        try {
            NamedNodeMap nm = elm.getAttributes();
            for (int i = nm.getLength() - 1; i >= 0; i--) {
                Node n = nm.item(i);
                if (n.getNodeType() == Node.ATTRIBUTE_NODE)
                    ht.put(n.getNodeName(), n.getNodeValue());
            }
        } catch (Exception e) {}

        return ht;
    }


/* -------------------- Reading element values -------------------- */
	/**
     * get the value of the specified element 
	 * Not only the text child, but also the CDATA is ok.
     *
     * @param elm the DOM Element
     * @param defaultValue the default value
     * @return the value of the specified element
     */
	public static String getElementText(Element elm, String defaultValue) {
        String str = "";

        // Only direct text and CDATA children count, so text inside nested elements is ignored. A
        // null elm yields defaultValue.
        try {
            NodeList nl = elm.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                    str += n.getNodeValue();
            }
        } catch (Exception e) {}

        // Whitespace-only text is not empty, so it is returned instead of defaultValue.
        if (str.compareTo("") == 0)
            str = defaultValue;

        return str;
	}

    /**
     * Same to the method() in the above.
     */
	public static int getElementText(Element elm, int defaultValue) {
        int i = defaultValue;
    	try {
	    	// Integer.parseInt does not trim, so text such as "\n 5 \n" falls back to
	    	// defaultValue.
	    	i = Integer.parseInt(getElementText(elm, defaultValue + ""));
        } catch (Exception e) {}

        return i;
	}

    /**
     * Same to the method() in the above.
     */
	public static long getElementText(Element elm, long defaultValue) {
        long l = defaultValue;
    	try {
	    	l = Long.parseLong(getElementText(elm, defaultValue + ""));
        } catch (Exception e) {}

        return l;
	}

/* -------------------- Reading sub elements -------------------- */
    /**
     * get the first found sub element with specified tag name
     *
     * @param elm the DOM Element
     * @param name the name of the sub element (tag)
     * @param recursive whether all descendants are searched or only the direct children
     * @return the first found sub element with the given name
     */
	public static Element getSubElement(Element elm, String name, boolean recursive) {
        try {
            // Recursive mode takes the first match in document order among all descendants. "|"
            // lists are not split here, and null means none.
            if (recursive)
                return (Element) elm.getElementsByTagName(name).item(0);
            else {
                // Check if the tag name is a "*"
                boolean bAll = (name.equals("*"));

                // check if the tag name is a vector of names
                // if so parse the names
                Vector<String> vecNames = null;

                // For non-recursive names, "*" matches any child and "a|b" any listed name.
                // Otherwise the tag must match exactly.
                if (name.indexOf("|") >= 0) {
                    vecNames = new Vector<String>();
                    StringTokenizer st = new StringTokenizer(name, "| ");
                    while (st.hasMoreTokens())
                        vecNames.add(st.nextToken());
                }

                NodeList childList = elm.getChildNodes();
                int len = childList.getLength();

                for (int j = 0; j < len; j++) {
                    Node node = childList.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                        if (bAll || vecNames == null && node.getNodeName().equals(name) ||
                            vecNames != null && vecNames.contains(node.getNodeName()))
                            return (Element) node;
                }
                return null;
            }
        } catch (Exception e) {
            // Any failure, such as a null elm, is reported as no match.
            return null;
        }
	}


    /**
     * get the first value of the sub element with the specified tag name
     *
     * @param elm the DOM Element
     * @param subElement the name of the sub element (tag)
     * @param defaultValue the default value
     * @return the first value of the sub element with the specified tag name
     */
	public static String getSubElementText(Element elm, String subElement, String defaultValue) {
        String str = "";

	    try {
            // Searches all descendants, not only direct children. If none exists, item(0) is null
            // and getElementText returns defaultValue.
            str = getElementText((Element) elm.getElementsByTagName(subElement).item(0), defaultValue);
        } catch (Exception e) {}

        if (str.compareTo("") == 0)
            str = defaultValue;

	    return str;
	}

    /**
     * Same to the method() in the above.
     */
	public static String getSubElementText(Element elm, String subElement) {
	    return getSubElementText(elm, subElement, "");
	}

    /**
     * Same to the method() in the above.
     */
	public static int getSubElementText(Element elm, String subElement, int defaultValue) {
        int i = defaultValue;
		try {
            i = Integer.parseInt(getSubElementText(elm, subElement, defaultValue + ""));
        } catch (Exception e) {}

        return i;
	}


/* -------------------- Element copying and new document creation -------------------- */
    /**
     * create a new XML document with specified root element
     *
     * @param elm the DOM Element. It can be null.
     * @return the new XML Document
     */
    public static Document newDocument(Element elm) throws Exception {
    	// A new DocumentBuilderFactory is made per call. The document gets no root when elm is
    	// null.
    	Document xmldoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    	if (elm != null)
            xmldoc.appendChild(copyElement(xmldoc, elm));

        return xmldoc;
    }

    /**
     * copy the given DOM element to the given new document object
     *
     * @param doc the parent document object
     * @param elm the DOM Element that will be copied
     * @return the new copied element object
     */
	public static Element copyElement(Document doc, Element elm) {
		if(elm == null)
			return null;

		// Only attributes, text nodes and child elements are copied. CDATA sections, comments and
		// processing instructions are dropped. The copy is created by doc, so it can be appended
		// there.
		Element newElm = doc.createElement(elm.getTagName());
		NamedNodeMap map = elm.getAttributes();
		int len = map.getLength();

		for(int i = 0; i < len; i++) {
			Node node = map.item(i);
			newElm.setAttribute(node.getNodeName(), node.getNodeValue());
		}

		NodeList nl = elm.getChildNodes();
		len = nl.getLength();

		for(int i = 0; i < len; i++) {
			Node node = nl.item(i);

			if(node.getNodeType() == Node.TEXT_NODE)
				newElm.appendChild(doc.createTextNode(node.getNodeValue()));
			else if (node.getNodeType() == Node.ELEMENT_NODE)
				newElm.appendChild(copyElement(doc, (Element) node));
		}

		return newElm;
	}


    /**
     * Copy the node list by the given XPath expression to the destination element.
     * eg: copyElement(newdoc, "/NEW/PART", doc, destElement);
     *
     * @see #copyElement(Document doc, Element elm)
     *
     * @param docFrom document from with the element is copied
     * @param path the XPath expression to specify the element
     * @param docTo the destination document object
     * @param elmTo the destination element
     */
	public static void copyElement(Document docFrom, String path, Document docTo, Element elmTo) throws XPathExpressionException {
		// Any null argument makes this a no-op rather than an error.
		if(docFrom == null || path == null || docTo == null || elmTo == null)
			return;

        NodeList nl = (NodeList) evalXPath(docFrom, path, XPathConstants.NODESET);

		if(nl == null || nl.getLength() <= 0)
			return;

		for(int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			// Selected nodes that are not elements, such as attributes or text, are skipped.
			// Elements are appended in node-set order.
			if(node.getNodeType() == Node.ELEMENT_NODE)
				elmTo.appendChild(copyElement(docTo, (Element) node));
        }
	}

/* -------------------- Using XPath expressions -------------------- */
    static Hashtable<String, XPathExpression> m_htXPathExpressions = new Hashtable<String, XPathExpression>();

    /**
     * Shared by all threads, so compile only runs under the lock in getXPathExpression.
     */
    static XPath m_xpath = XPathFactory.newInstance().newXPath();

    /**
     * compile the XPath expression and save it to the hashtable
     *
     * @param path the XPath string
     * @return the XPath expression object
     */
    static synchronized XPathExpression getXPathExpression(String path) throws XPathExpressionException {
        // The cache is keyed by the exact path string and entries are never removed. The lock
        // covers the get-then-put, so two threads do not compile the same path twice.
        XPathExpression exp = m_htXPathExpressions.get(path);

        if (exp != null)
            return exp;

        // compile the XPath expression and save it into the hashtable
        exp = m_xpath.compile(path);
        m_htXPathExpressions.put(path, exp);

        return exp;
    }

    /**
     * simplified XPath expression evaluation
     *
     * @param item the target object
     * @param path the XPath string expression
     * @param returnType the return type
     */
    public static Object evalXPath(Object item, String path, QName returnType) throws XPathExpressionException {
        // returnType must be one of the XPathConstants, e.g. NODESET to get a NodeList. A cached
        // expression is shared by all threads and is not thread-safe, so each evaluation locks it.
        XPathExpression exp = getXPathExpression(path);
        synchronized (exp) {
            return exp.evaluate(item, returnType);
        }
    }

/* -------------------- XSL transform -------------------- */
    public static String transform(String str, Transformer trans) throws Exception {
        StringWriter res = new StringWriter();
        // The input and the result are whole strings held in memory.
        trans.transform(new StreamSource(new StringReader(str)), new StreamResult(res));
        return res.toString();
    }

    public static String transform(String str, String xsl) throws Exception {
        // A new factory and transformer are built from the stylesheet text on every call. Use the
        // Transformer overload to reuse one.
        return transform(str, TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(xsl))));
    }
}
