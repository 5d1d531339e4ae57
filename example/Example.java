import java.io.File;

import org.w3c.dom.NodeList;

import com.lorbetia.xml.XMLBoss;

/**
 * Prints the text of each node that an XPath expression selects in an XML file.
 */
public class Example {
  
  public static void main(String[] args) throws Exception {
    NodeList nodes = XMLBoss.SelectNodes(XMLBoss.XMLFromFile(new File(args[0])), args[1]);
    for (int i=0; i < nodes.getLength(); i++) {
      System.out.println(XMLBoss.TextContent(nodes.item(i)));
    }
  }
  
}
