/*
 * Builds an OpenStreetMap API bounding-box URL at construction; write then streams that response
 * into a file and ends the process on any failure.
 */
package de.garbetix.geocrosswords.crossword;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.net.URL;

public class OSMMap
{
    public String url;
    public OSMMap(double minLat, double maxLat, double minLon, double maxLon)
    {
      // The bbox parameter takes longitude before latitude: min lon, min lat, max lon, max lat.
      this.url = "http://api.openstreetmap.org/api/0.6/map?bbox="+minLon+","+minLat+","+maxLon+","+maxLat;
    }

    public void write(String filename)
    {
      try {
        BufferedInputStream in = new BufferedInputStream(new URL(this.url).openStream());
        FileOutputStream fos = new FileOutputStream(filename);
        BufferedOutputStream bout = new BufferedOutputStream(fos,1024);
        byte data[] = new byte[1024];
        int x = 0;
        // read returns -1 only at end of stream, so the loop copies every chunk.
        while ((x = in.read(data,0,1024)) >= 0) {
          bout.write(data,0,x);
        }
        bout.close();
        in.close();
      }catch( Exception e) {
        System.err.println("oh noes! map download failed!");
        e.printStackTrace();
        System.exit(-1);
      }
    }
}
