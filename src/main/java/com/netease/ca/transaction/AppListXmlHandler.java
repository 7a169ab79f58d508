/*
 * Builds a ContactGroup from an app-list XML document through SAX callbacks. startDocument creates
 * the group and a shared text buffer. startElement clears the buffer and, for each item element,
 * opens a new ContactSnapshot tied to the group. endElement copies the buffered text into the
 * field named by the closing tag: version and resurl go on the group, url, package and icon go on
 * the current snapshot, and a closing item appends that snapshot to the group's apps. Tag names
 * match without regard to case, and parse errors are rethrown so a bad document ends the parse
 * with an exception.
 */
package com.netease.ca.transaction;

import com.netease.ca.log.Logger;
import com.netease.ca.contact.model.ContactGroup;
import com.netease.ca.contact.model.ContactSnapshot;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class AppListXmlHandler extends DefaultHandler
{
  private ContactGroup result;
  private ContactSnapshot currentItem;
  private StringBuilder textBuffer;

  public AppListXmlHandler()
  {
    result = null;
    currentItem = null;
    textBuffer = null;
  }

  public final ContactGroup getResult()
  {
    return result;
  }

  @Override
  public final void characters(char[] ch, int start, int length) throws SAXException 
  {
    super.characters(ch, start, length);
    // The buffer exists only after startDocument. SAX may split one element's text over several
    // calls, so each piece is appended rather than assigned.
    textBuffer.append(ch, start, length);
  }
  
  @Override
  public final void endDocument() throws SAXException
  {
    super.endDocument();
    Logger.debug("OtherAppHandler", "endDocument");
  }
  
  @Override
  public final void endElement(String uri, String localName, String qName) throws SAXException 
  {
    super.endElement(uri, localName, qName);

    if (qName.equalsIgnoreCase("version")) {
      String value = textBuffer.toString();
      // A version body that is not a decimal integer makes parseInt throw NumberFormatException,
      // which propagates out of the parse.
      result.version = Integer.parseInt(value);
    } else if (qName.equalsIgnoreCase("resurl")) {
      result.resUrl = textBuffer.toString();
    } else if (qName.equalsIgnoreCase("url")) {
      // url, package and icon are read inside an item, since currentItem is set only by an item
      // start tag.
      currentItem.url = textBuffer.toString();
    } else if (qName.equalsIgnoreCase("package")) {
      currentItem.packageName = textBuffer.toString();
    } else if (qName.equalsIgnoreCase("icon")) {
      currentItem.icon = textBuffer.toString();
    } else if (qName.equalsIgnoreCase("item")) {
      result.apps.add(currentItem);
    }
  }
  
  @Override
  public final void error(SAXParseException e) throws SAXException
  {
    super.error(e);
    throw e;
  }
  
  @Override
  public final void fatalError(SAXParseException e) throws SAXException 
  {
    super.fatalError(e);
    throw e;
  }
  
  @Override
  public final void startDocument() throws SAXException
  {
    super.startDocument();
    Logger.debug("OtherAppHandler", "startDocument");
    result = new ContactGroup();
    textBuffer = new StringBuilder();
  }
  
  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    super.startElement(uri, localName, qName, attributes);
    if (qName.equalsIgnoreCase("item")) {
      String value = attributes.getValue("name");
      currentItem = new ContactSnapshot(result);
      currentItem.name = value;
    }
    // Cleared on every start tag, so an end tag sees only the text after the latest start tag; for
    // a leaf such as url, that is its whole text.
    textBuffer.setLength(0);
  }
}
