package kd.swc.hsbp.business.taxservice;

/**
 * 个税计算服务类
 */
public class TaxCalServiceHelper {
	
	/**
	 * The opentaxcal code of a rule whose tax is calculated by the calculation engine.
	 */
	private static final String TAX_CAL_BY_CAL_ENGINE = "1";
	
	public static boolean isOpenTaxCalByCalEngine(String openTaxCal) {
		return TAX_CAL_BY_CAL_ENGINE.equals(openTaxCal);
	}
}
