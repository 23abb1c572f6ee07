package de.garbetix.geocrosswords.crossword.meta;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Represents an entire crossword puzzle. This class allows to insert, get and remove several CWGraphNode and CWGraphWord objects and refer to them.
 */
public class CWGraph implements Comparable<CWGraph>
{
  /**
   * Adds a node to the graph.
   * @param node Node object.
   */
  public void addNode(CWGraphNode node)
  {
    // Add to list
    mNodes.add(node);
  }
  
  /**
   * Clears all node objects.
   */
  public void clearNodes()
  {
    // Clear list
    mNodes.clear();
  }
  
  /**
   * Returns the node with the specified id.
   * @param id ID to search for.
   * @return Node object with specified id or null.
   */
  public CWGraphNode getNode(int id)
  {
    // Iterate through list
    for (int i = 0; i < mNodes.size(); i++)
      if (mNodes.get(i).getID() == id)
        return mNodes.get(i);
    return null;
  }
  public void rmNode(int id)
  {
    // Iterate through list
    for (int i = 0; i < mNodes.size(); i++)
      if (mNodes.get(i).getID() == id)
      {
        mNodes.remove(i);
        return;
      }
  }
  
  /**
   * Adds a word to the graph.
   * @param word Word object.
   */
  public void addWord(CWGraphWord word)
  {
    // Add word
    mWords.add(word);
  }
  public void rmWord(CWGraphWord word)
  {
      mWords.remove(word);
  }
  
  /**
   * Returns a graph word object on specified position.
   * @param index Index of word object.
   * @return Graph word object.
   */
  public CWGraphWord getWord(int index)
  {
    // Return word
    return mWords.get(index);
  }
  
  /**
   * Returns an integer value which represents the amount of graph word objects in this graph.
   * @return Number of words.
   */
  public int countWords()
  {
    // Return size
    return mWords.size();
  }
  
  /**
   * Sorts the word objects in increasing order.
   */
  public void sortWords()
  {
    // Sort list
    Collections.sort(this.mWords);
  }
  
  /**
   * Compares two graphs for sorting purpose.
   * @param graph Graph to compare.
   * @return Returns whether the given graph is better or worse than this graph.
   */
  public int compareTo(CWGraph graph)
  {
    return graph.getQuality() > this.getQuality() ? 1 : graph.getQuality() < this.getQuality() ? -1 : 0;
  }
  
  /**
   * Returns a list of all nodes in this graph.
   *
   * @return Array of nodes.
   */
  public CWGraphNode[] getNodes()
  {
    // Create list
    CWGraphNode[] result = new CWGraphNode[this.mNodes.size()];
    // Iterate through list
    for (int i = 0; i < this.mNodes.size(); i++)
      result[i] = this.mNodes.get(i);
    return result;
  }
  
  /**
   * Returns a list of all words in this graph.
   *
   * @return Array of words.
   */
  public CWGraphWord[] getWords()
  {
    // Create list
    CWGraphWord[] result = new CWGraphWord[this.mWords.size()];
    // Iterate through list
    for (int i = 0; i < this.mWords.size(); i++)
      result[i] = this.mWords.get(i);
    return result;
  }
  
  public int getNextWord(int offset)
  {
    // Search word
    int counter = 0;
    for (int i = 0; i < mWords.size(); i++)
    {
      // Check for value
      if (mWords.get(i).hasValue() == false)
      {
        // Offset reached?
        if (counter == offset)
          return i;
        
        counter++;
      }
    }
    return -1;
  }
  
  public CWGraphWord[] getIntersecting(CWGraphWord word)
  {
    return null;
  }
  
  /**
   * Makes a deep copy of this graph. New graph must still be filled by a generator.
   * 
   * @return Copied graph.
   */
  public CWGraph clone()
  {
    // Create result
    CWGraph result = new CWGraph();
    
    // Copy nodes
    for (int i = 0; i < this.mNodes.size(); i++)
      result.addNode(this.mNodes.get(i).clone());
    
    // Copy words
    for (int i = 0; i < this.mWords.size(); i++)
      result.addWord(this.mWords.get(i).clone(result));
    
    return result;
  }
  
