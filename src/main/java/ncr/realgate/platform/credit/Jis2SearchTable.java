/*
 * Loads search rows for the second lookup kind into Jis2SearchItem objects, ordered by sequence,
 * then position. createInfoItem sets each item's sub keys to (sequence, position), the same pair
 * that iterator(sequence, position) passes as its key array.
 */
package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

public class Jis2SearchTable extends InfoTableBase {

	public static Jis2SearchTable getInstance(StoreInfo si) {
		return (Jis2SearchTable)si.table(Jis2SearchTable.class);
	}

	//カバレージ付きの検索は非対応
	public Iterator iterator(int sequence, int position) {
		// The -1L and -1 match the storeID and corpID of -1 that each search item carries.
		return iterator(-1L, -1,
										new Object[] {new Integer(sequence), new Integer(position)},
										null);
	}

	protected String getSql() {
		// A row is kept if Jis2Position is positive or IdMark is set. nvl then maps a missing
		// position to 0, so rows with only an IdMark share position key 0 within their sequence.
		return "select SearchSeq, "
								+"	nvl(Jis2Position, 0), "
								+"	trim(nvl(BeginCardNum, '')), "
								+"	trim(nvl(EndCardNum, '')), "
								+"	trim(nvl(IdMark, '')), "
								+"	trim(nvl(BizCategoryCode, '')), "
								+"	trim(nvl(CompanyCode, '')), "
								+"	SamplingCode from"
								+"	PRM_CRE_Search where"
								+"	(Jis2Position is not null and Jis2Position > 0)or"
								+"	IdMark is not null order"
								+"	by SearchSeq, Jis2Position";
	}
	
	protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
		Jis2SearchItem j2 = (Jis2SearchItem)item;
		j2.setSearchSequence(rs.getInt(1));
		j2.setJis2Position(rs.getInt(2));
		j2.setBeginCardNumber(rs.getString(3));
		j2.setEndCardNumber(rs.getString(4));
		j2.setIdMark(rs.getString(5));
		j2.setBizCategoryCode(rs.getString(6));
		j2.setCompanyCode(rs.getString(7));
		j2.setSamplingCode(rs.getInt(8));
		//findByのキーセット
		j2.setSubKeys(new Object[] {
									new Integer(j2.getSearchSequence()),
									new Integer(j2.getJis2Position())});
	}
}
