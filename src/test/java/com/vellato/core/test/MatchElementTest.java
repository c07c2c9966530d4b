/*
 * Parses the MatchElementTest.xml resource, looked up beside this class on the classpath, into a
 * DOM document. It wraps the root element in a MatchElement and checks how many elements each path
 * query returns.
 */
package com.vellato.core.test;

import com.vellato.core.xml.MatchElement;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class MatchElementTest {
	@Test
	public void defaultTest() throws Exception{
		InputStream is = MatchElementTest.class.getResourceAsStream("MatchElementTest.xml");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(is));
		
		MatchElement elm = MatchElement.parse(doc.getDocumentElement());
		Vector<MatchElement> s;
		s = elm.match("/button");
		Assert.assertEquals(s.size(), 2);
		
		// The |type=select suffix narrows the two button matches down to one.
		s = elm.match("/button|type=select");
		Assert.assertEquals(s.size(), 1);
		
		s = s.elementAt(0).match("name");
		Assert.assertEquals(s.size(), 2);
		Assert.assertEquals(s.elementAt(0).getContent(), "delete cn");
		
		s = s.elementAt(0).match("../confirm");
		Assert.assertEquals(s.size(), 2);
		
		s = elm.match("/button/name");
		Assert.assertEquals(s.size(), 4);
		
		// The * step accepts any element name, giving six name matches against four under button
		// alone.
		s = elm.match("/*/name");
		Assert.assertEquals(s.size(), 6);
		
		s = elm.match("/button|type=row");
		Assert.assertEquals(s.size(), 1);
		
		s = s.elementAt(0).match("..");
		Assert.assertEquals(s.size(), 1);
	}
}
