package de.garbetix.geocrosswords.crossword;

/**
 * A piece of street between two nodes of the street graph.
 */
public class Edge
{
    public Node n1;
    public Node n2;

    /**
     * Joins two nodes.
     * @param n1 First node.
     * @param n2 Second node.
     */
    public Edge(Node n1, Node n2)
    {
      this.n1 = n1;
      this.n2 = n2;
    }

    /**
     * Length of the edge.
     * @return Distance between its two nodes in meters.
     */
    public double length()
    {
      return n1.distanceTo(n2);
    }

    /**
     * Two edges are equal if they join the same two nodes, in either order.
     */
    public boolean equals(Object o)
    {
      if ( !(o instanceof Edge) )
        return false;
      Edge e = (Edge)o;
      return (n1 == e.n1 && n2 == e.n2) || (n1 == e.n2 && n2 == e.n1);
    }

    /**
     * Same for both orders of the nodes.
     */
    public int hashCode()
    {
      return System.identityHashCode(n1) ^ System.identityHashCode(n2);
    }
}
