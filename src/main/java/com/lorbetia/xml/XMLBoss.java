/*
 * Static helpers for DOM trees built by the Oracle XML parser: they select element children, run
 * XPath queries, read text and attributes, parse documents from files, streams or strings, and
 * apply XSL stylesheets. Every parse goes through newParser, whose resolver answers each external
 * resource request with empty string data. SelectNodes on a non-document node first prints it with
 * DOMWriter and re-parses it through XMLFromString, so XPath runs against a fresh document. The
 * shared XPathFactory is the only static state.
 */
package com.lorbetia.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import oracle.xml.parser.v2.XMLDOMImplementation;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSResourceResolver;

public class XMLBoss {
  
  /**
   * Shared by every SelectNodes call, and each call creates its own XPath object from it.
   */
  static XPathFactory xpf = XPathFactory.newInstance();
  
  /**
   * Keeps only direct element children, in document order. Text, comment and other node types are
   * skipped, so a node with no element children yields an empty Vector.
   */
  public static Vector ChildNodes(Node xNode) {
    Vector result = new Vector();
    
    NodeList children = xNode.getChildNodes();
    for(int i=0; i < children.getLength(); i++) {
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
        result.add(children.item(i));
      }
    }
    
    return result;
  }
  
  /**
   * The match ignores case, so "item" matches both <Item> and <ITEM>, and it compares against
   * getTagName, which includes any prefix. A null tagName throws NullPointerException as soon as
   * an element child is reached.
   */
  public static Vector ChildNodes(Node xNode, String tagName) {
    Vector result = new Vector();
    
    NodeList children = xNode.getChildNodes();
    for (int i=0; i < children.getLength(); i++) {
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
        Element eTemp = (Element) children.item(i);
        if (tagName.equalsIgnoreCase(eTemp.getTagName())) {
          result.add(eTemp);
        }
      }
    }
    
    return result;
  }
  
  public static NodeList SelectNodes(Node xNode, String xPathExpression) throws Exception {
    NodeList nList = null;
    
    XPath xpath = xpf.newXPath();
    // Compiling here makes a malformed expression throw before any node is serialized or
    // evaluated.
    xpath.compile(xPathExpression);
    
    if (xNode.getNodeType() == Node.DOCUMENT_NODE) {
      nList = (NodeList) xpath.evaluate(xPathExpression, xNode, XPathConstants.NODESET);
    } else {
      // Non-document nodes are serialized and re-parsed into a standalone document first
      XMLDocument newDoc = AsXML(xNode);
      // Results belong to the re-parsed copy, so editing them leaves xNode's tree unchanged. The
      // copy's root is xNode itself, so for an <order> element "/order/line" selects its line
      // children. If re-parsing yields null, null is returned instead of a list.
      if (newDoc != null) {
        nList = (NodeList) xpath.evaluate(xPathExpression, newDoc, XPathConstants.NODESET);
      }
    }
    
    return nList;
  }
  
  public static Node SelectNode(Node xNode, String xPathExpression) throws Exception {
    Node result = null;
    NodeList nList = SelectNodes(xNode, xPathExpression);
    // Only the first match in document order is kept, and no match returns null.
    if (nList.getLength() > 0) {
      result = nList.item(0);
    }
    return result;
  }
  
  public static String TextContent(Node xmlNode, boolean stripWhiteSpace) {
    String result = "";
    
    StringBuffer sTemp = new StringBuffer();
    NodeList children = xmlNode.getChildNodes();
    for (int i=0; i < children.getLength(); i++) {
      Node iTemp = children.item(i);
      // Only direct text and CDATA children count, and text inside nested elements is ignored. For
      // example, <a>x<b>y</b>z</a> gives "xz".
      if (iTemp.getNodeType() == Node.TEXT_NODE) {
        sTemp.append(iTemp.getNodeValue());
      }
      if (iTemp.getNodeType() == Node.CDATA_SECTION_NODE) {
        sTemp.append(iTemp.getNodeValue());
      }
    }
    result = sTemp.toString();
    
    // Each run of whitespace, including newlines and tabs, collapses to one space. For example, "
    // a\n\n b " becomes " a b ", and the final trim turns it into "a b". The trim applies even
    // when stripping is off.
    if (stripWhiteSpace) {
      Pattern p = Pattern.compile("\\s+");
      Matcher m = p.matcher(result);
      result = m.replaceAll(" ");
    }

    return result.trim();
  }
  
  public static String TextContent(Node xmlNode) {
    return TextContent(xmlNode, true);
  }
  
  public static String AsText(Node xmlNode) throws UnsupportedEncodingException {
    return DOMWriter.print(xmlNode, false);
  }
  
  public static XMLDocument AsXML(Node xmlNode) throws UnsupportedEncodingException{
    return XMLFromString(AsText(xmlNode));
  }
  
  /**
   * Names come back sorted. For non-element nodes, DOM's getAttributes returns null, and the
   * exception that follows is swallowed, so the result is an empty set.
   */
  public static SortedSet AttributeNames(Node xmlNode) {
    TreeSet result = new TreeSet();
    
    try {
      NamedNodeMap aList = xmlNode.getAttributes();
      for (int i=0; i < aList.getLength(); i++) {
        Node attr = aList.item(i);
        result.add(attr.getNodeName());
      }
    } catch (Exception ex) {}
    
    return result;
  }
  
  /**
   * Maps each attribute name to its value, sorted by name. As in AttributeNames, a node without an
   * attribute map yields an empty map.
   */
  public static TreeMap Attributes(Node xmlNode) {
    TreeMap result = new TreeMap();
    
    try {
      NamedNodeMap aList = xmlNode.getAttributes();
      for (int i=0; i < aList.getLength(); i++) {
        Node attr = aList.item(i);
        result.put(attr.getNodeName(), attr.getNodeValue());
      }
    } catch (Exception ex) {}
    
    return result;
  }
  
  public static XMLDocument XMLFromFile(File file) throws FileNotFoundException, IOException {

    FileInputStream sTemp = new FileInputStream(file);
    
    DOMImplementationLS impl = new XMLDOMImplementation();
    LSInput lsInput = impl.createLSInput();
    lsInput.setByteStream(sTemp);
    
    LSParser parser = newParser(impl);
    XMLDocument document = (XMLDocument) parser.parse(lsInput);
    
    // Synchronous parsing has already consumed the stream by this point, so it can be closed
    // before returning.
    sTemp.close();
    return document;
  }
  
  /**
   * The caller keeps ownership of inStream, and this method does not close it.
   */
  public static XMLDocument XMLFromInputStream(InputStream inStream) {
    DOMImplementationLS impl = new XMLDOMImplementation();
    LSInput lsInput = impl.createLSInput();
    lsInput.setByteStream(inStream);
    
    LSParser parser = newParser(impl);
    XMLDocument document = (XMLDocument) parser.parse(lsInput);
    return document;    
  }
  
  public static XMLDocument XMLFromString(String xmlInput){
    DOMImplementationLS impl = new XMLDOMImplementation();
    LSInput lsInput = impl.createLSInput();
    lsInput.setStringData(xmlInput);
    
    LSParser parser = newParser(impl);
    XMLDocument document = (XMLDocument) parser.parse(lsInput);
    return document;
  }
  
  private static LSParser newParser(final DOMImplementationLS impl) {
    // Synchronous mode makes parse return only when the whole document is built.
    LSParser parser = impl.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, null);
    // The resolver returns empty input for every DTD or external entity request, so parsing never
    // fetches referenced resources and such references resolve to nothing.
    parser.getDomConfig().setParameter("resource-resolver", new LSResourceResolver() {
      public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
        LSInput empty = impl.createLSInput();
        empty.setStringData("");
        return empty;
      }
    });
    return parser;
  }
  
  public static XSLStylesheet XSLFromFile(File file) throws FileNotFoundException, XSLException {
    FileInputStream sTemp = new FileInputStream(file);
    XSLProcessor xslp = new XSLProcessor();
    XSLStylesheet xs = xslp.newXSLStylesheet(sTemp);
    return xs;
  }
  
  public static XSLStylesheet XSLFromString(String xslInput) throws FileNotFoundException, XSLException {
    StringReader sTemp = new StringReader(xslInput);
    XSLProcessor xslp = new XSLProcessor();
    XSLStylesheet xs = xslp.newXSLStylesheet(sTemp);
    return xs;
  }
  
  public static String Transform(XMLDocument xDoc, XSLStylesheet xslDoc) throws XSLException, IOException {
    XSLProcessor xslp = new XSLProcessor();
    StringWriter writer = new StringWriter();
    // The output is buffered in memory and returned as one string once processing finishes.
    xslp.processXSL(xslDoc, xDoc, new PrintWriter(writer));
    return writer.toString();
  }
  
}
