/*
 * Loads search rows that have a positive first-kind position into Jis1SearchItem objects, ordered
 * by sequence, then position. createInfoItem sets each item's sub keys to that (sequence,
 * position) pair, and iterator(sequence, position) passes the same pair as its key array.
 */
package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

public class Jis1SearchTable extends InfoTableBase {

	public static Jis1SearchTable getInstance(StoreInfo si) {
		return (Jis1SearchTable)si.table(Jis1SearchTable.class);
	}

	//カバレージ付きの検索は非対応
	public Iterator iterator(int sequence, int position) {
		// The -1L and -1 arguments match the storeID and corpID of -1 that every search item is
		// given.
		return iterator(-1L, -1,
										new Object[] {new Integer(sequence), new Integer(position)},
										null);
	}

	protected String getSql() {
		// Rows with a null or non-positive Jis1Position are left out, and card numbers are
		// trimmed.
		return "select SearchSeq, "
								+"	Jis1Position, "
								+"	trim(BeginCardNum), "
								+"	trim(EndCardNum), "
								+"	SamplingCode from"
								+"	PRM_CRE_Search where"
								+"	Jis1Position is not null and"
								+"	Jis1Position > 0 order"
								+"	by SearchSeq, Jis1Position";
	}
	
	protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
		Jis1SearchItem j1 = (Jis1SearchItem)item;
		j1.setSearchSequence(rs.getInt(1));
		j1.setJis1Position(rs.getInt(2));
		j1.setBeginCardNumber(rs.getString(3));
		j1.setEndCardNumber(rs.getString(4));
		j1.setSamplingCode(rs.getInt(5));
		//findByのキーセット
		j1.setSubKeys(new Object[] {
									new Integer(j1.getSearchSequence()),
									new Integer(j1.getJis1Position())});
	}
}