  /**
   * Checks whether this graph object consists only of valid word values.
   * @return Did the map returned a valid state?
   */
  public boolean isComplete()
  {
    // Iterate through nodes
    for (int i = 0; i < mNodes.size(); i++)
    {
      // Void node?
      if (mNodes.get(i).isBlock() == false && mNodes.get(i).getValue() == ' ')
        return false;
    }
    return true;
  }
  
  /**
   * Calculates a completeness value of the current crossword.<br />
   * This value describes the percentage of completeness of the current crossword puzzle.
   * @return Completeness progress-value.
   */
  public float getCompleteness()
  {
    float counter = 0;
    
    // Iterate through nodes
    for (int i = 0; i < mNodes.size(); i++)
    {
      // Void node?
      if (mNodes.get(i).isBlock() || mNodes.get(i).getValue() != ' ')
        counter++;
    }
    float nsize = mNodes.size();
    return counter / nsize;
  }
  
  /**
   * Calculates a quality value of the current crossword.<br />
   * This value describes the percentage of completeness and non-block-es of current crossword puzzle.
   * @return Quality progress-value.
   */
  public float getQuality()
  {
    float fill_count = 0, block_count = 0;
    
    // Iterate through nodes
    for (int i = 0; i < mNodes.size(); i++)
    {
      // Void node?
      if (mNodes.get(i).isBlock())
      {
        block_count++;
        fill_count++;
      }
      else if (mNodes.get(i).getValue() != ' ')
        fill_count++;
    }
    
    float nsize = mNodes.size();
    return fill_count == block_count ? fill_count / nsize : (fill_count / nsize) * (1f - (block_count / (fill_count - block_count)));
  }
  
  /**
   * Searches for all words that have intersection to the specified location.
   *
   * @param lat Latitude.
   * @param lon Longitude.
   * @param distance Maximum distance in meter.
   * @return List of all words that are located nearby.
   */
  public LinkedList<CWGraphWord> getWordsNearby(double lat, double lon, float distance)
  {
    CWGraphNode position = new CWGraphNode(-1, lat, lon);
    LinkedList<CWGraphWord> nearbyWords = new LinkedList<CWGraphWord>();
    for (int i = 0; i < mWords.size(); i ++) {
        CWGraphWord word = mWords.get(i);
        CWGraphNode[] nodes = word.getNodes();
        for (int j = 0; j < nodes.length; j++) {
            CWGraphNode node = nodes[j];
            if (node.distanceTo(position) <= distance) {
                nearbyWords.add(word);
                break;
            }
        }
    }
    return nearbyWords;
  }
  
  /**
   * Checks whether this crossword is solved
   *  
   * @return Did the map returned a solved state?
   */
  public boolean isSolved()
  {
    if (!solved){
        for (int i = 0; i < mWords.size(); i++)
        {
          if (!mWords.get(i).isSolved())
              return false;
        }
    }
    solved = true;
    return true;
  }
  
  /**
   * Checks if all Words are eaten.
   * 
   * @return Are all words eaten?
   */
  public boolean allEaten()
  {
    CWGraphWord[] words = this.getWords();
    boolean youWin = true;
    for (int i = 0; i < words.length; i++)
    {
      CWGraphWord word = words[i];
      CWGraphNode[] nodes = word.getNodes();
      for (int j = 0; j < nodes.length; j++)
      {
        CWGraphNode node = nodes[j];
        if (!node.eaten)
        {
          youWin = false;
          System.out.println("knoten nicht gelöst");
        }
        else 
        {
          System.out.println("knoten gelöst");
        }
      }    
    }
    return youWin;
  }
  
  //<editor-fold defaultstate="collapsed" desc="Data members">
  /**
   * List of nodes.
   */
  private LinkedList<CWGraphNode> mNodes = new LinkedList<CWGraphNode>();
  /**
   * List of word objects.
   */
  private LinkedList<CWGraphWord> mWords = new LinkedList<CWGraphWord>();
  private boolean solved = false;
  //</editor-fold>
}
