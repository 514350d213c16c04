/*
 * Loads the second sampling parameter rows into Jis2SamplingItem objects and looks them up by
 * code. getSql selects the code and 20 triples of position, length and value, in code order.
 * createInfoItem copies one row into an item whose 20 entries already exist. findBy and iterator
 * call checkValidity, then search with a probe that holds only the code.
 */
package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

public class Jis2SamplingTable extends InfoTableBase {

	public static Jis2SamplingTable getInstance(StoreInfo si) {
		return (Jis2SamplingTable)si.table(Jis2SamplingTable.class);
	}

	//カバレージはなし
	public Jis2SamplingItem findBy(int code) {
		checkValidity();
		return (Jis2SamplingItem)findBy(new Jis2SamplingItem(code));
	}

	//カバレージなし
	public Iterator iterator(int code) {
		checkValidity();
		return iterator(new Jis2SamplingItem(code));
	}

	protected String getSql() {
		// nvl maps missing slots to 0. The query gives 61 columns: the code plus 60 slot values.
		return "select Jis2SamplingCode,"
								+"	nvl(Position01,0),nvl(Length01,0),nvl(Value01,0),"
								+"	nvl(Position02,0),nvl(Length02,0),nvl(Value02,0),"
								+"	nvl(Position03,0),nvl(Length03,0),nvl(Value03,0),"
								+"	nvl(Position04,0),nvl(Length04,0),nvl(Value04,0),"
								+"	nvl(Position05,0),nvl(Length05,0),nvl(Value05,0),"
								+"	nvl(Position06,0),nvl(Length06,0),nvl(Value06,0),"
								+"	nvl(Position07,0),nvl(Length07,0),nvl(Value07,0),"
								+"	nvl(Position08,0),nvl(Length08,0),nvl(Value08,0),"
								+"	nvl(Position09,0),nvl(Length09,0),nvl(Value09,0),"
								+"	nvl(Position10,0),nvl(Length10,0),nvl(Value10,0),"
								+"	nvl(Position11,0),nvl(Length11,0),nvl(Value11,0),"
								+"	nvl(Position12,0),nvl(Length12,0),nvl(Value12,0),"
								+"	nvl(Position13,0),nvl(Length13,0),nvl(Value13,0),"
								+"	nvl(Position14,0),nvl(Length14,0),nvl(Value14,0),"
								+"	nvl(Position15,0),nvl(Length15,0),nvl(Value15,0),"
								+"	nvl(Position16,0),nvl(Length16,0),nvl(Value16,0),"
								+"	nvl(Position17,0),nvl(Length17,0),nvl(Value17,0),"
								+"	nvl(Position18,0),nvl(Length18,0),nvl(Value18,0),"
								+"	nvl(Position19,0),nvl(Length19,0),nvl(Value19,0),"
								+"	nvl(Position20,0),nvl(Length20,0),nvl(Value20,0) from"
								+"	PRM_CRE_Jis2Sampling order"
								+"	by Jis2SamplingCode";
	}

	protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {

		Jis2SamplingItem j2 = (Jis2SamplingItem)item;
		// Sets the field directly rather than through setJis2SamplingCode; both have the same
		// effect.
		j2.jis2SamplingCode = rs.getInt(1);

		Iterator it = j2.getSamplingIterator();
		// Slot i reads columns 3i+2, 3i+3 and 3i+4, so slot 0 uses columns 2 to 4 and slot 19 uses
		// 59 to 61. The loop runs once per entry, so the table must hold 20 entries to match the
		// columns.
		for (int i = 0; it.hasNext(); i++) {
			Jis2SamplingItem.Sampling samp = (Jis2SamplingItem.Sampling)it.next();
			samp.setPosition(rs.getInt(i * 3 + 2));
			samp.setLength(rs.getInt(i * 3 + 3));
			samp.setValue(rs.getInt(i * 3 + 4));
		}
	}
}
