package de.garbetix.geocrosswords.crossword.meta;

import java.util.Vector;

/**
 * Algorithm to generate crossword puzzles based on a backtracking depth-search algorithm.<br />
 * <br />
 * <strong>NOTE:</strong><br />
 * The algorithm has serious performance issues in the case of larger graph objects. If this is the
 * case, try using the genetic algorithm instead.
 */
public class CWBruteForceGenerator implements ICWGenerator
{
  //<editor-fold defaultstate="collapsed" desc="Data members">

  /**
   * List of registered generator listeners.
   */
  private Vector<ICWGeneratorListener> mListeners = new Vector<>();
  /**
   * Cost of best match found so far. This field is initialized during method execution.
   */
  private Float mBestProb;
  /**
   * Best match found so-far. If this field is null, no result was currently found. This field is initialized during method execution.
   */
  private CWTuple<CWGraph, Float> mResult;
  /**
   * Counts calls to calcRec, used only for the log line.
   */
  int mRecs;
  
  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc="Methods">
  
  /**
   * Executes the algorithm.
   * 
   * @param file Word-file.
   * @param graph Graph object.
   * @return Filled graph with lowest estimated costs. This value can be null, if either graph is
   * empty or file was corrupted.
   */
  public CWTuple<CWGraph, Float> execute(String file, CWGraph graph)
  {
    // Load file
    ICWWordStream sr = new CWWordXmlStream();
    CWWordManager mgr = new CWWordManager();
    sr.load(file, mgr);
    return this.execute(mgr, graph);
  }
  
  /**
   * Executes the algorithm using another storage backend as the generator.
   * 
   * @param mgr Words.
   * @param graph Graph object.
   * @return Filled graph with lowest estimated costs. This value can be null, if either graph is
   * empty or file was corrupted.
   */
  public CWTuple<CWGraph, Float> execute(CWWordManager mgr, CWGraph graph)
  {
    // Initiate
    System.out.println("-------------------------------------");
    System.out.println("Started Algorithm...");
    
    mResult = null;
    // The starting bar is 0.80. Since prob only shrinks as factors up to 1 are multiplied in, any
    // branch at or below the bar is pruned.
    mBestProb = 0.80f;
    mRecs = 0;

    // Are there any nodes?
    if (graph.countWords() == 0)
      return mResult;
    
    // Sort and get words
    mgr.sortWords();
    Vector<CWWord> words = mgr.getLinkedWords();
    graph.sortWords();

    // Start recursion
    this.calcRec(graph, words, 1.0f);

    // Return
    return mResult;
    }
  
  /**
   * Adds a custom GUI-listener instance to this generator.
   * 
   * @param listener Instance of listener.
   */
  public void addListener(ICWGeneratorListener listener)
  {
    this.mListeners.add(listener);
  }
  
  /**
   * Removes all registered listeners. NOTE: This call entirely shuts down the GUI feedback.
   */
  public void clearListeners()
  {
    this.mListeners.clear();
  }
  
  /**
   * Calculates the prob-value of the word in comparison to the graph word length.<br />
   * We use: (w/l)^2
   * 
   * @param word Word.
   * @param length Graph word length.
   * @return Resulting prob.
   */
  private Float calcProb(String word, int length)
  {
    // Example: a 9-letter word in a 10-cell slot gives 0.81, which just clears the starting bar. A
    // 4-of-5 fit gives 0.64 and is skipped.
    return (float) word.length() / length * ((float) word.length() / length);
  }
  
  /**
   * Recursively goes through all words and applies them for each possible position. <br />
   * If the estimated costs are lower than the current solution, this element will be indicated as the best match found.
   * 
   * @param graph Graph object.
   * @param words Sorted list of word objects.
   * @param prob Estimated costs of this solution.
   */
  private void calcRec(CWGraph graph, Vector<CWWord> words, Float prob)
  {
    mRecs++;
    System.out.println("Start Recursion (" + mRecs + ") ...");
    // Check if prob is lower than current best match
    if (prob <= mBestProb	)
      return;
    
    // Check if graph is complete
    if (graph.isComplete())
    {
      // The graph itself is stored here, not a copy.
      mResult = new CWTuple<CWGraph, Float>(graph, prob);
      mBestProb = prob;
      return;
    }

    // Check quality
    if (mResult == null || graph.getCompleteness() >= mResult.getItem1().getCompleteness())
    {
      mResult = new CWTuple<CWGraph, Float>(graph.clone(), prob);
      // This can lower the bar. For example, completeness 0.5 at prob 0.9 sets it to 0.45.
      mBestProb = graph.getCompleteness() * prob;
      
      // Call listeners
      for (int j = 0; j < mListeners.size(); j++)
        mListeners.get(j).generatorActive((int)(mResult.getItem1().getCompleteness() * 100f), 100);
    }
    
    // Go through each word
    int flag = 0, counter = 0;
    // flag counts successful placements. Once any placement succeeds, no further graph words are
    // tried after the current one.
    while (flag == 0)
    {
      int word = graph.getNextWord(counter);
      if (word == -1)
        break;
      
      // Check each word in list
      for (int i = 0; i < words.size(); i++)
      {
        // Check word probability
        Float prob_new = calcProb(words.get(i).getWord(), graph.getWord(word).getLength());
        // A ratio above 1 means the word is longer than the slot.
        if (prob_new <= mBestProb || prob_new > 1f)
          continue;
        
        // Remove current word from list
        CWWord used_word = words.get(i);
        // The word is removed only from this branch's copy, so each word is used at most once per
        // branch.
        Vector<CWWord> lstClone = (Vector<CWWord>)words.clone();
        lstClone.remove(i);
        
        // Check each position and try with each graph
        for (int j = 0; j < graph.getWord(word).getLength() - used_word.getWord().length() + 1; j++)
        {
          // Clone the graph object
          CWGraph clone = graph.clone();
          
          // Put word into the graph
          if (clone.getWord(word).applyWord(used_word.getWord(), j, false, used_word.getHint()))
          {
            // Recursive call
            this.calcRec(clone, lstClone, prob * prob_new);
            flag++;
          }
        }
        
        // Too many results found
        if (flag > 5)
          break;
      }
      counter++;
    }
  }
  
  //</editor-fold>
}
