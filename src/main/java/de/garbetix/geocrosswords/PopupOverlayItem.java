package de.garbetix.geocrosswords;

import de.garbetix.geocrosswords.crossword.meta.CWGraphWord;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * An extension of the OverlayItem that also contains
 * a reference to a CWGraphWord.
 *
 */
public class PopupOverlayItem extends OverlayItem {
	
	private CWGraphWord currentWord;
	
	public PopupOverlayItem(String aTitle, String aDescription, GeoPoint aGeoPoint, CWGraphWord w) {
		super(aTitle, aDescription, aGeoPoint);
		currentWord = w;
	}
	
	public CWGraphWord getWord(){
		return currentWord;
	}

}
