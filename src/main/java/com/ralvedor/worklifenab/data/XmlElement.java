package com.ralvedor.worklifenab.data;

import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * An in-memory XML tree holding a name, attributes, text and children. Parsed children point back
 * to their parent.
 */
public class XmlElement implements Serializable {
	private ArrayList<XmlElement> mChildren = new ArrayList<XmlElement>();
	private XmlElement mParent;
	private HashMap<String, String> mAttributes = new HashMap<String, String>();
	private String mName = "";
	private String mText = "";
	
	private static final String TAG = "Element";
	
	/**
	 * @param parser XmlPullParser positioned at a START_TAG
	 */
	public XmlElement(XmlPullParser parser) {
		// Reads from the parser's current start tag through the matching end tag, which leaves the
		// parser on this element's END_TAG.
		parse(parser);
	}
	
	/**
	 * @param string_xml The xml in string to create the hierarchy from
	 */
	public XmlElement(String string_xml) {
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(string_xml));
			parse(parser);
		} catch (XmlPullParserException e1) {
			// On failure the error is logged, not thrown, and the element keeps whatever was read
			// before the error.
			Log.e(TAG, "Error when parsing " + mName + " in the xml: " + e1.getLineNumber());
		}
	}
	
	private void parse(XmlPullParser parser) {
		try {
			int eventType = parser.getEventType();
			
			// At document start, skips ahead to the first element. Input with no element fails the
			// check below.
			if (eventType == XmlPullParser.START_DOCUMENT) {
				while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
					eventType = parser.next();
				}
			}
			
			if (eventType != XmlPullParser.START_TAG) {
				throw new XmlPullParserException("Input not positioned at a start tag.");
			}
			
			mName = parser.getName();
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				mAttributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
			
			getTextOrChildren(parser);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Error when parsing " + mName + " in the xml: " + e.getLineNumber());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void getTextOrChildren(XmlPullParser parser) throws XmlPullParserException, IOException {
		// This is the depth of this element's start tag. Child elements sit one level deeper.
		int depth = parser.getDepth();
		
		// Ends at this element's END_TAG. The inner loop below also stops there.
		while (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextToken();
			
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				// Each child constructor consumes through its own end tag. nextTag then moves to
				// the next sibling or to this element's end tag, and throws if non-whitespace text
				// lies between children.
				while (parser.getDepth() > depth) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						XmlElement item = new XmlElement(parser);
						mChildren.add(item);
						item.setParent(this);
					} else {
						parser.nextTag();
					}
				} break;
			case XmlPullParser.TEXT:
				if (!parser.isWhitespace()) {
					mText = mText.concat(parser.getText());
				}
				break;
			case XmlPullParser.CDSECT:
				// CDATA replaces any text gathered so far rather than being appended to it.
				mText = parser.getText();
				break;
			case XmlPullParser.ENTITY_REF:
				// nextToken reports entity references as separate events, so they are appended to
				// keep text such as "a &amp; b" in one piece.
				mText = mText.concat(parser.getText());
				break;
			}
		}
	}
	
	/** 
	 * Retrieves the value of the key specified
	 * @param key attribute name
	 * @return attribute value, or null if absent
	 */
	public String getAttribute(String key) {
		return mAttributes.get(key);
	}
	
	/**
	 * Returns the number of child elements
	 */
	public int numOfChildren() {
		return mChildren.size();
	}
	
	/**
	 * Returns the child at the specified index
	 * @param index The position in the list of the child element
	 * @return XmlElement
	 */
	public XmlElement getChild(int index) {
		return index < mChildren.size() ? mChildren.get(index) : null;
	}
	
	/**
	 * Returns the child matching NodeName
	 * @param NodeName The name of the child element to be returned
	 * @return XmlElement
	 */
	public XmlElement getChildByName(String NodeName) {
		for (XmlElement child : mChildren) {
			// Matching ignores case, and the first matching child wins.
			if (child.mName.equalsIgnoreCase(NodeName)) {
				return child;
			}
		}
		return null;
	}
	
	public XmlElement getChildByType(String type) {
		for (XmlElement child : mChildren) {
			// Every child is checked in turn, so each one needs a "type" attribute until a match
			// is found.
			if (child.getType().equalsIgnoreCase(type)) {
				return child;
			}
		}
		return null;
	}
	
	/**
	 * Returns the list of children under this element
	 */
	public ArrayList<XmlElement> getChildren() {
		// Returns the live list, so changes to it change this element.
		return mChildren;
	}
	
	/**
	 * Returns the tag name of the current element
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * Returns the text tag value
	 */
	public String getText() {
		// Never returns null.
		return mText != null ? mText : "";
	}
	
	/**
	 * Returns the text tag value of specifed child 
	 * @param name tag name of child
	 * @return the child's text, or null if there is no such child
	 */
	public String getTextFromChild(String name) {
		XmlElement child = this.getChildByName(name);
		return child == null ? null : child.getText();
	}
	
	public String getType() {
		String type = getAttribute("type");
		// Keeps the part after the last dot, so "com.x.Offer" gives "Offer". A value without a dot
		// is returned whole.
		return type.substring(type.lastIndexOf(".") + 1);
	}
	
	public XmlElement getParent() {
		return mParent;
	}
	
	public void setParent(XmlElement parent) {
		mParent = parent;
	}
	
	public void addChild(XmlElement child) {
		mChildren.add(child);
		child.setParent(this);
	}
	
	@Override
	public String toString() {
		return mName;
	}
}
