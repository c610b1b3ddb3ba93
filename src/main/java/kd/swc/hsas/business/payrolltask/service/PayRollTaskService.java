package kd.swc.hsas.business.payrolltask.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪资核算任务服务类
 */
public class PayRollTaskService {
	
	public static PayRollTaskService createInstance() {
		return new PayRollTaskService();
	}
	
	/**
	 * 获取考勤期间: the period itself, or, when the scene matches the previous attendance period
	 * (matchattperiod "2"), the period of that type just before it; null when there is none.
	 */
	public DynamicObject getAttDateRange(DynamicObject payRollSceneV, DynamicObject period, DynamicObject periodType) {
		if (!"2".equals(payRollSceneV.getString("matchattperiod"))) {
			return period;
		}
		QFilter filter = new QFilter("periodtypeid", "=", periodType.getLong("id"));
		filter.and("startdate", "<", period.getDate("startdate"));
		return new SWCDataServiceHelper("hsbs_calperiod").queryOriginalOne("startdate,enddate", new QFilter[]{filter}, "startdate desc");
	}
}
