/*
 * Pairs an inbound and an outbound Node, both set by the package-private constructor.
 */
package de.garbetix.geocrosswords.crossword;

public class Turnout
{
    Node in;
    Node out;
    Turnout(Node i, Node o)
    {
      this.in = i;
      this.out = o;
    }
}
