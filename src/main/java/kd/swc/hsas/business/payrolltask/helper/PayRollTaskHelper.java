package kd.swc.hsas.business.payrolltask.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪资核算任务工具类
 */
public class PayRollTaskHelper {
	
	/**
	 * The id of the effective version of the list view, 0 when it has none.
	 */
	public static long queryCalListViewVId(long calListViewId) {
		QFilter filter = new QFilter("boid", "=", calListViewId);
		filter.and("datastatus", "=", "1");
		BaseDataHisHelper.addHisVerFilter(filter);
		DynamicObject listViewV = new SWCDataServiceHelper("hsas_callistview").queryOriginalOne("id", new QFilter[]{filter});
		return listViewV == null ? 0L : listViewV.getLong("id");
	}
}
