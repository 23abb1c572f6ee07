/*
 * Checks the street-graph pipeline step by step: GraphBuilder reading an OSM file into a Graph,
 * the Graph passes that add nodes, merge close nodes and keep the largest component, buildTurnouts
 * followed by buildMetaGraph turning streets into CWGraph words, CWGraphWord's letter and node
 * bookkeeping, and the gnuplot text export. Each test builds its own small graph through the node
 * helper, so no state is shared between tests.
 */
package de.garbetix.geocrosswords.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.garbetix.geocrosswords.crossword.meta.CWGraph;
import de.garbetix.geocrosswords.crossword.meta.CWGraphNode;
import de.garbetix.geocrosswords.crossword.meta.CWGraphWord;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * The rules that turn OSM data into a street graph and the street graph into crossword slots.
 */
public class GraphTest {

    /**
     * Creates a node and registers it with the graph; edges are added afterwards, once both
     * endpoints exist.
     */
    private static Node node(Graph g, double lat, double lon) {
        Node n = new Node(lat, lon);
        g.addNode(n);
        return n;
    }

    @Test
    public void builderKeepsHighwayEdgesTouchingTheBounds() throws Exception {
        File osm = File.createTempFile("map", ".osm");
        try (FileWriter out = new FileWriter(osm)) {
            // The box spans 52.0–52.001 by 10.0–10.001: nodes 1 and 4 lie inside it, while
            // 12000000002 (lon 10.002, an id past the int range) and 3 (lon 10.003) lie outside.
            // Way 10 is a highway and way 11 a building.
            out.write("<osm><bounds minlat=\"52.0\" minlon=\"10.0\" maxlat=\"52.001\" maxlon=\"10.001\"/>\n"
                    + "<node id=\"1\" lat=\"52.0005\" lon=\"10.0005\"/><node id=\"12000000002\" lat=\"52.0005\" lon=\"10.002\"/>\n"
                    + "<node id=\"3\" lat=\"52.0005\" lon=\"10.003\"/><node id=\"4\" lat=\"52.0008\" lon=\"10.0005\"/>\n"
                    + "<way id=\"10\"><nd ref=\"1\"/><nd ref=\"12000000002\"/><nd ref=\"3\"/><tag k=\"highway\" v=\"residential\"/></way>\n"
                    + "<way id=\"11\"><nd ref=\"1\"/><nd ref=\"4\"/><tag k=\"building\" v=\"yes\"/></way></osm>\n");
        }
        Graph g = new GraphBuilder(osm.getPath()).buildGraph();
        osm.delete();
        // Only segment 1→12000000002 survives, because it touches the box; 12000000002→3 lies
        // wholly outside, and the building way is no street. Its two endpoints are the only nodes
        // kept.
        assertEquals(1, g.edges.size());
        assertEquals(2, g.nodes.size());
        assertEquals(10.002, g.edges.get(0).n2.lon, 0);
        // Adding the same segment reversed leaves the count at 1, so duplicates are matched
        // whatever their direction.
        g.addEdge(new Edge(g.edges.get(0).n2, g.edges.get(0).n1));
        assertEquals(1, g.edges.size());
    }

    @Test
    public void densityDecompactionAndBiggestComponent() {
        Graph g = new Graph();
        Node a = node(g, 52.0, 10.0);
        Node b = node(g, 52.0, 10.0 + 100 / 68362.0);   // about 100 m east
        g.addEdge(new Edge(a, b));
        // Asking for 20 m pieces splits the roughly 100 m edge into 5 edges of about 20 m each,
        // which adds 4 nodes for 6 in all.
        g.increaseNodeDensity(20);
        assertEquals(5, g.edges.size());
        for (Edge e : g.edges) {
            assertEquals(20, e.length(), 0.5);
        }

        Node close = node(g, 52.0, 10.0 - 3 / 68362.0);   // 3 m west of a
        g.addEdge(new Edge(close, a));
        // Before this call 7 nodes exist: the 6 from the split plus close. Close lies 3 m from a,
        // under the 15 m threshold, so those two become one and 6 remain.
        g.decompact(15);
        assertEquals(6, g.nodes.size());
        assertFalse(g.nodes.contains(a) && g.nodes.contains(close));

        Node x = node(g, 53.0, 10.0);
        Node y = node(g, 53.0, 10.001);
        g.addEdge(new Edge(x, y));
        // The x–y pair is a separate component of 2 nodes against 6, so it is dropped and the
        // 6-node street stays.
        g.keepOnlyBiggestConnectedComponent();
        assertEquals(6, g.nodes.size());
        assertFalse(g.nodes.contains(x) || g.nodes.contains(y));
    }

