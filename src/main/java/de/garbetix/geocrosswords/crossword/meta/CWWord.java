package de.garbetix.geocrosswords.crossword.meta;

/**
 * Wort.
 *
 */
public class CWWord implements Comparable<CWWord> {
	
	private String mWord;
	private String mHint;
	
	/**
	 * Konstruktor um ein Wort mit Hinweis zu speichern.
	 * @param word Wort
	 * @param hint Hinweis für das Wort
	 */
	public CWWord(String word, String hint) {
		mWord = word.toUpperCase().replaceAll("%C3%A4", "AE")
                        .replaceAll("%C3%B6", "OE").replaceAll("%C3%BC", "UE")
                        .replaceAll("%C3%9F", "SS");
                mHint = hint;
	}
	
	/** Überprüft die Wortgröße zum ordnen **/
	@Override
	public int compareTo(CWWord word) {
		return ((word.getLength() > getLength()) ? 1 : ((word.getLength() < getLength()) ? -1 : 0));
	}
	
	/** Länge an Buchstaben **/
	public int getLength() {
		return mWord.length();
	}
	
	/** Rückgabe des Wortes **/
	public String getWord() {
		return mWord;
	}
	
	/** Rückgabe des Wort Hinweises **/
	public String getHint() {
		return mHint;
	}
	
}
