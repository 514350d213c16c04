/*
 * Runs a heartbeat from main and prints a line whenever influence is won or lost. It first deletes
 * the old snap and IO writer log files under /var/tmp, then starts the heartbeat and sleeps
 * forever to keep the process alive.
 */
import java.io.File;

import ncr.realgate.util.HeartBeat;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;

public class HeartBeatTest2 {

    public void start() {
        HeartBeat h = new HeartBeat();
        h.addInfluenceListener(new HeartBeat.InfluenceListener(){
            public void won(HeartBeat.InfluenceEvent evt) {
                System.out.println("won!");
            }
            public void lost(HeartBeat.InfluenceEvent evt) {
                System.out.println("lost!");
            }
        });
        File f;
        f = new File("/var/tmp/HbSnap");
        // Deleting first means each run starts without leftover snap data; delete just returns
        // false when the file is absent.
        f.delete();
        h.setSnap(new Snap("/var/tmp/HbSnap"));
        f = new File("/var/tmp/IOWLOG");
        f.delete();
        h.setIoWriter(new IoWriter("/var/tmp"));
        h.start();

        // keep the main thread alive so the heartbeat threads can run
        try {
            for (;;) {
                Thread.sleep(1000L);
            }
        }
        catch (Exception e) {
        }
    }

    public static void main(String[] args) {
        HeartBeatTest2 t = new HeartBeatTest2();
        t.start();
    }

}
