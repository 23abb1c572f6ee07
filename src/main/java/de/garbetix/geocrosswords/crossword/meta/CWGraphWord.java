package de.garbetix.geocrosswords.crossword.meta;

import java.util.LinkedList;

/**
 * Wort-Zuordnung für Graphen.
 *
 */
public class CWGraphWord implements Comparable<CWGraphWord> {
	
	private CWGraphNode[] nodes;
	private int[] nodeIDs;
	private String mHint;
        private boolean solved;
	
	/**
	 * Konstruktor um eine Wortzuordnung eines
	 * Knotens zu schaffen (Suchfähigkeit von Knoten).
	 * @param size Anzahl der Knoten
	 */
	public CWGraphWord(int size) {
		// Slots are filled in order by addNode and stay null until then. Most methods read every
		// slot without a null check, so fill the word completely before using it.
		nodes = new CWGraphNode[size];
		nodeIDs = new int[size];
		for (int i = 0; i < size; i++) {
			nodes[i] = null;
			nodeIDs[i] = 0;
		}
		mHint = "";
                solved = false;
	}
	
	/**
	 * Fügt einen Knoten hinzu.
	 * @param node Der Knoten der gespeichert werden soll.
	 */
	public void addNode(CWGraphNode node) {
		// This fills the first free slot. When the word is already full, the node is ignored and
		// its word count is not raised.
		for (int i = 0; i < nodes.length; i++) {
			if(nodes[i] == null) {
				nodes[i] = node;
				nodeIDs[i] = node.getID();
				node.used();
				break;
			}
		}
	}
	
	/**
	 * Gibt einen Knoten bei einem bestimmten Index zurück
	 * @param i Index für die Knotenfindung
	 * @return gefundener/zurückgegebener Knoten.
	 */
	public CWGraphNode getNode(int i) {
		return nodes[i];
	}
	
	/**
	 * Löscht einen Knoten bei einem bestímmten Index aus der Graphwort-Liste
	 * @param i Index des Knotens
	 */
	public void rmNode(int i) {
		// The array shrinks by one and later nodes move left. The removed node's count drops, so a
		// shared node can stop being a cross node.
		CWGraphNode[] temp = nodes;
		int[] tempIDs = nodeIDs;
		nodes = new CWGraphNode[nodes.length - 1];
		nodeIDs = new int[nodes.length];
		int j;
		for (j = 0; j < i; j++) {
			nodes[j] = temp[j];
			nodeIDs[j] = tempIDs[j];
		}
		for (j = i + 1; j < temp.length; j++) {
			nodes[j - 1] = temp[j];
			nodeIDs[j - 1] = tempIDs[j];
		}
		temp[i].unused();
	}
	
	/**
	 * Gibt die Länge eines Graphwortes zurück.
	 * Länge ist Anzahl an gespeicherten Knoten.
	 * @return Länge des Wortes
	 */
	public int getLength() {
		return nodes.length;
	}
	
	/**
	 * Überprüft die Länge von einem Graphwort.
	 */
	@Override
	public int compareTo(CWGraphWord word) {
		// The order is reversed, so longer words sort first. A word of 6 nodes comes before a word
		// of 4.
		return ((word.getLength() > getLength()) ? 1 : ((word.getLength() < getLength()) ? -1 : 0));
	}
	