    @Test
    public void metaGraphReadsEastAndSouth() {
        Graph g = new Graph();
        Node west = node(g, 52.0, 9.999);
        Node middle = node(g, 52.0, 10.0);
        Node east = node(g, 52.0, 10.001);
        Node north = node(g, 52.001, 10.0);
        Node south = node(g, 51.999, 10.0);
        // The edges point west and north, yet the words asserted below start at west or north, so
        // a word's direction comes from geography (eastward and southward), not from the order of
        // an edge's nodes.
        g.addEdge(new Edge(east, middle));
        g.addEdge(new Edge(middle, west));
        g.addEdge(new Edge(south, middle));
        g.addEdge(new Edge(middle, north));
        g.buildTurnouts();
        CWGraph meta = g.buildMetaGraph();
        assertEquals(2, meta.countWords());
        for (CWGraphWord w : meta.getWords()) {
            assertEquals(3, w.getLength());
            int first = w.getNode(0).getID();
            assertTrue(first == west.id || first == north.id);
            assertEquals(middle.id, w.getNode(1).getID());
        }

        // a street bending gently from north of east to south of east is one word
        Graph bend = new Graph();
        Node a = node(bend, 52.0, 10.0);
        Node b = node(bend, 52.0001, 10.001);
        Node c = node(bend, 52.0, 10.002);
        // B sits only 0.0001° north of the line from a to c, so the turn at b is slight and all
        // three nodes form one word of length 3.
        bend.addEdge(new Edge(a, b));
        bend.addEdge(new Edge(b, c));
        bend.buildTurnouts();
        meta = bend.buildMetaGraph();
        assertEquals(1, meta.countWords());
        assertEquals(3, meta.getWord(0).getLength());
    }

    @Test
    public void applyWordRefusesAClashAtACrossNode() {
        CWGraphNode cross = new CWGraphNode(3);
        CWGraphWord across = new CWGraphWord(3);
        across.addNode(new CWGraphNode(1));
        across.addNode(new CWGraphNode(2));
        across.addNode(cross);
        CWGraphWord down = new CWGraphWord(2);
        down.addNode(cross);
        down.addNode(new CWGraphNode(4));
        // TOR puts R on cross, which is the third node of across and the first node of down.
        assertTrue(across.applyWord("TOR", 0, false, "Große Tür"));
        // AB would need A at cross, which already holds R, so it is refused and down's hint stays
        // empty.
        assertFalse(down.applyWord("AB", 0, false, "Weg"));
        assertEquals("", down.getHint());
        // RE agrees with the R at the shared node and is accepted; down still holds the very same
        // node object as across.
        assertTrue(down.applyWord("RE", 0, false, "Rückspiel"));
        assertSame(cross, down.getNode(0));
        assertEquals('R', cross.getValue());
    }

    @Test
    public void wordKeepsTrackOfInsertedAndRemovedNodes() {
        CWGraphNode a = new CWGraphNode(1);
        CWGraphNode b = new CWGraphNode(2);
        CWGraphNode c = new CWGraphNode(3);
        CWGraphWord word = new CWGraphWord(2);
        word.addNode(a);
        // Inserting b at index 0 gives b, a; with the word at length 2, putting c in front then
        // drops a from the end, leaving c, b.
        word.addNodeAt(b, 0);
        assertTrue(word.containsNode(a) && word.containsNode(b));
        word.addNodeAt(c, 0);
        assertFalse(word.containsNode(a));

        // Joining a second word makes b a cross node; removing it from word at index 1 leaves it
        // in one word only, so the flag clears.
        new CWGraphWord(1).addNode(b);
        assertTrue(b.isCrossNode());
        word.rmNode(1);
        assertFalse(word.containsNode(b) || b.isCrossNode());
        assertSame(c, word.getNode(0));

        // HasAnyValue turns true as soon as any single node gets a letter.
        assertFalse(word.hasAnyValue());
        c.setValue('X');
        assertTrue(word.hasAnyValue());
    }

    @Test
    public void gnuplotData() {
        Graph g = new Graph();
        Node a = node(g, 52.5, 10.25);
        Node b = node(g, 52.75, 10.5);
        a.character = 'X';
        b.character = 'Y';
        g.addEdge(new Edge(a, b));
        // Edges print one "lon lat" line per endpoint, with a blank line after each edge; nodes
        // add their character, and each node is followed by a blank line.
        assertEquals("10.25 52.5\n10.5 52.75\n\n", g.gnuplotEdgeDat());
        assertEquals("10.25 52.5 X\n\n10.5 52.75 Y\n\n", g.gnuplotNodeDat());
    }
}
