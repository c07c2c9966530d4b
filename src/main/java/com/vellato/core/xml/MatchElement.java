package com.vellato.core.xml;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MatchElement {
	String name;
	String content;
	Hashtable<String, String> attributes;

	Vector<MatchElement> subs;

	// tree links: parent is null at the top, root points to the top element
	MatchElement parent, root;

	public MatchElement(String name, String content, String... nameValuePair) {
		this.name = name;
		this.content = content;
		// Each element starts as its own root; add() gives the added subtree the root of its new parent.
		root = this;
		setAttributes(nameValuePair);
	}

	public MatchElement(Element elm) {
		this.name = elm.getTagName();
		// getTextContent joins the text of all descendants, so content of a parent also holds its
		// children's text.
		this.content = elm.getTextContent();
		root = this;

		// parse attributes
		attributes = new Hashtable<>();
		NamedNodeMap map = elm.getAttributes();
		if (map.getLength() > 0) {
			for (int i=map.getLength()-1; i>=0; i--) {
				Node nd = map.item(i);
				attributes.put(nd.getNodeName(), nd.getTextContent());
			}
		}
	}

	public void setAttributes(String... nameValuePair) {
		if (attributes == null) 
			attributes = new Hashtable<>();
		// Values pair up as name, value; a trailing odd name with no value is ignored.
		for (int i=0; i<nameValuePair.length-1; i+=2)
			attributes.put(nameValuePair[i], nameValuePair[i+1]);
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public Vector<MatchElement> getSubs() {
		if (subs == null) subs = new Vector<>();
		return subs;
	}
	public MatchElement add(MatchElement elm) {
		elm.parent = this;
		elm.setRoot(root);
		if (subs == null) subs = new Vector<>();
		subs.add(elm);
		return elm;
	}

	// parse builds bottom-up, so the whole added subtree takes the new root
	private void setRoot(MatchElement r) {
		root = r;
		if (subs != null) for (MatchElement sub : subs) sub.setRoot(r);
	}

	public static MatchElement parse(Element elm) {
		MatchElement me = new MatchElement(elm);
		NodeList nl = elm.getChildNodes();
		int len = nl.getLength();
		for (int i=0; i<len; i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				me.add(parse((Element)node));
			}
		}
		return me;
	}

	/**
	 * recursively do matches on the matchers
	 * @param elms list of matching elements
	 * @param matcher the matcher represents the path to do the match
	 * @return all elements found along the path
	 */
	private static Vector<MatchElement> match(Vector<MatchElement> elms, Matcher matcher) {
		// A null matcher ends the walk and returns the elements as found, so the path "/" alone
		// yields the root.
		if (matcher == null) return elms;

		Vector<MatchElement> newVec = new Vector<>();

		for (MatchElement elm : elms) {
			// ".." steps up one level; an element with no parent drops out of the result.
			if (matcher.elementName.equals("..")) {
				if (elm.parent != null) newVec.add(elm.parent);
			} else {

				if (elm.subs != null) {
					for (MatchElement sub : elm.subs) {
						if (matcher.match(sub))
							newVec.add(sub);
					}
				}
			}
		}

		// if we have a next element, recursively do it
		if (matcher.next != null) return match(newVec, matcher.next);
		// else return the found newVec
		else return newVec; 
	}

	public Vector<MatchElement> match(Matcher matcher) {
		Vector<MatchElement> vec = new Vector<>();
		// A null or empty path gives an empty result, not this element.
		if (matcher == null) return vec; // return empty result
		if (matcher.elementName.equals("/")) {
			// start from the root level
			vec.add(root);
			return match(vec, matcher.next);
		}
		// A relative path's first step matches the children of this element, never this element
		// itself.
		vec.add(this);
		return match(vec, matcher);
	}

	public Vector<MatchElement> match(String path) {
		return match(Matcher.getInstance(path, true));
	}

}
