package kd.swc.hsas.business.calresult.sync;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsas.business.importtaskguide.utils.ImportTaskUtils;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;

/**
 * 核算人员生成服务类
 */
public class CalPersonGenerateService {
	
	private List<DynamicObject> calPersonList;
	
	/**
	 * The employee ids of calPersonList, in the same order.
	 */
	private List<Long> employeeIdList;
	
	private Long payrollGroupId;
	
	private Date startDate;
	
	private Date endDate;
	
	public CalPersonGenerateService(List<DynamicObject> calPersonList, List<Long> employeeIdList, Long payrollGroupId, Date startDate, Date endDate) {
		this.calPersonList = calPersonList;
		this.employeeIdList = employeeIdList;
		this.payrollGroupId = payrollGroupId;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	/**
	 * 生成核算人员: sets on each person the salary file of its employee in the payroll group, by the
	 * valid version in force over the dates (the latest bsed first): salaryfile takes the file's
	 * boid and salaryfilev the version id. A person without one keeps them empty.
	 */
	public void generateCalPerson() {
		QFilter filter = new QFilter("employee.id", "in", employeeIdList);
		filter.and("payrollgroup.id", "=", payrollGroupId);
		filter.and(ImportTaskUtils.getDateFilter(startDate, endDate));
		filter.and(new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus()));
		BaseDataHisHelper.addHisVerFilter(filter);
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_salaryfile");
		Map<Long, DynamicObject> salaryFileMap = helper.queryColl("id,boid,employee.id", new QFilter[]{filter}, "bsed desc").stream()
				.collect(Collectors.toMap(obj -> obj.getLong("employee.id"), obj -> obj, (k1, k2) -> k1));
		for (int index = 0; index < calPersonList.size(); index++) {
			DynamicObject salaryFile = salaryFileMap.get(employeeIdList.get(index));
			if (salaryFile != null) {
				calPersonList.get(index).set("salaryfile", salaryFile.getLong("boid"));
				calPersonList.get(index).set("salaryfilev", salaryFile.getLong("id"));
			}
		}
	}
}
