/*
 * Sorts offer elements by their name child's text, case-sensitively; a missing name child throws.
 */
package com.ralvedor.worklifenab.data;

import java.util.Comparator;

public class OfferComparator implements Comparator<XmlElement> {
	@Override
	public int compare(XmlElement node1, XmlElement node2) {
		return node1.getChildByName("name").getText()
			.compareTo(node2.getChildByName("name").getText());
	}
}
