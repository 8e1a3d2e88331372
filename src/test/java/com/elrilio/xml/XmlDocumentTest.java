/*
 * Parses XML text with XmlDocument and navigates it through XmlElement. Lookups use
 * slash-separated paths, typed getters return a default when a node is missing, attributes are
 * found with or without "@", nodes report their own path, and children and attributes added to a
 * parsed tree can be found by path. Malformed markup throws a RuntimeException.
 */
package com.elrilio.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlDocumentTest {

	@Test
	public void parsesPathsTypedValuesAndGrowsInPlace() {
		XmlDocument doc = new XmlDocument("<doc xmlns='urn:x'><item id='7' on='true' w='2.5'><n>a</n></item>"
				+ "<item id='8'><n>b</n><j>[1,2]</j></item></doc>");
		XmlElement root = doc.getRootNode();
		assertSame(doc, root.getNode("item/n").getDocument());
		assertEquals("urn:x", root.getNamespace());
		assertEquals("a", root.getValue("item/n"));
		assertEquals("doc/item/n", root.getNode("item/n").getPath());
		// gets collects every match of the path across both items, so one n from each item gives
		// 2.
		assertEquals(2, root.getChildren().gets("item/n").length);
		assertEquals("b", root.getChildren().gets("item")[1].getValue("n"));
		// The null argument selects the JSONArray overload, which parses the text "[1,2]" into two
		// elements.
		assertEquals(2, root.getChildren().gets("item")[1].getValue("j", (JSONArray) null).length());
		assertNull(root.getNode("none"));
		// A path that is missing returns the given default instead of throwing.
		assertTrue(root.getValue("none", true));
		XmlElement item = root.getChildren().get("item");
		// "@id" and "id" name the same attribute, and its text "7" is converted to match the
		// default's type.
		assertEquals(7, item.getAttribute("@id", 0));
		assertTrue(item.getAttribute("on", false));
		assertEquals(2.5f, item.getAttribute("w", 0f), 0);
		assertEquals(1.5, item.getAttribute("missing", 1.5), 0);
		// An attribute's path puts its name in brackets after the element's path.
		assertEquals("doc/item[id]", item.getAttribute("id", (XmlAttribute) null).getPath());
		assertEquals("id = \"7\"\n", item.getAttributes().get("id").toString());
		item.getChildren().add("m", "9");
		item.getAttributes().add("k", "v");
		// The added text "9" reads back as the double 9.0, and the new child gets a path like the
		// parsed ones.
		assertEquals(9, root.getValue("item/m", 0.0), 0);
		assertEquals("v", root.getNode("item").getAttribute("k", ""));
		assertEquals("doc/item/m", root.getNode("item/m").getPath());
	}

	@Test
	public void malformedTextThrows() {
		try {
			// The closing tag n does not match the open item, so the constructor must throw.
			new XmlDocument("<doc><item>a</n></doc>");
			fail();
		} catch (RuntimeException e) {
		}
	}
}
