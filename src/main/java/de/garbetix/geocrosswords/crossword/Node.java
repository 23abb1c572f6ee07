/*
 * A map point that carries a crossword letter and an id. The id comes from a static counter, so
 * nodes are numbered in the order they are built. Each node also holds sets of edges and turnouts,
 * a visited flag and a compactness score, and nodes sort by that score.
 */
package de.garbetix.geocrosswords.crossword;

import java.util.HashSet;
import java.util.Iterator;

public class Node implements Comparable<Node>
{
    public double lat;
    public double lon;
    public int id;
    public char character;
    HashSet<Edge> edges;
    HashSet<Turnout> turnouts;
    /**
     * Shared by every instance and never reset, so ids run 0, 1, 2, … across all nodes built while
     * the class is loaded.
     */
    static int lastId = -1;
    boolean visited;
    double compactness;

    public Node(double lat, double lon)
    {
      this.lat = lat;
      this.lon = lon;
      lastId++;
      this.id = lastId;
      this.edges = new HashSet<Edge>();
      this.turnouts = new HashSet<Turnout>();
    }

    public String toString()
    {
      return "("+character+")";
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6371000 m; e.g. points one
     * degree of latitude apart give dlat≈0.017453, c≈0.017453, d≈111195 m.
     */
    public double distanceTo(Node n)
    {
      double d2r = Math.PI / 180;
      double lat1 = this.lat;
      double lat2 =      n.lat;
      double long1 = this.lon;
      double long2 =      n.lon;

      double dlong = (long2 - long1) * d2r;
      double dlat = (lat2 - lat1) * d2r;
      double a = Math.pow(Math.sin(dlat/2.0), 2) + Math.cos(lat1*d2r) * Math.cos(lat2*d2r) * Math.pow(Math.sin(dlong/2.0), 2);
      double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
      double d = 6371000 * c;

      return d;
    }

    public int degree()
    {
      return this.edges.size();
    }

    public int compareTo(Node n)
    {
      // Sorts by ascending compactness: the sign of the difference matches comparing the two
      // values directly.
      return Double.compare(this.compactness - n.compactness, 0);
    }

    public boolean alreadyInATurnout(Node n)
    {
      // Matches by reference on the turnout's out node, not by id.
      for (Turnout t : this.turnouts)
      {
        if ( t.out == n )
          return true;
      }
      return false;
    }
}
