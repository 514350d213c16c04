/*
 * Loads the first sampling parameter rows into Jis1SamplingItem objects and lets callers look them
 * up by code. getSql reads the code plus 20 position/length column pairs in code order.
 * createInfoItem copies one result row into an item whose 20-entry table already exists. findBy
 * and iterator call checkValidity, then search with a probe that holds only the code.
 */
package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

public class Jis1SamplingTable extends InfoTableBase {

	public static Jis1SamplingTable getInstance(StoreInfo si) {
		return (Jis1SamplingTable)si.table(Jis1SamplingTable.class);
	}

	//カバレージ付きは非対応
	public Jis1SamplingItem findBy(int code) {
		checkValidity();
		// The probe carries only the code, which is all the item's compareTo, equals and hashCode
		// look at.
		return (Jis1SamplingItem)findBy(new Jis1SamplingItem(code));
	}

	//カバレージ付きは非対応
	public Iterator iterator(int code) {
		checkValidity();
		return iterator(new Jis1SamplingItem(code));
	}

	protected String getSql() {
		// nvl turns missing slots into 0, and a position of 0 is where the item's toString stops;
		// the query selects 41 columns in all.
		return "select Jis1SamplingCode,"
								+"	nvl(Position01,0),nvl(Length01,0),"
								+"	nvl(Position02,0),nvl(Length02,0),"
								+"	nvl(Position03,0),nvl(Length03,0),"
								+"	nvl(Position04,0),nvl(Length04,0),"
								+"	nvl(Position05,0),nvl(Length05,0),"
								+"	nvl(Position06,0),nvl(Length06,0),"
								+"	nvl(Position07,0),nvl(Length07,0),"
								+"	nvl(Position08,0),nvl(Length08,0),"
								+"	nvl(Position09,0),nvl(Length09,0),"
								+"	nvl(Position10,0),nvl(Length10,0),"
								+"	nvl(Position11,0),nvl(Length11,0),"
								+"	nvl(Position12,0),nvl(Length12,0),"
								+"	nvl(Position13,0),nvl(Length13,0),"
								+"	nvl(Position14,0),nvl(Length14,0),"
								+"	nvl(Position15,0),nvl(Length15,0),"
								+"	nvl(Position16,0),nvl(Length16,0),"
								+"	nvl(Position17,0),nvl(Length17,0),"
								+"	nvl(Position18,0),nvl(Length18,0),"
								+"	nvl(Position19,0),nvl(Length19,0),"
								+"	nvl(Position20,0),nvl(Length20,0) from"
								+"	PRM_CRE_Jis1Sampling order"
								+"	by Jis1SamplingCode";
	}

	protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {

		Jis1SamplingItem j1 = (Jis1SamplingItem)item;
		j1.setJis1SamplingCode(rs.getInt(1));

		Iterator it = j1.getSamplingIterator();
		// Slot i reads its position from column 2i+2 and its length from 2i+3. Slot 0 uses columns
		// 2 and 3, and slot 19 uses 40 and 41, the last columns selected.
		for (int i = 0; it.hasNext(); i++) {
			Jis1SamplingItem.Sampling samp = (Jis1SamplingItem.Sampling)it.next();
			samp.setPosition(rs.getInt(i * 2 + 2));
			samp.setLength(rs.getInt(i * 2 + 3));
		}
	}
}
