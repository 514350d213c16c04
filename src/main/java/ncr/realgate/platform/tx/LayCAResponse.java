/*
 * Extends CAResponse: both field factory methods ignore fvli and build a field from code and text
 * alone. getText walks every field of every item in order and emits an XML-like line for field
 * codes 2, 6, 9, 10, 16 and 17, skipping all other codes. It returns null when there are no items,
 * and an empty string when items exist but none of their fields match.
 */
package ncr.realgate.platform.tx;

/**
 * CAResponseを拡張する
 * クラスです。
 */
public class LayCAResponse extends CAResponse {
	 /**
	 * 要素を作成する
	 *
	 * @param fc フィールドコード
	 * @param fvli 未使用
	 * @param data 値
	 * @return CAResponse.FieldData データ
	 */
	public CAResponse.FieldData createFieldByString(int fc, int fvli, String data) {
		return newField(fc, data);
	}

	/**
	 * 要素を作成する
	 *
	 * @param fc フィールドコード
	 * @param fvli 未使用
	 * @param data 値
	 * @return CAResponse.FieldData データ
	 */
	public CAResponse.FieldData createFieldByMessage(int fc, int fvli, String data) {
		return newField(fc, data);
	}


	/**
	 * 設定されている要素の文字列を取得します。
	 *
	 * @return String 要素。項目が無い場合はnull
	 */
	public String getText()
	{
		// 文字列バッファ
		StringBuffer sbitm = new StringBuffer(16);

		if( 0 < getItemCount())
		{
			for(int i = 0; i < getItemCount(); i++)
			{
				CAResponse.ItemData id = getItem(i);
				for(int j = 0; j < id.getFieldCount(); j++)
				{
					CAResponse.FieldData fd = id.getField(j);

					switch(fd.getCode()){

						// レイアウェイNO 12桁にゼロ埋め
						case 2:
							// For example "123" becomes "000000000123"; a value of 12 or more
							// characters is kept unchanged.
							sbitm.append("<LayawayNo>" + SetScaleNo(fd.getData(),12) + "</LayawayNo>\n");
							break;

						// 伝票情報
						case 6:
							// The first character becomes the status attribute and the rest is
							// padded to seven digits, so "1456" gives status "1" and slip
							// "0000456".
							sbitm.append("<slip status=\"" + fd.getData().substring(0, 1) + "\">");
							sbitm.append(SetScaleNo(fd.getData().substring(1, fd.getData().length()), 7) + "</slip>\n");
							break;

						// 警告情報取得
						case 9:
							sbitm.append("<warning>" + fd.getData() + "</warning>\n");
							break;

						// 画面
						case 10:
							sbitm.append("<display>" + fd.getData() + "</display>\n");
							break;

						case 16:
							sbitm.append("<CourtesyPrice>" + fd.getData() + "</CourtesyPrice>\n");
							break;

						case 17:
							sbitm.append("<ConsumptionTax>" + fd.getData() + "</ConsumptionTax>\n");
							break;

							default:	
								break;	
					}
				}
			}
			return sbitm.toString();
		}
		else
		{
			return null;
		}

	}

	private String SetScaleNo(String keylaywayslipnum,int scale){

		StringBuffer rtnno = new StringBuffer();

		// When the input is already as long as scale or longer, the loop does not run and no zeros
		// are added.
		for(int cnt = 0;cnt < scale-keylaywayslipnum.length();cnt++){
			rtnno.append(0);
		}
		rtnno.append(keylaywayslipnum);

		return rtnno.toString();
	}

}
