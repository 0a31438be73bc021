/*
 * For each file name in the list, this thread reads orbit data into every satellite whose
 * dataSource equals that name, appends it to the satellite's sc, and sets the delivered flag. The
 * outer loop runs over files and the inner loop over satellites. The last satellite examined stays
 * in sa. getInfo and readLinks reach the applet through sa, so they depend on run having set it
 * first.
 */
package esa;

import java.awt.Image;
import java.io.DataInputStream;
import java.net.URL;
import java.util.Vector;

public class TrackKepDataLoaderThread extends Thread
{
  D3ObjectLoader d3ol = null;
  Vector sats = null;
  Vector trackKepFiles = null;
  SatActor sa = null;
  Image view = null;

  String info = "";
  String folder = "";


  public TrackKepDataLoaderThread(D3ObjectLoader setd3ol, Vector setSats, Vector setTrackKepFiles)
  {
    d3ol = setd3ol;
    trackKepFiles = setTrackKepFiles;
    sats = setSats;
  }


  public void run()
  {
    for(int j=0;j<trackKepFiles.size();j++) {
      String fileName = (String)trackKepFiles.elementAt(j);

      // The try covers all satellites for one file, so an exception skips the rest of that file's
      // satellites, which are then marked delivered with what they have; the next file is still
      // read.
      try {
        for(int i=0; i<sats.size(); i++) {
          sa = (SatActor)sats.elementAt(i);

          if(sa.dataSource.equals(fileName)) {
            // A separate stream is requested for each matching satellite, even when several
            // satellites share one file.
            DataInputStream is = d3ol.getUnpackedDataInputStream(fileName);
            sa.sc.addElements(sa.sc.name, is);
            // Set only after addElements returns, so on the normal path delivered means the
            // elements were appended.
            sa.delivered = true;
          }
        }
      } catch(Exception ex) {
        System.out.println("exception at readTrackKepSatsDataFiles "+ex);
        ex.printStackTrace();
        for(int i=0; i<sats.size(); i++) {
          SatActor failed = (SatActor)sats.elementAt(i);
          if(failed.dataSource.equals(fileName)) failed.delivered = true;
        }
      }
    }
  }


  public String getInfo(String folder)
  {
    // The folder parameter shadows the field of the same name. A null or empty argument falls back
    // to the default, so "sat/x" reads "sat/x/info.txt" and null reads
    // "satfolders/default/info.txt".
    String defaultFolder = "satfolders/default";

    if((folder==null)||(folder.length()==0))
      folder = defaultFolder;

    String str = folder+"/info.txt";

    try {
      URL myUrl = new URL(sa.d3.applet.getCodeBase(),str);
      DataInputStream input = new DataInputStream(myUrl.openStream());

      // Cleared only after the stream opens. If the URL or open fails, the previous info is
      // returned unchanged, and a failure while reading returns the lines gathered so far.
      this.info = "";

      while((str = input.readLine())!=null) {
        info += str+"\n";
      }

      input.close();

    } catch(Exception e) {
      System.out.println(e);
      e.printStackTrace();
    }

    return info;
  }


  // reads link names and url
  //
  public void readLinks(String fileName)
  {
    try {
      Vector linksUrls = new Vector();
      Vector linksNames = new Vector();

      URL myUrl = new URL(sa.d3.applet.getCodeBase(), fileName);
      DataInputStream input = new DataInputStream(myUrl.openStream());
      // Past the header line, the file alternates a name line and a URL line. With an odd number
      // of lines, the last name is paired with a null URL.
      String str = input.readLine(); // skips #Title Url
      while((str = input.readLine())!=null) {
        linksNames.addElement(str);
        str = input.readLine();
        linksUrls.addElement(str);
      }
      input.close();

      // Reached only if the whole file was read; any exception leaves the panel's links as they
      // were.
      sa.d3.applet.pUI.pSats.setLinks(linksNames, linksUrls);

    } catch(Exception e) {
      e.printStackTrace();
    }
  }

}
