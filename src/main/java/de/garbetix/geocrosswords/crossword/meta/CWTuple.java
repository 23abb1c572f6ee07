package de.garbetix.geocrosswords.crossword.meta;

public class CWTuple<E1, E2> {

	private E1 mItem1;
	private E2 mItem2;
	
	/**
	 * Konstruktor, gibt Objekt vom Typ Tuple zurück und
	 * erzeugt ersatzweise zwei null-Items.
	 */
	public CWTuple() {
		mItem1 = null;
		mItem2 = null;
	}
	
	/**
	 * Konstruktor mit Übergabe von beiden Tuple-Items.
	 * @param item1 Item 1
	 * @param item2 Item 2
	 */
	public CWTuple(E1 item1, E2 item2) {
		mItem1 = item1;
		mItem2 = item2;
	}
	
	public E1 getItem1() {
		return mItem1;
	}
	
	public void setItem1(E1 item) {
		mItem1 = item;
	}
	
	public E2 getItem2() {
		return mItem2;
	}
	
	public void setItem2(E2 item) {
		mItem2 = item;
	}
	
}
