/*
 * Runs CWTest's console program and both ICWGenerator implementations against a fixed two-word
 * graph. The first test captures standard output and checks that the two printed words share a
 * letter where they cross. The second test gives each generator the bundled word list, an empty
 * graph, and a file whose only word fits no slot. It then checks that CWGeneticGenerator trims its
 * own result graph while the caller's graph keeps all its nodes.
 */
package de.garbetix.geocrosswords.crossword.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * CWTest, the console program, and the rules of the two generators.
 */
public class GeneratorTest {

    /** CWTest's graph: 4 and 6 nodes, crossing at the third node of each. */
    private static CWGraph testGraph() {
        CWGraph graph = new CWGraph();
        CWGraphWord word1 = new CWGraphWord(4);
        CWGraphWord word2 = new CWGraphWord(6);
        // The words take their nodes from the graph by id, so node 3 is one object in both words,
        // at index 2 of each.
        for (int i = 1; i <= 9; i++) {
            graph.addNode(new CWGraphNode(i));
        }
        int[] ids1 = {1, 2, 3, 4};
        int[] ids2 = {5, 6, 3, 7, 8, 9};
        for (int id : ids1) {
            word1.addNode(graph.getNode(id));
        }
        for (int id : ids2) {
            word2.addNode(graph.getNode(id));
        }
        graph.addWord(word1);
        graph.addWord(word2);
        return graph;
    }

    @Test
    public void cwTestPrintsBothWordsCrossing() {
        // Standard output goes to a buffer and is restored in finally, so later output prints
        // normally even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            CWTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("Word is: \"(\\w+)\"").matcher(printed.toString());
        assertTrue(m.find());
        String first = m.group(1);
        assertTrue(m.find());
        String second = m.group(1);
        // The test does not rely on print order: it tells the words apart by length (6 or 4) and
        // compares them at index 2, the crossing node.
        String six = first.length() == 6 ? first : second;
        String four = first.length() == 6 ? second : first;
        assertEquals(6, six.length());
        assertEquals(4, four.length());
        assertEquals(six.charAt(2), four.charAt(2));
    }

    @Test
    public void generatorsLoadTheFileAndKeepTheirRules() throws Exception {
        // Bahnhof has 7 letters, more than either slot of 4 or 6, so this file can fill no word.
        File tooLong = File.createTempFile("words", ".xml");
        try (FileWriter w = new FileWriter(tooLong)) {
            w.write("<root><word lang=\"de\" value=\"Bahnhof\" hint=\"Ort, an dem Züge halten\" /></root>");
        }
        ICWGenerator[] generators = {new CWBruteForceGenerator(), new CWGeneticGenerator()};
        for (ICWGenerator generator : generators) {
            CWTuple<CWGraph, Float> res = generator.execute("bigword_a.xml", testGraph());
            assertTrue(res.getItem1().getWords()[0].hasValue());
            assertFalse(res.getItem1().getWords()[0].getHint().isEmpty());

            // A graph without words gives null instead of a result.
            assertNull(generator.execute("bigword_a.xml", new CWGraph()));

            res = generator.execute(tooLong.getPath(), testGraph());
            for (CWGraphWord word : res.getItem1().getWords()) {
                assertFalse(word.wasSet());
            }
        }

        // the genetic generator trims the unfilled ends of its result, not of the caller's graph
        CWGraph input = testGraph();
        CWGraph best = new CWGeneticGenerator().execute(tooLong.getPath(), input).getItem1();
        // With nothing filled, only the crossing node 3 remains in the result, while the input
        // still holds all 9 nodes.
        assertEquals(9, input.getNodes().length);
        assertEquals(1, best.getNodes().length);
        assertEquals(3, best.getNodes()[0].getID());
        // The file is removed before the last call, so that call has no word list to read.
        tooLong.delete();
        // no words at all: null, as documented
        assertNull(new CWGeneticGenerator().execute(tooLong.getPath(), testGraph()));
    }
}
