/*
 * Reads a word file as XML and adds one CWWord per word element to the given CWWordManager, taking
 * the text from the value attribute and the hint from the hint attribute. Loading appends to the
 * manager without clearing or sorting it, so callers that need order call sortWords afterwards.
 * Any exception is printed and swallowed, and words added before it stay in the manager.
 */
package de.garbetix.geocrosswords.crossword.meta;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wort-Provider für XML-Dateien.
 *
 */
public class CWWordXmlStream implements ICWWordStream {
	
	/** 
	 * Lädt das XML File in den Wortmanager.
	 */
	@Override
	public void load(String file, CWWordManager mgr) {
        try {
            // XML-Datei
            File loadFile = new File(file);

            // XML Parser für Wort-Stream
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Keine externen Entitäten oder DTDs nachladen
            try {
                // Turning off external entities and DTD loading stops the parser from fetching
                // other files or network resources named inside the document.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // Parser unterstützt die Option nicht
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(loadFile);
            // Normalizing merges adjacent text nodes, although the words themselves are read from
            // attributes only.
            doc.getDocumentElement().normalize();
            
            // Lade Wörter/Hinweise
            NodeList nodeLst = doc.getElementsByTagName("word");
            for (int s = 0; s < nodeLst.getLength(); s++) {
               Node wordNode = nodeLst.item(s);
               if (wordNode.getNodeType() == Node.ELEMENT_NODE) {
                  Element wordElmnt = (Element) wordNode;
                  // A missing attribute yields an empty string, so elements without a value or
                  // hint are still added.
                  CWWord word = new CWWord(wordElmnt.getAttribute("value"), wordElmnt.getAttribute("hint"));
                  mgr.addWord(word);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
	}
	
}
