package de.garbetix.geocrosswords.crossword.meta;

/**
 * Lädt Wörter in den Wortmanager.
 *
 */
public interface ICWWordStream {

	/**
	 * @param file Uri oder Pfad der Datei.
	 * @param mgr
	 * Wortmanager um die Wörter zu speichern und verfügbar zu machen.
	 */
	void load(String file, CWWordManager mgr);
	
}
