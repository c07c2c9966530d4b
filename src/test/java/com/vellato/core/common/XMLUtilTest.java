/*
 * Tests XMLUtil and XMLElmEnum on small documents parsed from strings. They cover typed attribute
 * reads with defaults, sub-element lookup, text gathering, XPath copying and evaluation, XSLT, and
 * child enumeration. parse returns the root element, and names joins the n attribute of each
 * enumerated element in order.
 */
package com.vellato.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.junit.Test;
import org.xml.sax.InputSource;

public class XMLUtilTest {
	static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	static String names(XMLElmEnum enm) {
		StringBuilder sb = new StringBuilder();
		while (enm.hasMoreElements())
			sb.append(((Element) enm.nextElement()).getAttribute("n"));
		return sb.toString();
	}

	@Test
	public void readsTypedAttributesTextsAndSubElementsWithDefaults() throws Exception {
		Element root = parse("<r n='12' x='abc' d='2.5'><a>7</a><b><c>deep</c></b></r>");
		assertEquals(12, XMLUtil.getAttribute(root, "n", 0));
		// x holds abc, which is not a number, so the long default 3 is returned.
		assertEquals(3L, XMLUtil.getAttribute(root, "x", 3L));
		assertEquals(2.5, XMLUtil.getAttribute(root, "d", 0.0), 0);
		assertEquals("none", XMLUtil.getAttribute(root, "missing", "none"));
		assertEquals(7, XMLUtil.getSubElementText(root, "a", 0));
		// The text lookup finds c two levels down, under b.
		assertEquals("deep", XMLUtil.getSubElementText(root, "c"));
		// With false only direct children count, so the grandchild c is not found. "c|b" accepts
		// either name and returns b, and true also searches deeper levels.
		assertNull(XMLUtil.getSubElement(root, "c", false));
		assertEquals("b", XMLUtil.getSubElement(root, "c|b", false).getTagName());
		assertEquals("c", XMLUtil.getSubElement(root, "c", true).getTagName());
	}

	@Test
	public void getElementTextJoinsTextAndCdataInDocumentOrder() throws Exception {
		// Text and CDATA are joined in document order, and the comment adds nothing.
		assertEquals("abcdefghi", XMLUtil.getElementText(parse("<t>abc<!--x-->def<![CDATA[ghi]]></t>"), ""));
		// An element holding only a comment has no text, so the default is returned.
		assertEquals("dflt", XMLUtil.getElementText(parse("<t><!--x--></t>"), "dflt"));
	}

	@Test
	public void copiesSelectsAndTransforms() throws Exception {
		Element root = parse("<r><item id='1'>one</item><item id='2'>two</item></r>");
		Document to = XMLUtil.newDocument(parse("<out/>"));
		XMLUtil.copyElement(root.getOwnerDocument(), "/r/item[@id='2']", to, to.getDocumentElement());
		// concat joins the copied item's id and text, showing that the attribute and the content
		// both arrived under <out>, and that only the item with id 2 was selected.
		assertEquals("2:two", XMLUtil.evalXPath(to, "concat(/out/item/@id, ':', /out/item)", XPathConstants.STRING));
		// The text-output stylesheet sums the ids 1 and 2, giving 3.
		assertEquals("3", XMLUtil.transform("<r><item id='1'/><item id='2'/></r>",
				"<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>"
						+ "<xsl:template match='/'><xsl:value-of select='sum(r/item/@id)'/></xsl:template></xsl:stylesheet>"));
	}

	@Test
	public void xmlElmEnumListsChildrenByNamesOrAllDescendants() throws Exception {
		Element root = parse("<r><a n='1'/><b n='2'><a n='3'/></b><c n='4'/></r>");
		// Only direct children named a or c, in document order: 1 then 4. The a nested in b is
		// left out.
		assertEquals("14", names(new XMLElmEnum(root, "a|c", false)));
		// This form walks all descendants named a, so the nested a adds 3 after 1.
		assertEquals("13", names(new XMLElmEnum(root, "a")));
	}
}
