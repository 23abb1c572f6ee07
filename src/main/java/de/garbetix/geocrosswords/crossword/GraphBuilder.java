package de.garbetix.geocrosswords.crossword;

import java.io.File;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Builds a Graph from an OSM XML file, using every way tagged "highway" as a chain of edges.
 */
public class GraphBuilder {
    private double        maxLat;
    private double        maxLon;
    private double        minLat;
    private double        minLon;
    private Document      doc;
    private Graph         graph;
    private Hashtable<Long, Node> nodes;

    /**
     * Parse errors are only printed. doc then stays null, and buildGraph returns an empty graph.
     */
    public GraphBuilder(String filename) {
	try {

	    File xmlFile = new File(filename);
	    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	    try {
		// Rejects documents that declare a DOCTYPE; parsers without this feature carry on without
		// it.
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    } catch (ParserConfigurationException e) {
		// not supported by every parser
	    }
	    dbFactory.setExpandEntityReferences(false);
	    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	    doc = dBuilder.parse(xmlFile);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	graph = new Graph();
	nodes = new Hashtable<Long, Node>();
    }

    public Graph buildGraph() {
	if (doc == null) {
	    return graph;
	}
	//Bounds
    extractBounds();

	//Nodes
	extractNodes();

	//Ways
    NodeList ways = doc.getDocumentElement().getElementsByTagName("way");
    for (int i = 0; i < ways.getLength(); i++) {
    	org.w3c.dom.Node way = ways.item(i);
    	if (isHighway(way)) {
    		addToGraph(way);
    	}
    }
	return graph;

    }

    private void extractBounds() {
	// Needs a bounds element carrying all four attributes, or this throws.
	NamedNodeMap bounds = doc.getDocumentElement().getElementsByTagName("bounds").item(0).getAttributes();
	minLat = Double.parseDouble(bounds.getNamedItem("minlat").getNodeValue());
	maxLat = Double.parseDouble(bounds.getNamedItem("maxlat").getNodeValue());
	minLon = Double.parseDouble(bounds.getNamedItem("minlon").getNodeValue());
	maxLon = Double.parseDouble(bounds.getNamedItem("maxlon").getNodeValue());
    }
    
    private boolean isWithinBounds(Node n) {
	return (n.lat >= minLat && n.lat <= maxLat && n.lon >= minLon && n.lon <= maxLon);
    }

    /**
     * Stores every node by its OSM id, even outside the bounds, so segments crossing the border
     * can still be resolved.
     */
    private void extractNodes() {
	NodeList nodeList = doc.getDocumentElement().getElementsByTagName("node");
	for (int i = 0; i<nodeList.getLength(); i++) {
	    double lat = Double.parseDouble(nodeList.item(i).getAttributes().getNamedItem("lat").getNodeValue());
	    double lon = Double.parseDouble(nodeList.item(i).getAttributes().getNamedItem("lon").getNodeValue());
	    long id = Long.parseLong(nodeList.item(i).getAttributes().getNamedItem("id").getNodeValue());
	    Node n = new Node(lat, lon);
	    nodes.put(id, n);
	}
    }

    /**
     * Any child with k="highway" qualifies the way, whatever its value.
     */
    private boolean isHighway(org.w3c.dom.Node way) {
	boolean isHighway = false;
	NodeList nodes = way.getChildNodes();
	for (int j = 0; j < nodes.getLength(); j++) {
	    org.w3c.dom.Node topleveltag = nodes.item(j);
	    NamedNodeMap attributes = topleveltag.getAttributes();
	    if (attributes == null) {
		continue;
	    }
	    org.w3c.dom.Node key = attributes.getNamedItem("k");
	    if (key == null) {
		continue;
	    } else if(key.getNodeValue().equals("highway")) {
		isHighway = true;
	    }
	}
	return isHighway;
    }

    /**
     * Links consecutive refs. lastRef 0 means no previous ref yet. A segment is kept if either end
     * lies inside the bounds, so edges crossing the border survive.
     */
    private void addToGraph(org.w3c.dom.Node way) {
	long lastRef = 0;
	NodeList nodes = way.getChildNodes();
	for (int j = 0; j < nodes.getLength(); j++) {
	    org.w3c.dom.Node topleveltag = nodes.item(j);
	    NamedNodeMap attributes = topleveltag.getAttributes();
	    if (attributes == null) {
		continue;
	    }
	    org.w3c.dom.Node key = attributes.getNamedItem("ref");
	    if (key == null) {
		continue;
	    } else {
		long ref = Long.parseLong(key.getNodeValue());
		if (lastRef != 0) {
		    Node n1 = this.nodes.get(lastRef);
		    Node n2 = this.nodes.get(ref);
		    Edge edge = new Edge(n1, n2);
		    if (isWithinBounds(n1) || isWithinBounds(n2)) {
			graph.addNode(n1);
			graph.addNode(n2);
			graph.addEdge(edge);
		    }
		}
		lastRef = ref;
	    }
	}
    }
}
