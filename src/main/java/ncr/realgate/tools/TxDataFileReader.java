/*
 * Splits a text file into chunks that each begin at a line containing "?xml", and returns one
 * chunk per next call. setArguments opens the file named by args[0] and must be called first. next
 * returns null once the file is used up and closed.
 */
package ncr.realgate.tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

class TxDataFileReader implements ncr.realgate.tools.TxDataReader{

    String filepath;
    BufferedReader br ;
    StringBuffer sb;
    String s;

    int flag;

  public String next() throws IOException {
      if(br==null)return null;
      sb = new StringBuffer();

      // s holds the "?xml" line that ended the previous chunk. For example, lines "<?xml A", "b",
      // "<?xml C" yield "<?xml A\nb\n", then "<?xml C\n", then null.
      if(s != null)sb.append(s).append("\n");

      while(true){
        s = br.readLine();
        // flag is 0 only for the first line, so that line is always kept even though it contains
        // "?xml"; an empty file returns null at once.
        if(flag==0){
          if(s==null){
            br.close();
            br=null;
            return null;
          }
          sb.append(s).append("\n");
          flag=1;
          continue;
        }

        if(s==null){
          br.close();
          br=null;
          System.out.println("読み込み終了");
          break;
        } else if(s.indexOf("?xml") != -1){
          break;
        } else {
          sb.append(s).append("\n");
        }
      }
      return sb.toString();
    }

    public void setArguments(String[] args)throws IOException {
      filepath = args[0];

      br = new BufferedReader(new FileReader(filepath));
      s=null;
      flag=0;

    }
}
