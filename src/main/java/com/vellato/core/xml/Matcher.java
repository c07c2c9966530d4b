package com.vellato.core.xml;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/** XML node matcher **/
public class Matcher {
	String elementName; // if the matcher is for a node
	Hashtable<String, String> attributes; // attributes for the matcher (for node only)
	Matcher next; // next matcher at a lower level in the tree

	/** cached matchers **/
	static Hashtable<String, Matcher> cache = new Hashtable<>();

	private Matcher(String name) {
		elementName = name;
	}

	/** a path constitutes a list of matcher **/
	private static Matcher parse(String path) {
		// example : root/element1/subelement|attribute1=value1,attribute2=value2/subelement2/subelement3

		if (path == null || path.equals("")) {
			return null;
		}

		if (path.startsWith("/")) {
			// root element found
			Matcher matcher = new Matcher("/");
			matcher.next = parse(path.substring(1));
			return matcher;
		} else {
			Matcher head = null;
			Matcher prev = null;
			// StringTokenizer skips empty segments, so "a//b" parses the same as "a/b".
			StringTokenizer st = new StringTokenizer(path, "/");
			while (st.hasMoreElements()) {
				Matcher matcher = null;
				String name = st.nextToken().trim();

				// look for attributes
				int attridx = name.indexOf("|");
				if (attridx != -1) {
					// For example "item|id=3,flag" gives name "item" with attributes id="3" and
					// flag="".
					StringTokenizer stAttrs = new StringTokenizer(name.substring(attridx+1).trim(), ",");
					matcher = new Matcher(name.substring(0, attridx));
					matcher.attributes = new Hashtable<>();
					while (stAttrs.hasMoreTokens()) {
						String attr = stAttrs.nextToken().trim();
						int eqidx = attr.indexOf("=");
						if (eqidx == -1) {
							// This only matches an element whose attribute value is exactly the
							// empty string.
							matcher.attributes.put(attr, ""); // attribute with no value
						} else {
							matcher.attributes.put(attr.substring(0, eqidx), attr.substring(eqidx+1));
						}
					}
				} else {
					matcher = new Matcher(name);
				}

				// link the created matcher
				if (head == null) head = matcher;
				if (prev != null) prev.next = matcher;
				prev = matcher;
			}
			return head;
		}
	}

	/** get an instance, useCache flag to get the matcher from cache if any available **/
	public static Matcher getInstance(String path, boolean useCache) {
		if (!useCache) return parse(path);

		// Cached matchers are shared by every caller using the same path string, so they must not
		// be changed after parsing.
		Matcher matcher = cache.get(path);
		if (matcher != null) return matcher;
		matcher = parse(path);
		// Hashtable rejects null values
		if (matcher != null) cache.put(path, matcher);
		return matcher;
	}

	/** attempt to match the path to the element node **/
	boolean match(MatchElement elm) {
		// "*" matches any element name.
		if (!elementName.equals("*") && !elementName.equals(elm.name)) {
			return false; // element name mismatch
		} else if (elm.attributes == null && attributes != null) {
			return false; // element has no attribute, but matcher has
		} else if (attributes == null) {
			return true; // matcher has no attribute, so match
		} else {
			// now we check again for attribute match by value
			Iterator<String> iterator = attributes.keySet().iterator();
			// Every matcher attribute must be present with an equal value; extra element
			// attributes are ignored.
			while (iterator.hasNext()) {
				String attrname = iterator.next();
				if (!elm.attributes.containsKey(attrname))
					return false;
				else if (!elm.attributes.get(attrname).equals(attributes.get(attrname)))
					return false;
			}
			return true;
		}
	}
}
