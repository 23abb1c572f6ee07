/*
 * Holds CWWord objects in insertion order, sorts them by their natural ordering on demand, and
 * finds words whose text matches a regular expression.
 */
package de.garbetix.geocrosswords.crossword.meta;

import java.util.Collections;
import java.util.Vector;

/**
 * Verwaltet das Laden, sortieren, speichern und suchen von Wörtern.
 *
 */
public class CWWordManager {
	
	private Vector<CWWord> mWords = new Vector<CWWord>();
	
	public void addWord(CWWord word) {
		mWords.add(word);
	}
	
	public void sortWords() {
		Collections.sort(mWords);
	}
	
	public CWWord[] getWords() {
		CWWord[] words;
		// An empty list yields null, not an empty array, so callers must check for null.
		if (mWords.size() < 1) {
			words = null;
		} else {
			words = new CWWord[mWords.size()];
			for(int i = 0; i < mWords.size(); i++) {
				words[i] = mWords.get(i);
			}
		}
		return words;
	}
	
	/**
	 * Returns the internal vector itself, so changes made by the caller affect this manager.
	 */
	public Vector<CWWord> getLinkedWords() {
		return mWords;
	}
	
	public CWWord[] getWord(String regex) {
		Vector<CWWord> result = new Vector<CWWord>();
		for (int i = 0; i < mWords.size(); i++) {
			if (mWords.get(i).getWord().matches(regex)) {
				result.add(mWords.get(i));
			}
		}
		return result.toArray(new CWWord[0]);
	}

        public CWWord getWordObj(String word) {
            for(int i = 0; i < mWords.size(); i++) {
                    // The argument is treated as a regex, and the first matching word in list
                    // order is returned.
                    if(mWords.get(i).getWord().matches(word)) {
                            return mWords.get(i);
                    }
            }
            return null;
        }
	
}
