package de.garbetix.geocrosswords.crossword.meta;

/**
 * Callback that reports generator progress as a current count against a total.
 */
public interface ICWGeneratorListener {
    public void generatorActive(int current, int total);
}
