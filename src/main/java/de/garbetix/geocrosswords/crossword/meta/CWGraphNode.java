package de.garbetix.geocrosswords.crossword.meta;

/**
 * Graph-Knoten.
 *
 */
public class CWGraphNode {
	
	private int mId;
	private int mWordCount;
	private boolean mBlock;
	private char mValue;
        private boolean solved;
        public double lat,lon;
        public boolean eaten, edible;
	
	/**
	 * Konstruktor der einen Knoten verwaltet.
	 * @param id angabe der ID damit
	 * eine zuordnung bei der Speicherung geschaffen wird.
	 */
	public CWGraphNode(int id) {
		mId = id;
		mWordCount = 0;
		mBlock = false;
		// A space means "no letter yet". CWGraphWord treats a space as an empty position when it
		// compares, builds and checks words.
		mValue = ' ';
                solved = false;
                eaten = false;
                edible = false;
	}
	
	public CWGraphNode(int id, double lat, double lon) {
            this(id);
            this.lat = lat;
            this.lon = lon;
        }
	
	/**
	 * Setzt den Knotenblock, was bedeutet, dass auf diese Position
	 * kein Buchstabe eingefügt werden darf.
	 * @param enable ja/nein
	 */
	public void setBlock(boolean enable) {
		mBlock = enable;
	}
	
	/**
	 * Fragt nach Knotenblock ab.
	 * @return ja/nein
	 */
	public boolean isBlock() {
		return mBlock;
	}
	
	/**
	 * Einen Wert für einen Knoten setzen
	 * @param value Wert
	 */
	public void setValue(char value) {
		mValue = value;
	}
	
	/**
	 * Verwaltet für den Knoten ob er zum Kreuzen dient oder eben nicht.
	 */
	public void used() {
		mWordCount++;
	}
	
	/**
	 * Senkt die Verwendungszahl für genutzte Wörter auf diesem Knoten.
	 */
	public void unused() {
		mWordCount--;
	}
	
	/**
	 * Überprüft ob ein bereits besetzer Knoten gekreuzt wurde oder nur 1mal
	 * verwendet wurde (done by used).
	 * @return ja/nein
	 */
	public boolean isCrossNode() {
		// A count above one means at least two words share this node. Only used() and unused()
		// change the count, and CWGraphWord calls them when it adds or removes the node.
		return (mWordCount > 1);
	}
	
	/**
	 * Fragt nach der ID.
	 * @return die ID des Knotens
	 */
	public int getID() {
		return mId;
	}
	
	/**
	 * Fragt nach dem Wert (Char/Buchstabe).
	 * @return den Wert des Knotens
	 */
	public char getValue() {
		return mValue;
	}
	
	/**
	 * Clont den Knoten, Wert und ID werden mit übernommen.
	 */
	@Override
	public CWGraphNode clone() {
		// The copy keeps the ID, coordinates and letter. Block flag, word count, solved, eaten and
		// edible start fresh, so it is never a cross node until words add it again.
		CWGraphNode node = new CWGraphNode(mId, lat, lon);
		node.setValue(mValue);
		return node;
	}
	
	/**
	 * Knoten wurde in die Lösung eingebaut.
	 */
	public void markAsSolved() {
		solved = true;
	}
	
	public boolean isSolved() {
		return solved;
	}
        
        /**
         * Entfernung zu einem anderen Knoten in Metern (Haversine-Formel).
         */
        public double distanceTo(CWGraphNode node) {
            double p = Math.PI / 180;
            double lat1 = lat;
            double lat2 = node.lat;
            double lon1 = lon;
            double lon2 = node.lon;
            double dlon = (lon2 - lon1) * p;
            double a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2) + 
                            Math.cos(lat1 * p) * Math.cos(lat2 * p) * 
                            Math.pow(Math.sin(dlon / 2), 2);

            double r = 6371000;
            // The Earth radius is given in metres, so the result is in metres. Example: one degree
            // of latitude apart at the same longitude gives about 111195 m.
            return r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        }
	
}
