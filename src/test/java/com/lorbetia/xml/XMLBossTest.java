/*
 * Unit tests for XMLBoss that parse documents from strings, files and streams and then check child
 * filtering, XPath selection, text extraction, attribute listing, serialization and XSLT against
 * fixed expected strings. Files are written into a per-test temporary folder.
 */
package com.lorbetia.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.xml.xpath.XPathExpressionException;

import oracle.xml.parser.v2.XMLDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLBossTest {
  
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  
  /**
   * The comment, loose text and processing instruction between the elements let the child-node
   * tests check that only elements are counted.
   */
  static final String XML = "<r><a id='1' b='x'>one</a><!--c--> text <?pi x?><A>two</A><c/></r>";
  
  /**
   * The stylesheet's literal contains non-ASCII text, so the transform tests also check that
   * characters survive string and file loading.
   */
  static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
      + "<xsl:output method='text'/><xsl:template match='/'>Résumé <xsl:value-of select='//a'/></xsl:template>"
      + "</xsl:stylesheet>";
  
  private File write(String name, String text) throws Exception {
    File file = tmp.newFile(name);
    // Bytes are written as UTF-8, so the non-ASCII stylesheet text reaches the file intact.
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }
  
  @Test
  public void loadsFromStringFileAndStreamAndMalformedGivesNull() throws Exception {
    assertEquals("r", XMLBoss.XMLFromString(XML).getDocumentElement().getTagName());
    assertEquals("r", XMLBoss.XMLFromFile(write("in.xml", XML)).getDocumentElement().getTagName());
    XMLDocument fromStream = XMLBoss.XMLFromInputStream(new ByteArrayInputStream(XML.getBytes("UTF-8")));
    assertEquals("r", fromStream.getDocumentElement().getTagName());
    // The unclosed element must yield null rather than throw.
    assertNull(XMLBoss.XMLFromString("<r><a></r>"));
  }
  
  @Test
  public void childNodesKeepElementsAndMatchTagIgnoringCase() {
    Element r = XMLBoss.XMLFromString(XML).getDocumentElement();
    // Of the children, only the elements a, A and c count, giving 3.
    assertEquals(3, XMLBoss.ChildNodes(r).size());
    // Both a and A match the name "a", so the second match's text is "two".
    Vector named = XMLBoss.ChildNodes(r, "a");
    assertEquals(2, named.size());
    assertEquals("two", XMLBoss.TextContent((Node) named.get(1)));
  }
  
  @Test
  public void selectsOnDocumentAndFirstMatchOrNull() throws Exception {
    XMLDocument doc = XMLBoss.XMLFromString(XML);
    assertEquals(3, XMLBoss.SelectNodes(doc, "/r/*").getLength());
    assertEquals("two", XMLBoss.TextContent(XMLBoss.SelectNode(doc, "/r/*[2]")));
    assertNull(XMLBoss.SelectNode(doc, "//zz"));
  }
  
  @Test
  public void selectsOnReparsedCopyOfNamespacedElement() throws Exception {
    XMLDocument doc = XMLBoss.XMLFromString("<r xmlns:p='urn:p'><p:a><b>x</b><b>y</b></p:a><b>z</b></r>");
    Node a = (Node) XMLBoss.ChildNodes(doc.getDocumentElement()).get(0);
    // The document holds three b elements but only two are found, so "//b" on an element searches
    // just that element's subtree, not the whole owner document.
    assertEquals(2, XMLBoss.SelectNodes(a, "//b").getLength());
  }
  
  @Test(expected = XPathExpressionException.class)
  public void malformedXPathThrows() throws Exception {
    XMLBoss.SelectNodes(XMLBoss.XMLFromString(XML), "//[");
  }
  
  @Test
  public void textContentReadsDirectTextAndCdataOnly() {
    Element e = XMLBoss.XMLFromString("<e>  a\n\t b <i>deep</i><![CDATA[ <c> ]]></e>").getDocumentElement();
    // The raw text "  a\n\t b " plus CDATA " <c> " collapses and trims to "a b <c>"; the nested i
    // element's "deep" is left out.
    assertEquals("a b <c>", XMLBoss.TextContent(e));
    // Without normalizing, the inner whitespace stays but the ends are still trimmed.
    assertEquals("a\n\t b  <c>", XMLBoss.TextContent(e, false));
  }
  
  @Test
  public void attributesAreSortedAndEmptyForTextNode() {
    Element a = (Element) XMLBoss.ChildNodes(XMLBoss.XMLFromString(XML).getDocumentElement()).get(0);
    // Names come back sorted, so b precedes id whatever the source order.
    assertEquals("[b, id]", XMLBoss.AttributeNames(a).toString());
    assertEquals("{b=x, id=1}", XMLBoss.Attributes(a).toString());
    assertTrue(XMLBoss.AttributeNames(a.getFirstChild()).isEmpty());
    assertTrue(XMLBoss.Attributes(a.getFirstChild()).isEmpty());
  }
  
  @Test
  public void asTextAndAsXmlKeepNonAsciiText() throws Exception {
    Node e = XMLBoss.XMLFromString("<r><e k='v'>Zoë 日本</e></r>").getDocumentElement().getFirstChild();
    assertEquals("<e k=\"v\">Zoë 日本</e>", XMLBoss.AsText(e));
    assertEquals("Zoë 日本", XMLBoss.TextContent(XMLBoss.AsXML(e).getDocumentElement()));
  }
  
  @Test
  public void transformsWithNonAsciiStylesheetFromStringAndFile() throws Exception {
    XMLDocument doc = XMLBoss.XMLFromString("<r><a>Zoë 日本</a></r>");
    assertEquals("Résumé Zoë 日本", XMLBoss.Transform(doc, XMLBoss.XSLFromString(XSL)));
    assertEquals("Résumé Zoë 日本", XMLBoss.Transform(doc, XMLBoss.XSLFromFile(write("t.xsl", XSL))));
  }
  
}
