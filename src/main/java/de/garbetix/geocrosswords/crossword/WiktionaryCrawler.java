/*
 * Crawls Wiktionary pages breadth-first from a seed title and writes each word with its first
 * listed meaning as a hint into an XML word file. Article links found on each page feed the queue.
 * The queue, the crawled list and the word count live on the instance and persist between calls to
 * crawl, so a second call resumes that state. Registered listeners are told the running count
 * after each written word.
 */
package de.garbetix.geocrosswords.crossword;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WiktionaryCrawler
{
  /**
   * Not reset by crawl, so a reused instance counts on from its last total toward the new
   * maxWords.
   */
  int numCrawled; // number of words crawled
	/**
	 * Titles waiting to be fetched; the head stays in place until its page is handled, so the same
	 * title can be queued many times and is skipped later.
	 */
	LinkedList<String>queue;
	/**
	 * Titles already fetched, searched linearly before each fetch.
	 */
	LinkedList<String>crawled;
	String lang;
	String basePath;
    private Vector<ICrawlerListener> mListeners;

	class Pair
	{
		public String word;
		public String hint;
		public Pair(String word, String hint)
    {
			this.word = word;
			this.hint = hint;
		}
	}

	public WiktionaryCrawler(String _lang)
	{
    this.numCrawled = 0;
		this.queue = new LinkedList<String>();
		this.crawled = new LinkedList<String>();
		this.lang = _lang;
		this.basePath = "http://"+lang+".wiktionary.org/wiki/";

		// liste von Zuhörern initialisieren
		this.mListeners = new Vector<ICrawlerListener>();
	}
  
  /**
   * Add a crawler listener. The listener is notified for every crawled word.
   * 
   * @param pListener Instance of the listener.
   */
  public void addListener(ICrawlerListener pListener)
  {
     this.mListeners.add(pListener);
  }
  
  /**
   * Clear all registered listeners. NOTE: This call E-N-T-I-R-E-L-Y shuts down the GUI feedback.
   */
  public void clearListeners()
  {
    this.mListeners.clear();
  }

  /**
   * Crawls up to maxWords words with their hints into a word file, starting at seed.
   * A page that fails ends the crawl; the file keeps the words crawled so far.
   *
   * @return false if a page or the file failed.
   */
  public boolean crawl(String seed, int maxWords, String filename)
  {
    // Turns false only when reading a page fails; a failure opening or writing the file makes the
    // outer catch return false.
    boolean complete = true;
    try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8")))
    {
      out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<root>\n");

      this.queue.add(seed);
      while ( this.numCrawled < maxWords && this.queue.size() != 0)
      {
        String first = this.queue.getFirst();
        boolean alreadyThere = false;
        for ( String word : this.crawled)
          if ( word.equals(first) )
            alreadyThere = true;

        System.out.println("Looking at: "+first+". "+this.numCrawled+"/"+maxWords);
        // Drops titles already crawled or holding an underscore, slash, hyphen, comma, semicolon,
        // space or parenthesis, e.g. "Haus_tür".
        if ( alreadyThere || first.matches(".*[_/\\-,; ()].*") )
        {
            System.out.println("igitt, raus damit");
            this.queue.remove(0);
            continue;
        }

        // relevant is on from the bodyContent div until a translations heading; definitionFollows
        // is set by a meanings line and cleared after the first "[1]" line.
        boolean relevant = false;
        boolean definitionFollows = false;

        URL page = new URL(this.basePath + first);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(page.openStream(), "UTF-8")))
        {
          String inputLine;
          while ((inputLine = in.readLine()) != null)
          {
            if ( inputLine.matches(".*<div id=\"bodyContent\">.*") )
              relevant = true;
            if ( inputLine.matches(".*<h4>.*Übersetzungen.*") )
              relevant = false;

            if ( inputLine.matches(".*Semantik.*Bedeutunge?n?.*") )
              definitionFollows = true;

            if ( relevant )
            {
              if ( definitionFollows && inputLine.matches(".*<dd>\\[1\\].*") )
              {
                // The group is greedy, so it runs to the last "</dd>" on the line.
                Pattern p = Pattern.compile("<dd>\\[1\\] (.*)</dd>");
                Matcher m = p.matcher(inputLine);
                while ( m.find() )
                {
                  String question = m.group(1);
                  // strip HTML tags from the definition
                  question = question.replaceAll("<.[^>]*>", "");
                  Pair pair;
                  // words ending with a dot are abbreviations
                  if ( first.matches(".*\\.") )
                  {
                    pair = new Pair(first.replaceAll("\\.$",""), "Abk.: "+question);
                    System.out.println("Abkürzung!");
                  } else {
                    pair = new Pair(first, question);
                  }
                
                  this.numCrawled++;
                
                  out.write("<word lang=\""+lang+"\" value=\""+pair.word.replaceAll("\"","&quot;")+"\" hint=\""+pair.hint.replaceAll("\"","&quot;")+"\" />\n");
                  System.out.println("Hinzugefügt.");

                  // call listeners!
                  for (int j = 0; j < this.mListeners.size(); j++)
                      this.mListeners.get(j).wordCrawled(this.numCrawled, maxWords);
                
                  // Stops only the matches on this line; the rest of the page is still read, and
                  // the outer loop then ends on the count.
                  if ( this.numCrawled >= maxWords )
                    break;
                }
                definitionFollows = false;
              }

              Pattern p = Pattern.compile("<a href=\"/wiki/([^\"]*)\"");
              Matcher m = p.matcher(inputLine);
              while ( m.find() )
              {
                String word = m.group(1);
                // Keeps titles with no colon or a colon at index 0; namespace titles such as
                // "Kategorie:X" are skipped.
                if ( word.indexOf(":") <= 0 )
                  this.queue.add(word);
              }
            }
          }
        }
        catch (IOException e)
        {
          // The failed title is neither marked crawled nor dequeued; "</root>" is still written
          // afterwards.
          e.printStackTrace();
          complete = false;
          break;
        }
        this.crawled.add(first);
        this.queue.remove(0);
      }
      out.write("</root>\n");
    } catch( Exception e ) {
      e.printStackTrace();
      return false;
    }
    return complete;
  }
}
