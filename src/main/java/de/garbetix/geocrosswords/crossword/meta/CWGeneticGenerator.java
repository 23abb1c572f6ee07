package de.garbetix.geocrosswords.crossword.meta;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

public class CWGeneticGenerator implements ICWGenerator
{
  /**
   * Constructs generator with default arguments.
   */
  public CWGeneticGenerator()
  {
    // Default values
    mPopulation = 10;
    mIterations = 10;
    mMutations = 2;
    
    // Unseeded, so two runs on the same input can give different puzzles.
    rand = new Random();
    
    // Initiate listener list
    this.mListeners = new Vector<ICWGeneratorListener>();
  }
  
  /**
   * Constructs generator with custom arguments.
   * @param population Population of graphs.
   * @param iteration Number of iterations.
   * @param mutations Number of mutations for each graph object.
   */
  public CWGeneticGenerator(int population, int iteration, int mutations)
  {
    // Parameters
    mPopulation = population;
    mIterations = iteration;
    mMutations = mutations;
    
    rand = new Random();
    
    // Initiate listener list
    this.mListeners = new Vector<ICWGeneratorListener>();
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
   * Executes the algorithm.
   * 
   * @param file Word-file.
   * @param graph Graph object.
   * @return Filled graph with lowest estimated costs. This value can be null, if either graph is
   * empty or file was corrupted.
   */
  @Override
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
  @Override
  public synchronized CWTuple<CWGraph, Float> execute(CWWordManager mgr, CWGraph graph)
  {
    // Does graph have words?
    if (graph.countWords() == 0)
      return null;
    
    // Sort and get words
    mgr.sortWords();
    Vector<CWWord> words = mgr.getLinkedWords();
    if (words.size() == 0)
      return null;
    graph.sortWords();
    
    // Blank graph for merging
    CWGraph blank = graph.clone();
    
    // Generate new crossword population
    LinkedList<CWGraph> graphs = new LinkedList<CWGraph>();
    System.out.println("start generation");
    // The first population is made of plain copies of the input graph. Only later generations get
    // words.
    for (int i = 0; i < mPopulation; i++)
    {
      graphs.add(graph.clone());
      System.out.println("Done " + graphs.size() + " of " + mPopulation);
    }
    int i;
    
    System.out.println("start genetic iteration");
    
    // Iterate generation algorithm
    boolean flag = false;
    for (i = 0; flag == false && i < mIterations; i++)
    {
      // Construct children graphs
      LinkedList<CWGraph> next = new LinkedList<CWGraph>();
      // Keep the better half of the crossword graphs (sorted)
      Collections.sort(graphs);
      
      
      // This keeps mPopulation / 2 - 1 graphs and adds one random graph, so the first half holds
      // mPopulation / 2 entries. With 10, that is 4 kept plus 1 new, then 5 children. mPopulation
      // must be at least 2, because mPopulation / 2 is used as a modulus below.
      for (int j = 0; j < mPopulation / 2 - 1; j++)
        next.add(graphs.get(j));
      
      // Generate a new random entity
      tempWords = new Vector<CWWord>();
      CWGraph newChild = this.merge(null, null, blank, (Vector<CWWord>)words.clone());
      next.add(newChild);
      
      // Merge all crossword puzzles
      for (int j = mPopulation / 2; j < mPopulation; j++)
      {
        Vector<CWWord> lstClone = (Vector<CWWord>)words.clone();
        tempWords = new Vector<CWWord>();
        // Parents are neighbours in the first half, wrapping around. With 10, the child at j = 9
        // merges next[4] and next[0].
        CWGraph child = this.merge(next.get((j - mPopulation / 2) % (mPopulation / 2)), next.get((j - mPopulation / 2 + 1) % (mPopulation / 2)), blank, lstClone);
        // The mutation shares lstClone and tempWords with the merge, so it cannot reuse a word the
        // merge already placed.
        next.add(this.mutate(child, lstClone));
      }
      
      // Set next to cur graphs
      graphs = next;
      
      // End crossword generation if an entity has reached the requirements
      float comp = graphs.get(0).getCompleteness();
      if (graphs.size() > 0 && comp > 0.90f)
        flag = true;
      else
        flag = false;
      System.out.println("done iteration " + i + " of " + mIterations + " with completeness: " + comp);
      
      // Call listeners
      for (int j = 0; j < mListeners.size(); j++)
        mListeners.get(j).generatorActive(i, mIterations);
    }
    
    // Get best graph
    if (graphs.size() == 0)
      return null;
    
    Collections.sort(graphs);
    CWGraph best = graphs.get(0);
    
    // Resolve no-option nodes
    for (i = 0; i < best.countWords(); i++)
    {
      // Get word
      CWGraphWord word = best.getWord(i);
      
      // Check first nodes
      int j;
      for (j = 0; j < word.getLength(); j++)
      {
        // Check for cross-node
        if (word.getNode(j).isCrossNode())
          break;
        
        // Check for dummy void nodes
        if (word.getNode(j).isBlock() || word.getNode(j).getValue() == ' ')
        {
          best.rmNode(word.getNode(j).getID());
          word.rmNode(j);
          // j is stepped back so the same index is checked again after the removal.
          j--;
        }
      }
      
      // Check second nodes
      for (j = word.getLength() - 1; j >= 0; j--)
      {
        // Check for cross-node
        if (word.getNode(j).isCrossNode())
          break;
        
        // Check for dummy void nodes
        if (word.getNode(j).isBlock() || word.getNode(j).getValue() == ' ')
        {
          best.rmNode(word.getNode(j).getID());
          word.rmNode(j);
        }
      }
    }
    
    // The score returned is getQuality, not the completeness used to stop iterating.
    return new CWTuple<CWGraph, Float>(best, graphs.get(0).getQuality());
  }
  
  /**
   * Merges two graphs together. If one of the graphs is null, a new random graph will be generated.
   * 
   * @param graph1 Parent 1.
   * @param graph2 Parent 2.
   * @param blank Empty graph.
   * @param words List of words.
   * @return Result graph.
   */
  private synchronized CWGraph merge(CWGraph graph1, CWGraph graph2, CWGraph blank, Vector<CWWord> words)
  {
    CWGraph result = blank.clone();
    result.sortWords();
    if (graph1 != null && graph2 != null)
    {
      // Sort graphs
      graph1.sortWords();
      graph2.sortWords();
      
      // Merge
      for (int i = 0; i < result.countWords(); i++)
      {
        CWGraph parent = rand.nextBoolean() ? graph1 : graph2;
        // nextInt(100) > 25 holds for 74 of 100 values, so each slot copies its parent's word
        // about 74% of the time.
        if (rand.nextInt(100) > 25 && parent.getWord(i).hasValue())
        {
          // Add to words
          String word = parent.getWord(i).getWord(' ').trim();
          slidingWindow(result, i, words, word);
        }
      }
    }
    
    // Set missing words
    for (int i = 0; i < result.countWords(); i++)
    {
      // Word empty?
      if (result.getWord(i).hasValue() == false)
      {
        // Set wheel position
        int w = rand.nextInt(words.size());
        
        // Check if word is applicable
        for (int j = 0; j < words.size(); j++)
        {
          if (slidingWindow(result, i, words, (w + j) % words.size()))
            break;
        }
      }
    }
    return result;
  }
  
  /**
   * Mutates a graph object, by adding one word for each mutation factor. The mutated graph will be returned by the method.
   * 
   * @param graph Graph object.
   * @param words Words to add.
   * @return Source object.
   */
  private synchronized CWGraph mutate(CWGraph graph, Vector<CWWord> words)
  {
    // Go through each mutation
    for (int i = 0; i < mMutations; i++)
    {
      // Add one more word to the graph
      int rpos = rand.nextInt(graph.countWords());

      // Put word into the graph
      for (int j = 0; j < words.size(); j++)
      {
        if (slidingWindow(graph, rpos, words, j))
          break;
      }
    }
    return graph;
  }
  
  /**
   * Applies a word from the root list to a graph-position using sliding window.
   * 
   * @param graph Graph array.
   * @param graph_pos Position in array.
   * @param words Array of words.
   * @param word Name of word to set.
   * @return Did the sliding window set the word to the graph?
   */
  private synchronized boolean slidingWindow(CWGraph graph, int graph_pos, Vector<CWWord> words, String word)
  {
    // Search word
    for (int i = 0; i < words.size(); i++)
    {
      // The first entry with the same text is used.
      if (words.get(i).getWord().equals(word))
        return slidingWindow(graph, graph_pos, words, i);
    }
    return false;
  }
  
  // Already used words (for merging method)
  Vector<CWWord> tempWords;
  
  /**
   * Applies a word from the root list to a graph-position using sliding window.
   * 
   * @param graph Graph array.
   * @param graph_pos Position in array.
   * @param words Array of words.
   * @param word_pos Position of word in array.
   * @return Did the sliding window set the word to the graph?
   */
  private synchronized boolean slidingWindow(CWGraph graph, int graph_pos, Vector<CWWord> words, int word_pos)
  {
    // Check for usage
    for (int i = 0; i < tempWords.size(); i++)
      if (tempWords.get(i).getWord().equals(words.get(word_pos).getWord()))
        return false;
    
    // Check each possible position
    for (int pos = 0; pos < graph.getWord(graph_pos).getLength() - words.get(word_pos).getWord().length() + 1; pos++)
      {
        // Apply into the graph
        if (graph.getWord(graph_pos).applyWord(words.get(word_pos).getWord(), pos, false, words.get(word_pos).getHint()))
        {
          // A word is recorded as used only when it was actually placed.
          tempWords.add(words.get(word_pos));
          return true;
        }
      }
    return false;
  }
  
  /**
   * Amount of entities generated by the algorithm.
   */
  int mPopulation;
  
  /**
   * Number of required iterations to run the algorithm.
   */
  int mIterations;
  
  /**
   * Number of mutations.
   */
  int mMutations;
  
  /**
   * Random-device.
   */
  Random rand;
  
    /**
   * List of registered generator listeners.
   */
  private Vector<ICWGeneratorListener> mListeners;
}
