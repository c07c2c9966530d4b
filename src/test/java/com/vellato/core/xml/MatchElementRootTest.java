/*
 * Parses a small XML string into a MatchElement tree. It checks that a path starting with "/"
 * resolves from the root even when called on a deep element, and that "/" alone returns the root
 * instance itself.
 */
package com.vellato.core.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assert;
import org.junit.Test;
import org.xml.sax.InputSource;

public class MatchElementRootTest {
	@Test
	public void absolutePathFromDeepElement() throws Exception {
		String xml = "<ui><button type=\"select\"><name>a</name></button><link><name>b</name></link></ui>";
		MatchElement ui = MatchElement.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement());
		// "|type=select" keeps only button elements whose type attribute is "select".
		MatchElement name = ui.match("/button|type=select/name").elementAt(0);
		Assert.assertEquals("a", name.getContent());
		Assert.assertEquals("b", name.match("/link/name").elementAt(0).getContent());
		Assert.assertSame(ui, name.match("/").elementAt(0));
	}
}
