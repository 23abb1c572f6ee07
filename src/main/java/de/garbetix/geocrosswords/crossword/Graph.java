/*
 * Holds an undirected road graph of Node and Edge objects and reshapes it into crossword word
 * slots. Each node's own edge list is kept in step with the graph's lists. StartGame runs
 * increaseNodeDensity, decompact and keepOnlyBiggestConnectedComponent to even out node spacing
 * and drop stray pieces. It then runs buildTurnouts before buildMetaGraph, which chains nodes into
 * words by following the turnouts stored on each node. Removing an edge also removes any endpoint
 * left without edges. The gnuplot methods dump coordinates as text.
 */
package de.garbetix.geocrosswords.crossword;

import de.garbetix.geocrosswords.crossword.meta.CWGraph;
import de.garbetix.geocrosswords.crossword.meta.CWGraphNode;
import de.garbetix.geocrosswords.crossword.meta.CWGraphWord;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Graph {
    public Vector<Edge> edges = new Vector<Edge>();
    public Vector<Node> nodes = new Vector<Node>();

    public void addNode(Node n) {
	// Vector.contains compares with equals, so a node equal to one already present is ignored.
	if (!nodes.contains(n)) {
	    nodes.add(n);
	}
    }

    public void removeNode(Node n) {
	if (nodes.contains(n)) {
	    // removeEdge removes n itself once its last edge goes, which is why membership is checked
	    // again afterwards.
	    while (n.degree() > 0) {
		removeEdge(n.edges.iterator().next());
	    }
	    if (nodes.contains(n)) {
		nodes.remove(n);
	    }
	}
    }

    /**
     * Both endpoints must already be in the graph, otherwise a RuntimeException is thrown. An edge
     * equal to an existing one is ignored. Otherwise the edge is registered with both endpoints
     * and with the graph.
     */
    public void addEdge(Edge e) {
	if (!edges.contains(e)) {
	    if (!nodes.contains(e.n1) || !nodes.contains(e.n2)) {
		throw new RuntimeException("Graph does not contain the two nodes of the edge you tried to add.");
	    }
	    e.n1.edges.add(e);
	    e.n2.edges.add(e);
	    edges.add(e);
	}
    }

    public void removeEdge(Edge e) {
	edges.remove(e);
	e.n1.edges.remove(e);
	e.n2.edges.remove(e);
	if (e.n1.degree() == 0) {
	    removeNode(e.n1);
	}
	if (e.n2.degree() == 0) {
	    removeNode(e.n2);
	}
    }

    /**
     * Splits each edge longer than 1.5 times desiredDistance into round(length / desiredDistance)
     * equal pieces. With desiredDistance 20 and length 50, 50 exceeds 30 and 2.5 rounds to 3
     * pieces of 16.7, so nodes are inserted at 16.7 and 33.3 along the edge.
     */
    public void increaseNodeDensity(double desiredDistance) {
	for (int i = 0; i < edges.size(); i++) {
	    Edge edge = edges.elementAt(i);
	    if (edge.length() > desiredDistance * 1.5) {
		long parts = Math.round(edge.length() / desiredDistance);
		double realDistance = edge.length() / parts;
		// A Node used only to hold the latitude and longitude difference from n1 to n2.
		Node edgeVector = new Node(edge.n2.lat - edge.n1.lat, edge.n2.lon - edge.n1.lon);
		Node prevNode = edge.n1;
		for (double t = realDistance; t < edge.length(); t += realDistance) {
		    Node newNode = new Node(edge.n1.lat + (edgeVector.lat * t / edge.length()), edge.n1.lon
			    + (edgeVector.lon * t / edge.length()));
		    addNode(newNode);
		    addEdge(new Edge(prevNode, newNode));
		    prevNode = newNode;
		}
		addEdge(new Edge(prevNode, edge.n2));
		removeEdge(edge);
		// removeEdge shifted the following edges down by one, so the same index is examined again.
		// The short new edges appended at the end are also revisited but not split.
		i--;
	    }
	}
    }

    /**
     * Compactness sums desiredDistance - d over every other node closer than desiredDistance; with
     * 15 and two nodes 5 apart, each gets 10. Nodes with positive compactness are removed in the
     * reversed natural order of Node. Before a removal, the removed node's other neighbours are
     * linked to its nearest neighbour when within twice the distance. The removed node's
     * contribution is then subtracted from nodes around it, so later nodes may fall to zero and
     * survive.
     */
    public void decompact(double desiredDistance) {
	for (Iterator<Node> it = nodes.iterator(); it.hasNext();) {
	    Node node = it.next();
	    node.compactness = 0;
	    for (Iterator<Node> it2 = nodes.iterator(); it2.hasNext();) {
		Node n2 = it2.next();
		if (node != n2) {
		    double d = node.distanceTo(n2);
		    if (d < desiredDistance) {
			node.compactness += desiredDistance - d;
		    }
		}
	    }
	}
	Collections.sort(nodes);
	Collections.reverse(nodes);
	for (int i = 0; i < nodes.size(); i++) {
	    Node n = nodes.elementAt(i);
	    if (n.compactness <= 0) {
		continue;
	    }
	    Iterator<Edge> eit = n.edges.iterator();
	    // This default only remains if n has no edges; otherwise the loop below picks the closest
	    // node reached over n's edges.
	    Node nearestNeighbor = nodes.firstElement();
	    Edge new_edge;
	    eit = n.edges.iterator();
	    double nearestNeighborDistance = Double.MAX_VALUE;
	    while (eit.hasNext()) {
		new_edge = eit.next();
		Node new_neighbour;
		if (new_edge.n1 == n) {
		    new_neighbour = new_edge.n2;
		}
		else {
		    new_neighbour = new_edge.n1;
		}
		// Remember nearest node
		if (new_neighbour.distanceTo(n) < nearestNeighborDistance) {
		    nearestNeighbor = new_neighbour;
		    nearestNeighborDistance = new_neighbour.distanceTo(n);
		}
	    }
	    eit = n.edges.iterator();
	    while (eit.hasNext()) {
		new_edge = eit.next();
		Node neighbor;
		if (new_edge.n1 == n) {
		    neighbor = new_edge.n2;
		}
		else {
		    neighbor = new_edge.n1;
		}
		if (neighbor != nearestNeighbor && neighbor.distanceTo(nearestNeighbor) < desiredDistance * 2) {
		    addEdge(new Edge(neighbor, nearestNeighbor));
		}
	    }
	    removeNode(n);
	    // Compensates for the element removed from the vector so the next node is not skipped.
	    i--;
	    for (Iterator<Node> it2 = nodes.iterator(); it2.hasNext();) {
		Node n2 = it2.next();
		if (n != n2) {
		    double d = n.distanceTo(n2);
		    if (d < desiredDistance) {
			n2.compactness -= desiredDistance - d;
		    }
		}
	    }
	}
    }

    /**
     * Flood-fills from the first node not yet visited, one component per pass, until every node is
     * visited. A later component replaces the stored one only when strictly larger, so among
     * equally large components the first one found is kept. Nodes outside it are then removed.
     */
    public void keepOnlyBiggestConnectedComponent() {
	if (nodes.size() == 0) {
	    return;
	}

	// Mark all nodes as not visited before
	for (Iterator<Node> it = nodes.iterator(); it.hasNext();) {
	    Node n = it.next();
	    n.visited = false;
	}

	HashSet<Node> visited = new HashSet<Node>();
	HashSet<Node> biggestComponent = new HashSet<Node>();
	int biggestComponentSize = 0;
	boolean foundOne = false;
	Node seed = nodes.elementAt(0);

	HashSet<Node> toCheck = new HashSet<Node>();
	toCheck.add(seed);

	do {
	    // Find an not visited node as seed
	    for (Iterator<Node> it = nodes.iterator(); it.hasNext();) {
		Node n = it.next();
		if (!visited.contains(n)) {
		    seed = n;
		    foundOne = true;
		    break;
		}
		else {
		    foundOne = false;
		}
	    }
	    if (foundOne == false) {
		break;
	    }

	    int n = 0;

	    toCheck.add(seed);
	    HashSet<Node> component = new HashSet<Node>();

	    while (!toCheck.isEmpty()) {
		Node actual = toCheck.iterator().next();
		visited.add(actual);
		component.add(actual);
		n++;
		Node neighbor;
		for (Iterator<Edge> eit = actual.edges.iterator(); eit.hasNext();) {
		    Edge e = eit.next();
		    if (e.n1 == actual) {
			neighbor = e.n2;
		    }
		    else {
			neighbor = e.n1;
		    }
		    if (!visited.contains(neighbor) && !toCheck.contains(neighbor)) {
			toCheck.add(neighbor);
		    }
		}
		toCheck.remove(actual);
	    }

	    if (n > biggestComponentSize) {
		biggestComponentSize = n;
		biggestComponent = component;
	    }
	} while (true);

	// removeNode shifts the vector, so the index is stepped back after each removal.
	for (int i = 0; i < nodes.size(); i++) {
	    Node n = nodes.elementAt(i);
	    if (!biggestComponent.contains(n)) {
		removeNode(n);
		i--;
	    }
	}
    }

    /**
     * For every node n and every neighbour in whose direction into n is readable, picks the
     * readable exit from n with the smallest turn. Exits that n.alreadyInATurnout reports are
     * skipped. The chosen exit is stored on n as a Turnout(in, out).
     */
    public void buildTurnouts() {
	for (Iterator<Node> it = nodes.iterator(); it.hasNext();) {
	    Node n = it.next();
	    for (Iterator<Edge> eit = n.edges.iterator(); eit.hasNext();) {
		Edge e = eit.next();
		Node in;
		if (e.n1 == n) {
		    in = e.n2;
		}
		else {
		    in = e.n1;
		}

		if (!readable(in, n)) {
		    continue;
		}

		// We found a node we can drive to in principle, look for the
		// turnouts
		Node prev = n;

		Node bestTurnout = null;
		double bestTurnoutAngleDelta = Double.MAX_VALUE;

		for (Iterator<Edge> eit2 = prev.edges.iterator(); eit2.hasNext();) {
		    Edge e2 = eit2.next();
		    Node out;
		    if (e2.n1 == prev) {
			out = e2.n2;
		    }
		    else {
			out = e2.n1;
		    }

		    if (!readable(prev, out) || prev.alreadyInATurnout(out)) {
			continue;
		    }

		    // Ok, we can drive there, where to do we continue?
		    double darc = Math.PI - Math.abs(Math.PI - Math.abs(angle(in, prev) - angle(prev, out)));
		    // darc folds the heading difference into 0..π: headings of 350° and 10° differ by
		    // 340°, which becomes 20°. Turns of 45° or more never form a turnout.
		    if (darc < bestTurnoutAngleDelta && darc < Math.PI / 4) {
			bestTurnout = out;
			bestTurnoutAngleDelta = darc;
		    }
		}

		if (bestTurnout != null) {
		    Turnout t = new Turnout(in, bestTurnout);
		    n.turnouts.add(t);
		}
	    }
	}

    }

    /**
     * First maps each node id to a new CWGraphNode, so ids must be unique. Then, from every node
     * and every readable exit not already in a turnout, it starts a word. The word follows the
     * turnout whose in matches the previous node until none matches, so each word holds at least
     * two nodes.
     */
    public CWGraph buildMetaGraph() {
	CWGraph ret = new CWGraph();
	Hashtable<Integer, CWGraphNode> nodes = new Hashtable<Integer, CWGraphNode>();
	for (Iterator<Node> it = this.nodes.iterator(); it.hasNext();) {
	    Node n = it.next();
	    CWGraphNode metanode = new CWGraphNode(n.id, n.lat, n.lon);
	    nodes.put(n.id, metanode);
	    ret.addNode(metanode);
	}

	for (Iterator<Node> it = this.nodes.iterator(); it.hasNext();) {
	    Node n = it.next();
	    for (Iterator<Edge> eit = n.edges.iterator(); eit.hasNext();) {
		Edge e = eit.next();
		Node in, out;
		if (e.n1 == n) {
		    out = e.n2;
		}
		else {
		    out = e.n1;
		}

		if (!readable(n, out) || n.alreadyInATurnout(out)) {
		    continue;
		}

		// We found a node we can drive to, that is not considered as a
		// turnout yet
		// We parse/extend a word
		Vector<Integer> v = new Vector<Integer>();
		v.add(n.id);
		Node cur = n;
		do {
		    in = cur;
		    cur = out;
		    v.add(cur.id);
		    boolean turnout = false;
		    for (Iterator<Turnout> it2 = cur.turnouts.iterator(); it2.hasNext();) {
			Turnout t = it2.next();
			if (t.in == in) {
			    out = t.out;
			    turnout = true;
			    break;
			}
		    }
		    if (!turnout) {
			break;
		    }
		} while (true);

		CWGraphWord metaword = new CWGraphWord(v.size());
		for (int i = 0; i < v.size(); i++) {
		    metaword.addNode(nodes.get(v.elementAt(i)));
		}
		ret.addWord(metaword);
	    }
	}
	return ret;
    }

    private boolean readable(Node n1, Node n2) {
	double angle = angle(n1, n2);
	// Readable headings lie within 90° of south-east, taking east as 0 and north as π/2; the
	// boundaries are excluded.
	return (angle < Math.PI / 4 || angle > Math.PI / 4 + Math.PI);
    }

    private double angle(Node n1, Node n2) {
	// Shifts atan2's -π..π result into 0..2π, so due south, -π/2, becomes 3π/2.
	return (Math.atan2(n2.lat - n1.lat, n2.lon - n1.lon) + 2 * Math.PI) % (2 * Math.PI);
    }

    /**
     * Each edge becomes two "lon lat" lines followed by a blank line, which separates the
     * segments.
     */
    public String gnuplotEdgeDat() {
	StringBuffer ret = new StringBuffer();
	for (Iterator<Edge> it = edges.iterator(); it.hasNext();) {
	    Edge e = it.next();
	    ret.append(e.n1.lon + " " + e.n1.lat + "\n");
	    ret.append(e.n2.lon + " " + e.n2.lat + "\n");
	    ret.append("\n");
	}
	return ret.toString();
    }

    public String gnuplotNodeDat() {
	StringBuffer ret = new StringBuffer();
	for (Iterator<Node> it = nodes.iterator(); it.hasNext();) {
	    Node n = it.next();
	    // Each node is written as lon, lat and its character, followed by a blank line.
	    ret.append(n.lon + " " + n.lat + " " + n.character + "\n");
	    ret.append("\n");
	}
	return ret.toString();
    }
}