	/**
	 * Fügt einen Knoten bei einem Index hinzu.
	 * @param node Der Knoten
	 * @param index Die Position für den Knoten.
	 */
	public void addNodeAt(CWGraphNode node, int index) {
		// Inserts the node at index and shifts the later nodes right. Shifted nodes get unused and
		// then used, so their count is unchanged. If the word is full, the last node drops out and
		// only its count falls.
		CWGraphNode temp = node;
		for (int i = index; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = temp;
				nodeIDs[i] = temp.getID();
				nodes[i].used();
				break;
			} else {
				CWGraphNode node1 = nodes[i];
				nodes[i].unused();
				nodes[i] = temp;
				nodeIDs[i] = temp.getID();
				nodes[i].used();
				temp = node1;
			}
		}
	}
	
	/**
	 * Wendet einen Buchstaben auf einen Knoten.
	 * @param letter Buchstabe.
	 * @param index Position.
	 */
	public void applyLetter(char letter, int index) {
		nodes[index].setValue(letter);
	}
	
	/**
	 * Wendet das Wort auf bestimmte Knoten an, setzt alle Blöcke und speichert den Hinweis
	 * falls ein Wort gefunden werden konnte.
	 * @param word Wort
	 * @param start Startpunkt für das Wort in den Knoten
	 * @param reapply Der Parameter bestimmt ob ein Wort neu angewendet werden soll oder
	 * ob es ein komplett neues Wort ist.
	 * @param hint Der Hinweis für das Wort.
	 * @return Konnte das Wort zugewiesen werden oder eben nicht (unmöglich).
	 */
	public boolean applyWord(String word, int start, boolean reapply, String hint) {
		// All checks run before anything is written, so false leaves the nodes unchanged. Nodes
		// before start and after the word become blocks, so none of them may be shared with
		// another word. Example: 6 nodes, start 1, word length 4 gives blocks at positions 0 and
		// 5. With reapply, only shared nodes must keep their letter. A space on either side skips
		// the comparison.
		if((word.length() + start) <= nodes.length) {
			int i;
			for (i = 0; i < start; i++) {
				if(!nodes[i].isCrossNode()) {
				} else {
					return false;
				}
			}
			for(i = start; i < (word.length() + start); i++) {
				if(((reapply && nodes[i].isCrossNode()) || !reapply)
				&& nodes[i].getValue() != ' '
				&& word.charAt(i - start) != ' ') {
					if (nodes[i].getValue() != word.charAt(i - start)) {
						return false;
					}
				}
			}
			for (i = start + word.length(); i < nodes.length; i++) {
				if (!nodes[i].isCrossNode()) {
				} else {
					return false;
				}
			}
			for (i = 0; i < start; i++) {
				nodes[i].setBlock(true);
			}
			for (i = start; i < (word.length() + start); i++) {
				nodes[i].setBlock(false);
				nodes[i].setValue(word.charAt(i - start));
			}
			for (i = start + word.length(); i < nodes.length; i++) {
				nodes[i].setBlock(true);
			}
			mHint = hint;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sucht nach potentiellen Wörtern die auf die
	 * Regeln auf genau diese Knoten angewendet werden müssen
	 * um nicht Schwierigkeiten an der Platzierung zu erleben.
	 * @param word Wort das gesucht wird
	 * @param start Startposition des Wortes
	 * @return Findet das Wort das gesuchte Wort auf diese Knoten und passt es in
	 * die Platzierung oder has Potential hinein(wortendeeffekt)
	 */
	public boolean potentialMatch(String word, int start) {
		// Same checks as applyWord with reapply set, but nothing is written.
		if(!((word.length() + start) <= nodes.length)) {
			return false;
		}
		int i;
		for (i = 0; i < start; i++) {
			if (!nodes[i].isCrossNode()) {
			} else {
				return false;
			}
		}
		for(i = start; i < (word.length() + start); i++) {
			if(nodes[i].isCrossNode()
			&& (nodes[i].getValue() != ' '
			&& word.charAt(i - start) != ' ')) {
				if(nodes[i].getValue() != word.charAt(i - start)) {
					return false;
				}
			}
		}
		for (i = start + word.length(); i < nodes.length; i++) {
			if (!nodes[i].isCrossNode()) {
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Gibt das Wort zurück zu dem Knoten führen.
	 * @param empty Ein Wert der bei nicht vorhandenem Buchstaben
	 * gesetzt wird.
	 * @return Das Wort das semantisch gefunden werden konnte.
	 */
	public String getWord(char empty) {
		// Blocks give a space and empty positions give the empty char. With '.' the result is a
		// pattern where blocks still appear as spaces.
		String word = "";
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i].isBlock()) {
				word = word + " ";
			} else if(nodes[i].getValue() == ' ') {
				word = word + empty;
			} else {
				word = word + nodes[i].getValue();
			}
		}
		return word;
	}
	
	public String getHint()
	{
		return mHint;
	}
	
	public void setHint(String hint)
	{
		mHint = hint;
	}
	
	public boolean wasSet() {
            // True only once a non-empty hint has been stored.
            return !"".equals(mHint);
	}
	
	/**
	 * True when every non-block node has a letter, and also for a word with no nodes.
	 */
	public boolean hasValue() {
		for (int i = 0; i < nodes.length; i++) {
			if (!nodes[i].isBlock() && nodes[i].getValue() == ' ') {
				return false;
			}
		}
		return true;
	}
	
	
	public boolean hasAnyValue() {
	    for (int i = 0; i < nodes.length; i++) {
	            if (!nodes[i].isBlock() && nodes[i].getValue() != ' ') {
	                    return true;
	            }
	    }
	    return false;
	}
	
	public String getWordRegex() {
		return this.getWord('.');
	}

	/**
	 * Die Clonfunktion, übernimmt auch hier IDs und Bezeichnungen der Knoten.
	 * @param graph
	 * @return Geklontes Ding yo!
	 */
	public CWGraphWord clone(CWGraph graph) {
		// The copy points to the given graph's nodes with the same IDs and raises their word
		// counts. The solved flag is not copied.
		CWGraphWord word = new CWGraphWord(nodes.length);
		for (int i = 0; i < nodes.length; i++) {
			word.addNode(graph.getNode(nodes[i].getID()));
		}
		word.mHint = mHint;
		return word;
	}
	
	/**
	 * Ausgabe eines Wortes in ToString
	 * @return Stringrepräsentation in Textform
	 */
	@Override
	public String toString() {
		String res = "";
		for (int i = 0; i < nodes.length; i++) {
			res += nodes[i].getValue();
		}
		return res;
	}
    
    /**
     * Returns only non-block nodes, in word order, as a new array.
     */
    public CWGraphNode[] getNodes() {
        LinkedList<CWGraphNode> fullNodes = new LinkedList<CWGraphNode>();
        for(CWGraphNode node : nodes) {
            if(node.isBlock()) {
            } else {
                fullNodes.add(node);
            }
        }
        CWGraphNode[] fullNodesArray = new CWGraphNode[fullNodes.size()];
        int i = 0;
        for(CWGraphNode node : fullNodes) {
            fullNodesArray[i] = node;
            i++;
        }
        return fullNodesArray;
    }
    
    public void markAsSolved() {
        solved = true;
        for(int i = 0; i < nodes.length; i++) {
            // Unlike the other methods, this one tolerates unfilled slots.
            if(nodes[i] != null) {
                nodes[i].markAsSolved();
            }
        }
    }
    
    public boolean containsNode(CWGraphNode node) {
        // Comparison is by ID. Unfilled slots hold 0, so a node with ID 0 matches them.
        for(int i = 0; i < nodeIDs.length; i++) {
            if(nodeIDs[i] == node.getID()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isSolved() {
        return solved;
    }
	
}
