package de.garbetix.geocrosswords.crossword.meta;

public interface ICWGenerator {

	/**
	 * Startet die Erstellung für ein Kreuzworträtsel.
	 * @param mgr Manager der nötig ist, diesen kann man mithilfe eines Loaders erzeugen.
	 * @param baseGraph Der Graphbasis für das Rätsel, fertig aufgebaut mit Wortnodes.
	 * @return Das Ergebnis der Wörterplatzierung und die Wahrscheinlichkeit dafür.
	 * @see ICWWordStream
	 * @see CWWordXmlStream
	 */
	public CWTuple<CWGraph, Float> execute(CWWordManager mgr, CWGraph baseGraph);

    public CWTuple<CWGraph, Float> execute(String uri, CWGraph baseGraph);
    
    public void addListener(ICWGeneratorListener listener);
    
    public void clearListeners();
    
}
