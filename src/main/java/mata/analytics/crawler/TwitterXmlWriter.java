package mata.analytics.crawler;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class TwitterXmlWriter
 * Class to write a list of values to XML format
 * 
 */

public class TwitterXmlWriter {
	private String outputFile = null;
	private Logger logger = null;
	
	public TwitterXmlWriter(String outputFile, String crawlerDir){
		this.outputFile = outputFile;
		logger = new Logger();
	}
	
	public void xmlWriter(ArrayList<String> valueToWrite){
		// valueToWrite is read by index against these names, so it needs at least as many entries
		// in the same order; extra values are ignored.
		String[] elementToWrite = new TwitterDownloader().getElementToWrite();
		
		try{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder= docFactory.newDocumentBuilder();
            
            // root elements 
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("root");
            doc.appendChild(rootElement);
            
            // child elements
            for(int i=0; i<elementToWrite.length; i++){
            	Element childElement = doc.createElement(elementToWrite[i]);
            	String toWrite = valueToWrite.get(i);
            	
            	// Null and empty values both become an empty element.
            	if(toWrite==null || toWrite.isEmpty()){
            		childElement.appendChild(doc.createTextNode(""));
            	}else{
            		// The text node is escaped again on output, so values are de-escaped first to
            		// keep "&amp;" from being written as "&amp;amp;".
            		childElement.appendChild(doc.createTextNode(deEscapeXml(toWrite)));
            	}
            	
            	rootElement.appendChild(childElement);
            }
            
            //write dom doc into XML file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // Sets two spaces per nesting level for the indented output.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(outputFile));
            transformer.transform(source, result);
            
		}catch(ParserConfigurationException e){
			logger.writeStackTrace(e);
		}catch(TransformerException e){
			logger.writeStackTrace(e);
		}
	}
	
	/**
	 * Method to de-escape the XML entities of & > < ' " characters in a string
	 * @param xmlValue
	 * @return
	 */
	private String deEscapeXml(String xmlValue){
		// Null or empty input is returned as is. Decimal references are dropped, not decoded:
		// "a&#8230;b" becomes "ab"; hexadecimal forms are left.
		String newValue = xmlValue;
		if(xmlValue!=null && !xmlValue.isEmpty()){
			if(newValue.contains("&gt;")){
				newValue = newValue.replace("&gt;", ">");
			}
			if(newValue.contains("&lt;")){
				newValue = newValue.replace("&lt;", "<");
			}
			if(newValue.contains("&apos;")){
				newValue = newValue.replace("&apos;", "'");
			}
			if(newValue.contains("&quot;")){
				newValue = newValue.replace("&quot;", "\"");
			}
			
			// remove all numeric character references
			newValue = newValue.replaceAll("&#[0-9]+;", "");
			// &amp; last, so the text it gives, such as "&amp;lt;" giving "&lt;", is not decoded again
			if(newValue.contains("&amp;")){
				newValue = newValue.replace("&amp;", "&");
			}
		}
		
		return newValue;
	}
}
