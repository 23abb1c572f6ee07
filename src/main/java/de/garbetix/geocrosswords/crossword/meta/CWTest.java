/*
 * Loads words from an XML resource into a word manager and prints each word with its hint. It then
 * builds a small test graph of nine nodes and two words that cross in one node. The brute-force
 * generator fills that graph from the manager, and the probability and words are printed. Loading
 * must come before execute, because the manager is what supplies the candidate words.
 */
package de.garbetix.geocrosswords.crossword.meta;

import java.util.Vector;

/**
 * Test für Lösungsalgorithmen und Wörteraufgaben.
 *
 */
public class CWTest {
	
	public static void main(String[] args) {
		// -- Print Header --
		System.out.println("Crossword Test Class!");
		System.out.println("-------------------------------");
		
		// -- Initialisation --
		System.out.println("Start initialisation...");
		
		// Create Manager
		CWWordManager mgr = new CWWordManager();
		
		// Load Main-Resource-Words
		System.out.println("Load Wordfile \"bigword.xml\"...");
		CWWordXmlStream stream = new CWWordXmlStream();
		stream.load("bigword_a.xml", mgr);
		System.out.println("Loading completed!");
		
		// Print Loaded-Words
		Vector<CWWord> words = mgr.getLinkedWords();
		for(int i = 0; i < words.size(); i++) {
			System.out.println("Value: " + words.get(i).getWord() +
                        " - Hint: " + words.get(i).getHint());
		}
		
		System.out.println("Completed Initialisation!");
		
		// -- Begin Test --
		
		// Erstelle Test-Graph
		System.out.println("Generating Graph...");
		CWGraph graph = new CWGraph();
		
		// Each node gets a distinct ID, since CWGraphWord.clone looks nodes up again in a graph by
		// ID.
		CWGraphNode node1 = new CWGraphNode(1);
		graph.addNode(node1);
		CWGraphNode node2 = new CWGraphNode(2);
		graph.addNode(node2);
		CWGraphNode node3 = new CWGraphNode(3);
		graph.addNode(node3);
		CWGraphNode node4 = new CWGraphNode(4);
		graph.addNode(node4);
		CWGraphNode node5 = new CWGraphNode(5);
		graph.addNode(node5);
		CWGraphNode node6 = new CWGraphNode(6);
		graph.addNode(node6);
		CWGraphNode node7 = new CWGraphNode(7);
		graph.addNode(node7);
		CWGraphNode node8 = new CWGraphNode(8);
		graph.addNode(node8);
		CWGraphNode node9 = new CWGraphNode(9);
		graph.addNode(node9);
		
		CWGraphWord word1 = new CWGraphWord(4);
		word1.addNode(node1);
		word1.addNode(node2);
		word1.addNode(node3);
		word1.addNode(node4);
		graph.addWord(word1);
		
		CWGraphWord word2 = new CWGraphWord(6);
		word2.addNode(node5);
		word2.addNode(node6);
		// Node 3 is at index 2 of both words. Each addNode calls used(), so its count reaches 2
		// and isCrossNode turns true, which makes potentialMatch and applyWord require both words
		// to agree on that letter.
		word2.addNode(node3);
		word2.addNode(node7);
		word2.addNode(node8);
		word2.addNode(node9);
		graph.addWord(word2);
		
		System.out.println("Graph generated...");
		
		System.out.println("Starting test graph check...");
		// Test graph with crossfinder
		ICWGenerator finder = new CWBruteForceGenerator();
		CWTuple<CWGraph, Float> res = finder.execute(mgr, graph);
		System.out.println("Completed test graph check!");
		System.out.println("-----------------------------");
		
		// Print results
		System.out.println("Printing Results...");
		// Results print only when the generator returned a tuple; a null result leaves just the
		// headers.
		if (res != null) {
			System.out.println("Result:");
			System.out.println("  Probability: " + String.valueOf(res.getItem2()));
			System.out.println("  Nodes:");
			for(int i = 0; i < res.getItem1().getWords().length; i++) {
				System.out.println("    Word is: \"" + res.getItem1().getWords()[i] + "\"");
			}
		}
		
	}
	
}
