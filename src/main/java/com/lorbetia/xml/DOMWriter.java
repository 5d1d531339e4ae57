package com.lorbetia.xml;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class DOMWriter {
  
  /**
   * Writes the node with the LSSerializer of its own document's implementation. Output goes to a
   * character stream, so no charset is involved; prettyPrint asks for indented output.
   */
  public static String print(Node node, boolean prettyPrint) throws UnsupportedEncodingException {
    Document doc = node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
    DOMImplementationLS impl = (DOMImplementationLS) doc.getImplementation();
    
    LSSerializer serializer = impl.createLSSerializer();
    serializer.getDomConfig().setParameter("format-pretty-print", prettyPrint);
    
    StringWriter sTemp = new StringWriter();
    LSOutput output = impl.createLSOutput();
    output.setCharacterStream(sTemp);
    serializer.write(node, output);
    return sTemp.toString();
  }
  
}
