/*
 * Base frame that saves and restores window bounds, split divider positions and table column
 * widths in user preferences, under the node "tools" and a child named by the title with all
 * whitespace removed, so "Log Viewer" becomes "LogViewer". The title therefore has to be set
 * before any of these calls, and frames whose titles differ only in whitespace share one set of
 * settings.
 */
package ncr.realgate.tools;

import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumnModel;

public class FrameBase extends JFrame {
	public FrameBase() {
		initComponents();
	}

	private void initComponents() {
		// Closing the window does nothing by itself; the close has to be handled by a listener.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		pack();
	}

	protected void saveSetting() {
		String key = getTitle().replaceAll("\\s", "");

		Preferences mine = Preferences.userRoot().node("tools").node(key);
		// getLocationOnScreen requires the frame to be showing.
		mine.putInt("x", getLocationOnScreen().x);
		mine.putInt("y", getLocationOnScreen().y);
		mine.putInt("w", getSize().width);
		mine.putInt("h", getSize().height);
	}

	protected boolean restoreSetting() {
		String key = getTitle().replaceAll("\\s", "");
		Preferences mine = Preferences.userRoot().node("tools").node(key);
		// An x of -1 means no bounds were saved, so the caller keeps its own layout; a width and
		// height that were never stored default to 500 and 400.
		int x = mine.getInt("x", -1);
		if (x<0) return false;
		setSize(mine.getInt("w", 500), mine.getInt("h", 400));
		setLocationRelativeTo(null);
		// The saved place is set last, so centring does not override it.
		setLocation(x, mine.getInt("y", 0));
		return true;
	}

	protected void saveSplit(String keyName, JSplitPane split){
		String key = getTitle().replaceAll("\\s", "");
		Preferences pref = Preferences.userRoot().node("tools").node(key);
		pref.putInt(keyName, split.getDividerLocation());
	}
	
	protected void restoreSplit(String keyName, JSplitPane split){
		String key = getTitle().replaceAll("\\s", "");
		Preferences pref = Preferences.userRoot().node("tools").node(key);
		split.setDividerLocation(pref.getInt(keyName, 200));
	}

	protected void saveTable(String key, JTable table){
		String rkey = getTitle().replaceAll("\\s", "");
		Preferences pref = Preferences.userRoot().node("tools").node(rkey);
		int n = table.getColumnCount();
		for(int i=0; i<n; i++){
			// Widths are stored per column index under the key plus "Col" plus the index, as in
			// "mainCol0", and restoreTable reads the same keys with a default of 100.
			pref.putInt(key + "Col" + i, table.getTableHeader().getHeaderRect(i).width);
		}
	}

	protected void restoreTable(String key, JTable table){
		String rkey = getTitle().replaceAll("\\s", "");
		Preferences pref = Preferences.userRoot().node("tools").node(rkey);
		TableColumnModel tm = table.getTableHeader().getColumnModel();
		if (tm != null){
			int n = table.getColumnCount();
			for(int i=0; i<n; i++){
				tm.getColumn(i).setPreferredWidth(pref.getInt(key + "Col" + i, 100));
			}
			table.getTableHeader().resizeAndRepaint();		
		}
	}

	protected Preferences getPreferences(){
		String rkey = getTitle().replaceAll("\\s", "");
		Preferences pref = Preferences.userRoot().node("tools").node(rkey);
		return pref;
	}

}
