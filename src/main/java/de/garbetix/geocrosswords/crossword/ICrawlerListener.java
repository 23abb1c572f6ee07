package de.garbetix.geocrosswords.crossword;

public interface ICrawlerListener
{
  /**
   * Called by crawler to indicate that a word was crawled.
   * 
   * @param pNumWords The number of currently crawled words.
   * @param pAimWords The total number of words to crawl.
   */
  public void wordCrawled(int pNumWords, int pAimWords);
}
