package kd.swc.hsbp.business.item.utils;

import java.math.RoundingMode;

import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 项目数据工具类
 */
public class ItemDataUtils {
	
	/**
	 * The scale of the data precision record.
	 */
	public static int getScal(long dataPrecisionId) {
		return new SWCDataServiceHelper("hsbs_dataprecision").queryOriginalOne("scale", new QFilter[]{new QFilter("id", "=", dataPrecisionId)}).getInt("scale");
	}
	
	/**
	 * The rounding mode of the data rounding record.
	 */
	public static RoundingMode getRoundingMode(long dataRoundId) {
		return RoundingMode.valueOf(new SWCDataServiceHelper("hsbs_dataround").queryOriginalOne("roundingmode", new QFilter[]{new QFilter("id", "=", dataRoundId)}).getString("roundingmode"));
	}
}
