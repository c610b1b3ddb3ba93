/*
 * Imports externally supplied payroll results: for each group of incoming person records it finds
 * or builds a payroll calculation task, turns each person's delimited result string into a result
 * record with typed item entries, and then saves tasks, persons and results. handleSyncData drives
 * the flow. matchOrCreateCalTaskObj and handleCalPersonAndResult fill the instance maps
 * calTaskMap, calTableMap and calPersonMap and the list needSaveCalTaskList, and later steps of
 * the same call read them, so a group's task must be resolved before its persons are processed.
 * New tasks are saved one by one under a distributed lock in their own transaction. If an equal
 * task turns up at save time, persons and results are redirected to it. Last, each touched task's
 * person count is recounted in SQL.
 */
package kd.swc.hsas.business.calresult.sync;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.Pair;
import kd.swc.hsas.business.importtaskguide.utils.ImportTaskUtils;
import kd.swc.hsas.business.payrolltask.helper.PayRollTaskHelper;
import kd.swc.hsas.business.payrolltask.service.PayRollTaskService;
import kd.swc.hsas.common.utils.FormulaUtils;
import kd.swc.hsbp.business.coderule.CodeRuleHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.item.utils.ItemDataUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.enums.CalPayrollTaskStateEnum;
import kd.swc.hsbp.common.enums.CalStateEnum;
import kd.swc.hsbp.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.enums.PayStateEnum;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCDateUtils;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 薪资核算结果同步服务类
 */
public class CalResultSyncService {
	
	private static final Log logger = LogFactory.getLog(CalResultSyncService.class);
	
	/**
	 * Separator between item entries in a person's result string. The constructor replaces it with
	 * a system parameter when one is configured.
	 */
	private String groupSplitKey = "#&#";
	
	/**
	 * Separator between an item number and its value inside one entry, for example the colon in
	 * "SI001:5000".
	 */
	private String keyValueSplitKey = ":";
	
	/**
	 * Route for the raw SQL count update in updateCalpersonCount.
	 */
	private DBRoute dbRoute = new DBRoute("swc");
	
	/**
	 * Tasks built during this run that still need saving. matchOrCreateCalTaskObj appends to it
	 * and handleSyncData saves each entry before any person or result is saved.
	 */
	private List<DynamicObject> needSaveCalTaskList = new ArrayList<>(10);
	
	/**
	 * Result records keyed by the task id they were built for. Groups that resolve to the same
	 * task id add to its collection.
	 */
	private Map<Long, DynamicObjectCollection> calTableMap;
	
	/**
	 * Person records keyed by task id, filled in the same step as calTableMap and remapped the
	 * same way when a task is replaced by an existing one.
	 */
	private Map<Long, DynamicObjectCollection> calPersonMap;
	
	/**
	 * Per task id, the periodId, payrolldate, payrollgroupId, startDate and endDate values that
	 * person and result records copy. It must hold an entry for a task id before
	 * handleCalPersonAndResult runs for it.
	 */
	private Map<Long, Map<String, Object>> calTaskMap;
	
	/**
	 * Per task id, the salary items of the task's calculation rule version, keyed by item number,
	 * as written by addTaskSalaryItemData.
	 */
	private Map<Long, Map<String, DynamicObject>> taskSalaryItemMap = new HashMap<>(16);
	
	public CalResultSyncService() {
		calTaskMap = new HashMap<>(16);
		calTableMap = new HashMap<>(16);
		calPersonMap = new HashMap<>(16);
		// Both separators come from custom system parameters, with the field defaults as fallback,
		// so the same settings apply to every parse in this instance.
		this.groupSplitKey = this.getSystemParam("SWC_HSAS_SYNCDATAGROUPSPLITKEY", "#&#");
		this.keyValueSplitKey = this.getSystemParam("SWC_HSAS_SYNCDATAKEYVALUESPLITKEY", ":");
	}
	
	/**
	 * 获取系统参数
	 *
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	private String getSystemParam(String key, String defaultValue) {
		// Builds a parameter query for the single key, then reads it from the parameter cache.
		CustomParam customParam = new CustomParam();
		customParam.getSearchKeySet().add(key);
		Map<String, String> systemParam = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
		// MapUtils.getString returns defaultValue when the map is null or holds no value for the
		// key.
		return MapUtils.getString(systemParam, key, defaultValue);
	}
	
	/**
	 * 同步数据逻辑
	 */
	public void handleSyncData(Map<String, List<DynamicObject>> taskMap, Set<Long> orgIdSet, List<String> propertyKeys) {
		// Passes an empty category map. getExistItemMap then returns an empty map, so every result
		// item must be an enabled salary item found by its number.
		this.handleSyncData(new HashMap<>(), taskMap, orgIdSet, propertyKeys);
	}
	
	/**
	 * 处理同步数据
	 *
	 * @param itemCategoryMap
	 * @param taskMap
	 * @param orgIdSet
	 * @param propertyKeys
	 */
	public void handleSyncData(Map<String, Map<String, String>> itemCategoryMap,
							   Map<String, List<DynamicObject>> taskMap,
							   Set<Long> orgIdSet,List<String> propertyKeys){
		logger.info("handleSyncData start");
		// Maps each incoming item key to a pair of category code and item object. The map is empty
		// when no categories are given.
		Map<String, Pair<String, DynamicObject>> existItemMap = this.getExistItemMap(itemCategoryMap);
		// Fallback payroll group per organization, used when a record names no group.
		Map<Long, DynamicObject> payRollGrpMap = this.getPayRollGrpMapByOrg(orgIdSet);
		List<String> taskPropKeys = new ArrayList<String>(10);
		// Keys ending in "_t" are task-level extension fields. setTaskExtPropValue strips "_t" to
		// find the task property, so "remark_t" is written to "remark".
		for(String propKey : propertyKeys){
			if(propKey.endsWith("_t")){
				taskPropKeys.add(propKey);
			}
		}

		// Enabled salary items by number. Only the path taken when existItemMap is empty reads
		// this.
		Map<String, DynamicObject> salaryItemInfoMap = getAllSalaryItemDataMap();
		long calTaskId = 0;
		// Each map entry is one task group. Its first record alone decides the task, so every list
		// must be non-empty, and all records of the list become persons of that task.
		for(Map.Entry<String, List<DynamicObject>> entry : taskMap.entrySet()){
			calTaskId = this.matchOrCreateCalTaskObj(entry.getValue().get(0), payRollGrpMap, taskPropKeys);
			this.handleCalPersonAndResult(existItemMap, entry.getValue(), calTaskId, salaryItemInfoMap);
		}
		//保存薪资核算任务表
		Map<Long, Long> existTaskRelMap = new HashMap<>(needSaveCalTaskList.size());
		// Saving stops at the first failed task. Tasks saved before it stay committed, because
		// each one ran in its own transaction.
		if(!needSaveCalTaskList.isEmpty()){
			String errorMsg = null;
			for(DynamicObject calTaskObj : needSaveCalTaskList){
				errorMsg = this.saveCalTaskData(calTaskObj, existTaskRelMap);
				if(StringUtils.isNotBlank(errorMsg)){
					throw new KDBizException(errorMsg);
				}
			}
		}
		
		//合并calperson 和calTable数组
		List<DynamicObject> calPersonList = new ArrayList<>(10);
		List<DynamicObject> calTableList = new ArrayList<>(10);
		Map<Long, Integer> taskPersonCountMap = new HashMap<>(16);
		Long existTaskId = null;
		//处理薪资核算人员表
		for(Map.Entry<Long, DynamicObjectCollection> entry : calPersonMap.entrySet()){
			existTaskId = existTaskRelMap.get(entry.getKey());
			if(existTaskId != null){
				for(DynamicObject calPerson : entry.getValue()){
					calPerson.set("caltask", existTaskId);
				}
			}else{
				// No redirect, so the map key is already the stored task id.
				existTaskId = entry.getKey();
			}
			// Only the keys of this map are used later. The size is not written, because the
			// update recounts persons in SQL.
			taskPersonCountMap.put(existTaskId, entry.getValue().size());
			calPersonList.addAll(entry.getValue());
		}
		//处理薪资结果数据
		for(Map.Entry<Long, DynamicObjectCollection> entry : calTableMap.entrySet()){
			existTaskId = existTaskRelMap.get(entry.getKey());
			if(existTaskId != null){
				for(DynamicObject calTable : entry.getValue()){
					calTable.set("caltask", existTaskId);
				}
			}
			calTableList.addAll(entry.getValue());
		}

		// This must follow the task saves so the referenced tasks exist. The count update must
		// come after it, because it counts rows in t_hsas_calperson.
		this.saveCalPersonAndCalTable(calPersonList, calTableList);
		this.updateCalpersonCount(taskPersonCountMap);
		logger.info("handleSyncData end");
	}

	/**
	 * 获取所有薪资项目数据
	 * @return
	 */
	private Map<String, DynamicObject> getAllSalaryItemDataMap(){
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryitem");
		QFilter filter = new QFilter("enable", "=", "1");
		DynamicObject[] salaryItemObjs = helper.loadDynamicObjectArray(new QFilter[]{filter});
		// If two enabled items share a number, the merge function keeps the first one loaded.
		return Arrays.asList(salaryItemObjs).stream().collect(Collectors.toMap(obj -> obj.getString("number"), obj -> obj, (k1, k2) -> k1));
	}
	
	/**
	 * 获取项目信息
	 *
	 * @param itemCategoryMap
	 * @return
	 */
	private Map<String, Pair<String, DynamicObject>> getExistItemMap(Map<String, Map<String, String>> itemCategoryMap) {
		// Category keys map to entity and type code as follows: slItem to salary items "sl",
		// bsItem to business items "bs", spItem to support items "sp", ftItem to fetch items "bc".
		// A missing category yields null, which assembleExistItemMap skips. A key present in
		// several categories keeps the last one assembled.
		Map<String, Pair<String, DynamicObject>> existItemMap = new HashMap<>(16);
		//薪酬项目
		assembleExistItemMap(itemCategoryMap.get("slItem"), existItemMap, "hsbs_salaryitem", "sl");
		//业务项目
		assembleExistItemMap(itemCategoryMap.get("bsItem"), existItemMap, "hsbs_bizitem", "bs");
		//支持项目
		assembleExistItemMap(itemCategoryMap.get("spItem"), existItemMap, "hsbs_supportitem", "sp");
		//抽取项目
		assembleExistItemMap(itemCategoryMap.get("ftItem"), existItemMap, "hsbs_fetchitem", "bc");
		return existItemMap;
	}
	
	/**
	 * 组装项目数据
	 *
	 * @param itemMap
	 * @param existItemMap
	 * @param entity
	 * @param itemType
	 */
	private static void assembleExistItemMap(Map<String, String> itemMap, Map<String, Pair<String, DynamicObject>> existItemMap, String entity, String itemType) {
		// itemMap runs from incoming key to item number. It is inverted so that each loaded item's
		// number leads back to its key. For example {"basePay":"SI001"} becomes
		// {"SI001":"basePay"}, and loaded item SI001 is stored under "basePay".
		if (MapUtils.isNotEmpty(itemMap)) {
			SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
			Map<String, String> tempMap = new HashMap<>(itemMap.size());
			for (Map.Entry<String, String> itemEntry : itemMap.entrySet()) {
				// If two incoming keys name the same number, the inversion keeps only the later
				// key, so the earlier key gets no entry.
				tempMap.put(itemEntry.getValue(), itemEntry.getKey());
			}
			// Numbers with no matching record get no entry. convertItemAndCreateCalTableObj then
			// skips those keys without an error.
			QFilter filter = new QFilter("number", "in", tempMap.keySet());
			DynamicObject[] itemObjs = helper.loadDynamicObjectArray(new QFilter[]{filter});
			String number = null;
			for (DynamicObject itemObj : itemObjs) {
				number = itemObj.getString("number");
				existItemMap.put(tempMap.get(number), new Pair<>(itemType, itemObj));
			}
		}
	}
	
	/**
	 * 更新核算人员数量
	 *
	 * @param taskPersonCountMap
	 */
	private void updateCalpersonCount(Map<Long, Integer> taskPersonCountMap) {
		// 没有任务时不执行更新，避免生成空的 in () 语句
		if (taskPersonCountMap.isEmpty()) {
			return;
		}
		// One statement covers every task. The subquery counts all stored persons of the task,
		// including ones saved by earlier runs, not only this batch.
		StringBuilder updateSql = new StringBuilder("update t_hsas_calpayrolltask t set fcalpersoncount = (select count(1) from t_hsas_calperson p where p.fcaltaskid = t.fid) where fid in (");
		List<Long> calTaskIds = new ArrayList<>(taskPersonCountMap.size());
		calTaskIds.addAll(taskPersonCountMap.keySet());
		int total = taskPersonCountMap.size();
		// Adds one placeholder per id, comma separated. Three ids give "in (?,?,?)", bound in the
		// order of calTaskIds.
		for (int index = 0; index < total; index++) {
			updateSql.append('?');
			if (index < total - 1) {
				updateSql.append(',');
			}
		}
		updateSql.append(')');
		SWCDbUtil.update(this.dbRoute, updateSql.toString(), calTaskIds.toArray());
	}
	
	/**
	 * 保存任务数据
	 *
	 * @param calTaskObj
	 * @param existTaskRelMap
	 * @return
	 */
	private String saveCalTaskData(DynamicObject calTaskObj, Map<Long, Long> existTaskRelMap) {
		logger.info("saveCalTaskData begin,taskId ：{}", calTaskObj.getLong("id"));
		long payRollGrpId = calTaskObj.getLong("payrollgroup");
		long payRollSceneId = calTaskObj.getLong("payrollscene");
		long periodId = calTaskObj.getLong("period");
		int calCount = calTaskObj.getInt("calcount");
		// The key uses the same four values checkTaskIsExist filters on, so two concurrent syncs
		// of the same task serialize. Group 1, scene 2, period 3 and count 1 give
		// "createTask_1_2_3_1".
		String mutexKey = String.format("createTask_%s_%s_%s_%s", payRollGrpId, payRollSceneId, periodId, calCount);
		String errorMsg = null;
		// A new transaction makes this task's save commit or roll back on its own, apart from the
		// caller's work.
		TXHandle txHandle = TX.requiresNew();
		DLock lock = DLock.create(mutexKey);
		try {
			// Waits up to 30000 ms for the lock. On timeout the exception below is caught and
			// returned as an error message.
			if (!lock.tryLock(30000L)) {
				logger.error("tryLock fail,mutexKey:{}", mutexKey);
				throw new KDBizException(ResManager.loadKDString("获取分布式锁失败", "CalResultSyncService_9", "swc-hsas-business", new Object[0]));
			}
			//检测该任务是否已经存在
			DynamicObject existTask = this.checkTaskIsExist(payRollGrpId, payRollSceneId, periodId, calCount);
			if (existTask == null) {
				OperateOption operateOption = OperateOption.create();
				operateOption.setVariableValue("ishasright", "true");
				operateOption.setVariableValue("skipCheckDataPermission", "true");//跳过主数据权限校验
				operateOption.setVariableValue("skipCheckSpecialDataPermission", "true");//跳过特殊数据权限校验
				operateOption.setVariableValue("hr_hrdmsynctag_of_datasource", Boolean.TRUE.toString());
				OperationServiceImpl opImpl = new OperationServiceImpl();
				// Saves the task through the "saveforhis" operation, with the permission-skip and
				// sync-source variables set above.
				OperationResult result = opImpl.localInvokeOperation("saveforhis", new DynamicObject[]{calTaskObj}, operateOption);
				if (!result.isSuccess()) {
					throw new KDBizException(result.getMessage());
				}
			} else {
				logger.info("this task is exist, calTaskObj id : {}, existTaskId:{}", calTaskObj.getLong("id"), existTask.getLong("id"));
				// The built task is not saved. Its id is recorded so handleSyncData can redirect
				// persons and results to the existing task.
				existTaskRelMap.put(calTaskObj.getLong("id"), existTask.getLong("id"));
			}
		} catch (Exception ex) {
			logger.error("saveCalTaskData error", ex);
			txHandle.markRollback();
			errorMsg = ResManager.loadKDString("保存薪资核算任务失败，原因如下：{0}", "CalResultSyncService_8", "swc-hsas-business", ex.getMessage());
		} finally {
			txHandle.close();
			lock.unlock();
		}
		logger.info("saveCalTaskData end,taskId ：{}", calTaskObj.getLong("id"));
		return errorMsg;
	}
	
	/**
	 * 保存薪资核算结果核算人员
	 *
	 * @param calPersonList
	 * @param calTableList
	 */
	private void saveCalPersonAndCalTable(List<DynamicObject> calPersonList, List<DynamicObject> calTableList) {
		//保存薪资核算结果表
		OperateOption calTableOption = OperateOption.create();
		calTableOption.setVariableValue("ishasright", "true");
		calTableOption.setVariableValue("skipCheckDataPermission", "true");//跳过主数据权限校验
		calTableOption.setVariableValue("skipCheckSpecialDataPermission", "true");//跳过特殊数据权限校验
		calTableOption.setVariableValue("hr_hrdmsynctag_of_datasource", Boolean.TRUE.toString());
		OperationServiceImpl calTableOpImpl = new OperationServiceImpl();
		OperationResult calTableResult = calTableOpImpl.localInvokeOperation("save", calTableList.toArray(new DynamicObject[0]), calTableOption);
		if (!calTableResult.isSuccess()) {
			throw new KDBizException(calTableResult.getMessage());
		}
		//保存薪资核算人员表
		OperateOption calPersonOption = OperateOption.create();
		calPersonOption.setVariableValue("ishasright", "true");
		calPersonOption.setVariableValue("skipCheckDataPermission", "true");//跳过主数据权限校验
		calPersonOption.setVariableValue("skipCheckSpecialDataPermission", "true");//跳过特殊数据权限校验
		calPersonOption.setVariableValue("hr_hrdmsynctag_of_datasource", Boolean.TRUE.toString());
		OperationServiceImpl calPersonOpImpl = new OperationServiceImpl();
		OperationResult calPersonResult = calPersonOpImpl.localInvokeOperation("save", calPersonList.toArray(new DynamicObject[0]), calPersonOption);
		if (!calPersonResult.isSuccess()) {
			throw new KDBizException(calPersonResult.getMessage());
		}
	}
	
	/**
	 * 处理人员&结果数据封装功能
	 *
	 * @param existItemMap
	 * @param calPersonList
	 * @param calTaskId
	 * @param salaryItemInfoMap
	 */
	private void handleCalPersonAndResult(Map<String, Pair<String, DynamicObject>> existItemMap, List<DynamicObject> calPersonList, long calTaskId, Map<String, DynamicObject> salaryItemInfoMap) {
		DynamicObjectCollection calTableCollection = new DynamicObjectCollection();
		// Metadata for building result records, fetched once per group.
		DynamicObjectType type = EntityMetadataCache.getDataEntityType("hsas_caltable");
		// One result id is reserved per person, even for persons without a result string, so that
		// every person gets a calresultid. index keeps each id aligned with its person.
		long[] calTableIds = DB.genLongIds("hsas_caltable", calPersonList.size());
		// Both branches of matchOrCreateCalTaskObj put this entry before returning the id used
		// here.
		Map<String, Object> taskInfoMap = calTaskMap.get(calTaskId);
		List<Long> employeeIdList = new ArrayList<>(calPersonList.size());
		String calResult = null;
		int index = 0;
		long calTableId;
		for (DynamicObject calPerson : calPersonList) {
			employeeIdList.add(calPerson.getLong("employee.id"));
			// calresult_tag holds the delimited item string parsed by
			// convertItemAndCreateCalTableObj.
			calResult = calPerson.getString("calresult_tag");
			calTableId = calTableIds[index];
			// A person with an empty string gets no result record, yet still points at the
			// reserved id through calresultid.
			if (SWCStringUtils.isNotEmpty(calResult)) {
				calTableCollection.add(this.convertItemAndCreateCalTableObj(existItemMap, calResult, calTaskId, calPerson, type, calTableId, taskInfoMap, salaryItemInfoMap));
			}
			index++;
			//核算人员数据设置
			calPerson.set("calperiod", taskInfoMap.get("periodId"));
			calPerson.set("belongperiod", taskInfoMap.get("payrolldate"));
			calPerson.set("caltask", calTaskId);
			calPerson.set("calresultid", calTableId);
			//额外赋值
			calPerson.set("addfiletype", "2");
			calPerson.set("iscalresult", Boolean.FALSE);
			calPerson.set("isproration", Boolean.FALSE);
			calPerson.set("retrocal", "0");
			calPerson.set("calstatus", CalStateEnum.APPROVAL.getCode());
			calPerson.set("paystatus", PayStateEnum.UNCREATE.getCode());
			calPerson.set("allotstatus", "A");
		}
		Date startDate = (Date) taskInfoMap.get("startDate");
		Date endDate = (Date) taskInfoMap.get("endDate");
		// Receives the persons and their employee ids in the same order, plus the task's payroll
		// group and period dates, and then runs generateCalPerson on the prepared persons.
		CalPersonGenerateService calPersonGenerateService = new CalPersonGenerateService(calPersonList, employeeIdList, (Long) taskInfoMap.get("payrollgroupId"), startDate, endDate);
		calPersonGenerateService.generateCalPerson();
		calTableMap.computeIfAbsent(calTaskId, key -> new DynamicObjectCollection()).addAll(calTableCollection);
		calPersonMap.computeIfAbsent(calTaskId, key -> new DynamicObjectCollection()).addAll(calPersonList);
	}
	
	/**
	 * 转换薪资项目并创建calTable
	 *
	 * @param existItemMap
	 * @param calResult
	 * @param calTaskId
	 * @param calPerson
	 * @param type
	 * @param calTableId
	 * @param taskInfoMap
	 * @param salaryItemInfoMap
	 * @return
	 */
	private DynamicObject convertItemAndCreateCalTableObj(Map<String, Pair<String, DynamicObject>> existItemMap,
														  String calResult,
														  long calTaskId,
														  DynamicObject calPerson,
														  DynamicObjectType type,
														  long calTableId,
														  Map<String, Object> taskInfoMap,
														  Map<String, DynamicObject> salaryItemInfoMap) {
		// The whole separator delimits entries. "SI001:5000#&#SI002:R&D" gives ["SI001:5000",
		// "SI002:R&D"]; empty entries are skipped below.
		String[] split = StringUtils.splitByWholeSeparator(calResult, this.groupSplitKey);
		DynamicObject calTable = (DynamicObject) type.createInstance();
		// Uses the id reserved for this person, so the person's calresultid points at this record.
		calTable.set("id", calTableId);
		calTable.set("caltask", calTaskId);
		calTable.set("calpersonid", calPerson.getLong("id"));
		calTable.set("org", calPerson.getLong("org.id"));
		calTable.set("belongperiod", taskInfoMap.get("payrolldate"));
		calTable.set("calperiod", taskInfoMap.get("periodId"));
		calTable.set("modifytime", new Date());
		calTable.set("modifier", RequestContext.get().getCurrUserId());
		
		DynamicObject salaryItem = null;
		// Entry lists for the four item categories. Each entry goes into the list of its item's
		// category.
		DynamicObjectCollection slEntryList = calTable.getDynamicObjectCollection("hsas_caltableentry");
		if (slEntryList == null) {
			slEntryList = new DynamicObjectCollection();
		}
		DynamicObjectCollection bsEntryList = calTable.getDynamicObjectCollection("hsas_calbsentry");
		if (bsEntryList == null) {
			bsEntryList = new DynamicObjectCollection();
		}
		DynamicObjectCollection bcEntryList = calTable.getDynamicObjectCollection("hsas_calbcentry");
		if (bcEntryList == null) {
			bcEntryList = new DynamicObjectCollection();
		}
		DynamicObjectCollection spEntryList = calTable.getDynamicObjectCollection("hsas_calspentry");
		if (spEntryList == null) {
			spEntryList = new DynamicObjectCollection();
		}
		DynamicObject entry = null;
		// A single counter feeds all four lists. In the mapped path it also advances for values
		// skipped as empty, so the seq values within a list can have gaps.
		int seq = 1;
		String itemType = null;
		// Without a category map, every entry is treated as a salary item and looked up by number
		// among the enabled items.
		if (MapUtils.isEmpty(existItemMap)) {
			for (String valueOfItem : split) {
				String[] valueItem = StringUtils.split(valueOfItem, this.keyValueSplitKey, 2);
				// Tokens without a value part are skipped without checking the item. "SI001:"
				// splits to ["SI001"], because the empty token is dropped. Only the first
				// separator splits, so a value containing ':' is kept whole.
				if (valueItem.length >= 2) {
					String itemNumber = valueItem[0];
					String itemValue = valueItem[1];
					salaryItem = salaryItemInfoMap.get(itemNumber);
					// An unknown or disabled item number aborts the whole sync with this message.
					if (salaryItem == null) {
						throw new KDBizException(ResManager.loadKDString("薪酬项目【{0}】不存在或不是可用状态，请核对。", "CalResultSyncService_6", "swc-hsas-business", itemNumber));
					}
					if(SWCStringUtils.isEmpty(itemValue)){
						continue;
					}
					entry = slEntryList.addNew();
					entry.set("seq", seq);
					entry.set("salaryitem",salaryItem.getLong("id"));
					entry.set("slstartdate", null);
					entry.set("slenddate", null);
					entry.set("resultcover", Boolean.FALSE);
					long dataTypeId = salaryItem.getLong("datatype.id");
					// The item's data type decides which value field is filled. Types not listed
					// leave the entry with only seq, item and the null dates.
					if(DataTypeEnum.STRING.getDbId() == dataTypeId) { //字符
						entry.set("textvalue", itemValue);
					}else if(DataTypeEnum.DATE.getDbId() == dataTypeId) {
						try {
							Date value = SWCDateTimeUtils.parseDate(itemValue);
							entry.set("datevalue", value);
						} catch (ParseException ex) {
							logger.error("parseDate error,itemValue : {}", itemValue);
							throw new KDBizException(ResManager.loadKDString("薪酬项目【{0}】的值【{1}】日期格式不正确。", "CalResultSyncService_7", "swc-hsas-business", itemNumber, itemValue));
						}
					}else if(DataTypeEnum.NUMBERIC.getDbId() == dataTypeId) { //数值
						// Scale comes from the item's precision and rounding from its rounding
						// setting. With scale 2 and half-up rounding, "12.345" is stored as 12.35.
						// Non-numeric text throws NumberFormatException from BigDecimal.
						BigDecimal numValue = new BigDecimal(itemValue).setScale(ItemDataUtils.getScal(salaryItem.getLong("dataprecision.id")), ItemDataUtils.getRoundingMode(salaryItem.getLong("dataround.id")));
						entry.set("numvalue", numValue);
					}else if(DataTypeEnum.AMOUNT.getDbId()== dataTypeId) {//金额
						// Amounts take the scale of the person's currency precision. Calculated
						// and original amounts are equal, with exchange rate 1.
						BigDecimal amountVal = new BigDecimal(itemValue).setScale(calPerson.getInt("currency.amtprecision"), ItemDataUtils.getRoundingMode(salaryItem.getLong("dataround.id")));
						entry.set("calamountvalue", amountVal);
						entry.set("oriamountvalue", amountVal);
						entry.set("exratevalue", BigDecimal.ONE);
						entry.set("exratetype", "0");
					}
					seq++;
				}
			}
		} else {
			logger.info("convertItemAndCreateCalTableObj ext start");
			// With a category map, keys missing from existItemMap are ignored, with no error
			// raised.
			for (String valueOfItem : split) {
				String[] valueItem = StringUtils.split(valueOfItem, this.keyValueSplitKey, 2);
				if (valueItem.length >= 2) {
					String itemNumber = valueItem[0];
					String itemValue = valueItem[1];
					Pair<String, DynamicObject> itemPair = existItemMap.get(itemNumber);
					if (itemPair != null) {
						itemType = itemPair.getKey();
						// The category code picks the entry list and the assemble method. A value
						// of "bc" comes from items loaded from hsbs_fetchitem.
						switch (itemType) {
							case "sl":
								assembleSlEntry(calPerson, itemPair.getValue(), itemValue, slEntryList, seq);
								break;
							case "bs":
								assembleBsEntry(taskInfoMap, calPerson, itemPair.getValue(), itemValue, bsEntryList, seq);
								break;
							case "bc":
								assembleBcEntry(taskInfoMap, itemPair.getValue(), itemValue, bcEntryList, seq);
								break;
							case "sp":
								assembleSpEntry(taskInfoMap, itemPair.getValue(), itemValue, spEntryList, seq);
								break;
							default:
								break;
						}
						seq++;
					}
				}
				
			}
		}
		return calTable;
	}

	/**
	 * 组装spEntry数据
	 *
	 * @param taskInfoMap
	 * @param itemObj
	 * @param itemValue
	 * @param spEntryList
	 * @param seq
	 */
	private void assembleSpEntry(Map<String, Object> taskInfoMap,
								 DynamicObject itemObj,
								 String itemValue,
								 DynamicObjectCollection spEntryList,
								 int seq) {
		// Empty values and the literal text "null" add no entry.
		if(SWCStringUtils.isEmpty(itemValue) || SWCStringUtils.equals("null",itemValue)){
			return;
		}
		String itemNumber = itemObj.getString("number");
		DynamicObject entry = spEntryList.addNew();
		entry.set("seq", seq);
		entry.set("supportitem",itemObj.getLong("id"));
		// Support entries take their validity range from the task's period dates.
		entry.set("spstartdate",taskInfoMap.get("startDate"));
		entry.set("spenddate",taskInfoMap.get("endDate"));
		long dataTypeId = itemObj.getLong("datatype.id");
		if(DataTypeEnum.STRING.getDbId() == dataTypeId) { //字符
			entry.set("sptextvalue", itemValue);
		}else if(DataTypeEnum.DATE.getDbId() == dataTypeId) {
			try {
				Date value = SWCDateTimeUtils.parseDate(itemValue);
				entry.set("spdatevalue", value);
			} catch (ParseException ex) {
				logger.error("parseDate error,itemValue : {}", itemValue);
				throw new KDBizException(ResManager.loadKDString("项目【{0}】的值【{1}】日期格式不正确。", "CalResultSyncService_11", "swc-hsas-business", itemNumber, itemValue));
			}
		}else if(DataTypeEnum.NUMBERIC.getDbId() == dataTypeId) { //数值
			// The value is checked before conversion, so bad text raises an item-specific message
			// instead of a NumberFormatException. There is no amount branch, so amount-type
			// support items get an entry with no value.
			if(!FormulaUtils.isNumber(itemValue)){
				throw new KDBizException(ResManager.loadKDString("项目【{0}】的值【{1}】格式不正确。", "CalResultSyncService_12", "swc-hsas-business", itemNumber, itemValue));
			}
			BigDecimal numValue = new BigDecimal(itemValue).setScale(ItemDataUtils.getScal(itemObj.getLong("dataprecision.id")), ItemDataUtils.getRoundingMode(itemObj.getLong("dataround.id")));
			entry.set("spnumvalue", numValue);
		}
	}
	
	/**
	 * 组装bcEntry数据
	 *
	 * @param taskInfoMap
	 * @param itemObj
	 * @param itemValue
	 * @param bcEntryList
	 * @param seq
	 */
	private void assembleBcEntry(Map<String, Object> taskInfoMap,
								 DynamicObject itemObj,
								 String itemValue,
								 DynamicObjectCollection bcEntryList,
								 int seq) {
		// Same skip rule as support items: empty or the literal "null" adds nothing.
		if(SWCStringUtils.isEmpty(itemValue) || SWCStringUtils.equals("null",itemValue)){
			return;
		}
		String itemNumber = itemObj.getString("number");
		DynamicObject entry = bcEntryList.addNew();
		entry.set("seq", seq);
		entry.set("fetchitem",itemObj.getLong("id"));
		// Fetch entries also take the task's period start and end as their range.
		entry.set("bcstartdate",taskInfoMap.get("startDate"));//开始时间
		entry.set("bcenddate",taskInfoMap.get("endDate"));//结束时间
		long dataTypeId = itemObj.getLong("datatype.id");
		if(DataTypeEnum.STRING.getDbId() == dataTypeId) { //字符
			entry.set("bctextvalue", itemValue);
		}else if(DataTypeEnum.DATE.getDbId() == dataTypeId) {
			try {
				Date value = SWCDateTimeUtils.parseDate(itemValue);
				entry.set("bcdatevalue", value);
			} catch (ParseException ex) {
				logger.error("parseDate error,itemValue : {}", itemValue);
				throw new KDBizException(ResManager.loadKDString("项目【{0}】的值【{1}】日期格式不正确。", "CalResultSyncService_11", "swc-hsas-business", itemNumber, itemValue));
			}
		}else if(DataTypeEnum.NUMBERIC.getDbId() == dataTypeId) { //数值
			// Numeric fetch values are checked the same way as support values before the scale is
			// applied.
			if(!FormulaUtils.isNumber(itemValue)){
				throw new KDBizException(ResManager.loadKDString("项目【{0}】的值【{1}】格式不正确。", "CalResultSyncService_12", "swc-hsas-business", itemNumber, itemValue));
			}
			BigDecimal numValue = new BigDecimal(itemValue).setScale(ItemDataUtils.getScal(itemObj.getLong("dataprecision.id")), ItemDataUtils.getRoundingMode(itemObj.getLong("dataround.id")));
			entry.set("bcnumvalue", numValue);
		}
	}
	
	/**
	 * 组装bsentry数据
	 *
	 * @param taskInfoMap
	 * @param calPerson
	 * @param itemObj
	 * @param itemValue
	 * @param entryList
	 * @param seq
	 */
	private void assembleBsEntry(Map<String, Object> taskInfoMap, DynamicObject calPerson, DynamicObject itemObj, String itemValue, DynamicObjectCollection entryList, int seq) {
		// Empty or "null" values add no business entry.
		if(SWCStringUtils.isEmpty(itemValue) || SWCStringUtils.equals("null",itemValue)){
			return;
		}
		String itemNumber = itemObj.getString("number");
		DynamicObject entry = entryList.addNew();
		entry.set("seq", seq);
		entry.set("bizitem", itemObj.getLong("id"));
		entry.set("bsstartdate",taskInfoMap.get("startDate"));//开始时间
		entry.set("bsenddate",taskInfoMap.get("endDate"));//结束时间
		// Business entries also record the entity name of their item.
		entry.set("bizitemtype", "hsbs_bizitem");
		long dataTypeId = itemObj.getLong("datatype.id");
		if(DataTypeEnum.STRING.getDbId() == dataTypeId) { //字符
			entry.set("bstextvalue", itemValue);
		}else if(DataTypeEnum.DATE.getDbId() == dataTypeId) {
			try {
				Date value = SWCDateTimeUtils.parseDate(itemValue);
				entry.set("bsdatevalue", value);
			} catch (ParseException ex) {
				logger.error("parseDate error,itemValue : {}", itemValue);
				throw new KDBizException(ResManager.loadKDString("项目【{0}】的值【{1}】日期格式不正确。", "CalResultSyncService_11", "swc-hsas-business", itemNumber, itemValue));
			}
		}else if(DataTypeEnum.NUMBERIC.getDbId() == dataTypeId) { //数值
			// Unlike salary items, business numbers use the item's scalelimit with fixed HALF_UP
			// rounding, and there is no format check first, so bad text throws
			// NumberFormatException.
			BigDecimal numValue = new BigDecimal(itemValue).setScale(itemObj.getInt("scalelimit"), RoundingMode.HALF_UP);
			entry.set("bsnumvalue", numValue);
		}else if(DataTypeEnum.AMOUNT.getDbId() == dataTypeId) {//金额
			// Amounts use the person's currency precision with HALF_UP. Calculated and original
			// amounts are the same, at rate 1.
			BigDecimal amountVal = new BigDecimal(itemValue).setScale(calPerson.getInt("currency.amtprecision"), RoundingMode.HALF_UP);
			entry.set("bscalamountvalue", amountVal);
			entry.set("bsoriamountvalue", amountVal);
			entry.set("bsexratevalue", BigDecimal.ONE);
			entry.set("bsexratetype", "0");
		}
	}
	
	/**
	 * 组装slEntry数据
	 *
	 * @param calPerson
	 * @param salaryItem
	 * @param itemValue
	 * @param slEntryList
	 * @param seq
	 */
	private static void assembleSlEntry(DynamicObject calPerson, DynamicObject salaryItem, String itemValue, DynamicObjectCollection slEntryList, int seq) {
		// Same conversion as the path taken when existItemMap is empty, but empty or "null" values
		// are skipped here instead of being checked for existence.
		if(SWCStringUtils.isEmpty(itemValue) || SWCStringUtils.equals("null",itemValue)){
			return;
		}
		String itemNumber = salaryItem.getString("number");
		DynamicObject entry = slEntryList.addNew();
		entry.set("seq", seq);
		entry.set("salaryitem",salaryItem.getLong("id"));
		entry.set("slstartdate", null);
		entry.set("slenddate", null);
		entry.set("resultcover", Boolean.FALSE);
		long dataTypeId = salaryItem.getLong("datatype.id");
		if(DataTypeEnum.STRING.getDbId() == dataTypeId) { //字符
			entry.set("textvalue", itemValue);
		}else if(DataTypeEnum.DATE.getDbId() == dataTypeId) {
			try {
				Date value = SWCDateTimeUtils.parseDate(itemValue);
				entry.set("datevalue", value);
			} catch (ParseException ex) {
				logger.error("parseDate error,itemValue : {}", itemValue);
				throw new KDBizException(ResManager.loadKDString("薪酬项目【{0}】的值【{1}】日期格式不正确。", "CalResultSyncService_7", "swc-hsas-business", itemNumber, itemValue));
			}
		}else if(DataTypeEnum.NUMBERIC.getDbId() == dataTypeId) { //数值
			// Scale and rounding come from the item's precision and rounding settings, as in the
			// path taken when existItemMap is empty.
			BigDecimal numValue = new BigDecimal(itemValue).setScale(ItemDataUtils.getScal(salaryItem.getLong("dataprecision.id")), ItemDataUtils.getRoundingMode(salaryItem.getLong("dataround.id")));
			entry.set("numvalue", numValue);
		}else if(DataTypeEnum.AMOUNT.getDbId()== dataTypeId) {//金额
			BigDecimal amountVal = new BigDecimal(itemValue).setScale(calPerson.getInt("currency.amtprecision"), ItemDataUtils.getRoundingMode(salaryItem.getLong("dataround.id")));
			entry.set("calamountvalue", amountVal);
			entry.set("oriamountvalue", amountVal);
			entry.set("exratevalue", BigDecimal.ONE);
			entry.set("exratetype", "0");
		}
	}
	
	/**
	 * 匹配或者创建CalTaskObj
	 *
	 * @param obj
	 * @param payRollGrpMap
	 * @param taskPropKeys
	 * @return
	 */
	private long matchOrCreateCalTaskObj(DynamicObject obj, Map<Long, DynamicObject> payRollGrpMap, List<String> taskPropKeys) {
		logger.info("matchTask begin");
		//1.匹配薪资核算组
		DynamicObject payRollGrp = obj.getDynamicObject("payrollgroup");
		if (payRollGrp == null) {
			payRollGrp = payRollGrpMap.get(obj.getLong("org.id"));
		}
		// The record's start and end dates drive the group-version, period and rule-version
		// lookups below.
		Date startDate = obj.getDate("startdate");
		Date endDate = obj.getDate("enddate");
		if (payRollGrp == null) {
			throw new KDBizException(ResManager.loadKDString("未匹配到薪资核算组。", "CalResultSyncService_0", "swc-hsas-business", new Object[0]));
		}
		//2.匹配薪资核算组版本
		DynamicObject payRollGrpV = this.getPayRollGrpV(payRollGrp, startDate, endDate);
		if (payRollGrpV == null) {
			throw new KDBizException(ResManager.loadKDString("未匹配到薪资核算组版本。", "CalResultSyncService_1", "swc-hsas-business", new Object[0]));
		}
		//3.匹配薪资核算场景
		DynamicObject payRollScene = obj.getDynamicObject("payrollscene");
		if (payRollScene == null) {
			payRollScene = this.matchPayRollScene(payRollGrpV, obj);
		}
		if (payRollScene == null) {
			throw new KDBizException(ResManager.loadKDString("未匹配到薪资核算场景。", "CalResultSyncService_2", "swc-hsas-business", new Object[0]));
		}
		//4.匹配薪资核算场景版本
		DynamicObject payRollSceneV = this.getPayRollSceV(payRollScene.getLong("id"));
		if (payRollSceneV == null) {
			throw new KDBizException(ResManager.loadKDString("未匹配到薪资核算场景版本。", "CalResultSyncService_3", "swc-hsas-business", new Object[0]));
		}
		//5.匹配核算期间类型
		DynamicObject periodType = obj.getDynamicObject("periodtype");
		if (periodType == null) {
			periodType = payRollSceneV.getDynamicObject("periodtype");
		}
		//6.匹配期间
		DynamicObject period = this.matchPeriod(periodType.getLong("id"), startDate, endDate);
		if (period == null) {
			throw new KDBizException(ResManager.loadKDString("根据算薪起止时间未匹配到期间，请先在页面创建。", "CalResultSyncService_4", "swc-hsas-business", new Object[0]));
		}
		//7.匹配计算规则版本
		DynamicObject calRule = obj.getDynamicObject("calrule");
		if (calRule == null) {
			calRule = payRollSceneV.getDynamicObject("calrule");
		}
		DynamicObject calRuleV = this.getCalRuleV(calRule.getLong("id"), startDate, endDate);
		if (calRuleV == null) {
			throw new KDBizException(ResManager.loadKDString("未匹配到计算规则版本。", "CalResultSyncService_5", "swc-hsas-business", new Object[0]));
		}
		// A missing or zero count is treated as run 1, so it matches tasks stored with calcount 1.
		int calCount = obj.getInt("calcount");
		if (calCount == 0) {
			calCount = 1;
		}
		//8.创建薪资核算任务数据
		DynamicObject taskObj = checkTaskIsExist(payRollGrp.getLong("id"), payRollScene.getLong("id"), period.getLong("id"), calCount);
		if (taskObj == null) {
			// The new task is only queued here. handleSyncData saves it later through
			// saveCalTaskData.
			taskObj = this.createCalPayRollTaskObj(payRollGrpV, payRollSceneV, periodType, period, calCount, calRuleV);
			this.setTaskExtPropValue(taskObj, obj, taskPropKeys);
			this.needSaveCalTaskList.add(taskObj);
			//薪资项目数据
			this.addTaskSalaryItemData(calRuleV.getLong("id"), taskObj.getLong("id"));
		} else {
			// For a reused task, the rule version and period data come from the stored task, not
			// from the freshly matched objects.
			this.addTaskSalaryItemData(taskObj.getLong("calrulev.id"), taskObj.getLong("id"));
			Map<String, Object> taskInfoMap = new HashMap<>(16);
			taskInfoMap.put("periodId", taskObj.getLong("period.id"));
			taskInfoMap.put("payrolldate", taskObj.getDate("payrolldate"));
			taskInfoMap.put("payrollgroupId", taskObj.getLong("payrollgroup.id"));
			taskInfoMap.put("startDate", taskObj.getDate("startdate"));
			taskInfoMap.put("endDate", taskObj.getDate("enddate"));
			calTaskMap.put(taskObj.getLong("id"), taskInfoMap);
		}
		logger.info("matchTask end");
		return taskObj.getLong("id");
	}
	
	/**
	 * 根据薪资核算组和薪资核算场景和期间检测薪资核算是否已经存在
	 *
	 * @param payRollGrpId
	 * @param payRollSceneId
	 * @param periodId
	 * @param calCount
	 * @return
	 */
	private DynamicObject checkTaskIsExist(long payRollGrpId, long payRollSceneId, long periodId, int calCount) {
		// Matches on group, scene, period and count, excludes disused tasks, and keeps only
		// tasktype "2". queryOriginalOne returns a single row.
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calpayrolltask");
		String fields = "id,name,payrollgroup.id,payrollscene.id,period.id,payrolldate,startdate,enddate,calrulev.id";
		QFilter filter = new QFilter("payrollgroup.id", "=", payRollGrpId);
		filter.and("payrollscene.id", "=", payRollSceneId);
		filter.and("period.id", "=", periodId);
		filter.and("taskstatus", "!=", CalPayrollTaskStateEnum.DISUSED.getCode());
		filter.and("tasktype", "=", "2");
		filter.and("calcount", "=", calCount);
		return helper.queryOriginalOne(fields, new QFilter[]{filter});
	}
	
	/**
	 * 添加薪资任务关联薪资项目数据
	 *
	 * @param calRuleVid
	 * @param calTaskId
	 */
	private void addTaskSalaryItemData(long calRuleVid, long calTaskId) {
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calrule");
		String fields = "id,calruleitementry,calruleitementry.salaryitem";
		QFilter filter = new QFilter("id", "=", calRuleVid);
		// Loads the rule version with its item entries. Items are keyed by number, so a repeated
		// number keeps the last entry.
		DynamicObject calRuleData = helper.loadOne(fields, new QFilter[]{filter});
		DynamicObjectCollection entryList = calRuleData.getDynamicObjectCollection("calruleitementry");
		Map<String, DynamicObject> salaryItemMap = new HashMap<>(entryList.size());
		DynamicObject salaryItem = null;
		for (DynamicObject entry : entryList) {
			salaryItem = entry.getDynamicObject("salaryitem");
			salaryItemMap.put(salaryItem.getString("number"), salaryItem);
		}
		taskSalaryItemMap.put(calTaskId, salaryItemMap);
	}
	
	
	/**
	 * 设置任务拓展属性字段值
	 *
	 * @param taskObj
	 * @param obj
	 * @param taskPropKeys
	 */
	private void setTaskExtPropValue(DynamicObject taskObj, DynamicObject obj, List<String> taskPropKeys) {
		if (SWCListUtils.isEmpty(taskPropKeys)) {
			return;
		}
		// Collects the task entity's property names, so keys without a matching property are
		// ignored instead of failing on set.
		Set<String> propKeys = taskObj.getDataEntityType().getProperties().stream().map(prop -> prop.getName()).collect(Collectors.toSet());
		String realPropKey = null;
		for (String propKey : taskPropKeys) {
			realPropKey = StringUtils.removeEnd(propKey, "_t");
			if (propKeys.contains(realPropKey)) {
				taskObj.set(realPropKey, obj.get(propKey));
			}
		}
	}
	
	/**
	 * 创建薪资核算任务对象数据
	 *
	 * @param payRollGrpV
	 * @param payRollSceneV
	 * @param periodType
	 * @param period
	 * @param calCount
	 * @param calRuleV
	 * @return
	 */
	private DynamicObject createCalPayRollTaskObj(DynamicObject payRollGrpV, DynamicObject payRollSceneV, DynamicObject periodType, DynamicObject period, int calCount, DynamicObject calRuleV) {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType("hsas_calpayrolltask");
		DynamicObject calTask = (DynamicObject) type.createInstance();
		calTask.set("calcount", calCount);
		// Group, scene and rule fields take the boid of their version, while the matching "v"
		// fields take the version id.
		calTask.set("payrollgroup", payRollGrpV.getLong("boid"));
		calTask.set("payrollgroupv", payRollGrpV.getLong("id"));
		calTask.set("country", payRollGrpV.getLong("country.id"));
		calTask.set("org", payRollGrpV.getLong("org.id"));
		calTask.set("payrollscene", payRollSceneV.getLong("boid"));
		calTask.set("payrollscenev", payRollSceneV.getLong("id"));
		calTask.set("calrule", calRuleV.getLong("boid"));
		calTask.set("calrulev", calRuleV.getLong("id"));
		calTask.set("aftercal", payRollSceneV.getString("aftercal"));
		calTask.set("callistviewv", PayRollTaskHelper.queryCalListViewVId(payRollSceneV.getLong("callistview.id")));
		// The name joins group, scene, period type, period and count with hyphens, as in
		// "G-S-Monthly-P01-1".
		String name = String.format("%s-%s-%s-%s-%s", payRollGrpV.getString("name"), payRollSceneV.getString("name"), periodType.getString("name"), period.getString("name"), calCount);
		calTask.set("ishandleproration", "0");
		// One generated id serves as both masterid and id. handleSyncData uses it as the key for
		// this task's persons and results.
		long payrollTaskId = DB.genLongId("hsas_calpayrolltask");
		calTask.set("masterid", payrollTaskId);
		calTask.set("id", payrollTaskId);
		// Names longer than 100 characters are cut to their first 99 characters.
		if (name.length() > 100) {
			name = name.substring(0, 99);
		}
		calTask.set("name", name);
		calTask.set("calpersoncount", 0);
		calTask.set("handlestate", "0");
		calTask.set("viewdetailfield", "0");
		calTask.set("tasktype", "2");
		calTask.set("islimitadd", Boolean.FALSE);
		calTask.set("isautoaddperson", Boolean.FALSE);
		calTask.set("tasknewtplhis", null);
		calTask.set("tasknewmethod", "2");
		calTask.set("taskstatus", CalPayrollTaskStateEnum.AUDIT.getCode());
		calTask.set("createtime", new Date());
		// Fills period-derived fields, the tracker row and the audit fields.
		setCalTaskPropValue(RequestContext.get().getCurrUserId(), calTask, period);
		PayRollTaskService payRollTaskService = PayRollTaskService.createInstance();
		// 考勤使用期间
		if (payRollSceneV != null && payRollSceneV.getBoolean("isenableatt")) {
			DynamicObject attPeriodObj = payRollTaskService.getAttDateRange(payRollSceneV, period, payRollSceneV.getDynamicObject("periodtype"));
			if (!SWCObjectUtils.isEmpty(attPeriodObj)) {
				calTask.set("ATTSTARTDATE", attPeriodObj.getDate("STARTDATE"));
				calTask.set("ATTENDDATE", attPeriodObj.getDate("ENDDATE"));
			}
		}
		// The number is generated by code rule after the other fields have been set.
		calTask.set("number", CodeRuleHelper.getNumber(calTask, null));
		// Tax dates are copied from the period only when the rule version's opentaxcal setting
		// turns on tax calculation through the engine.
		if (TaxCalServiceHelper.isOpenTaxCalByCalEngine(calRuleV.getString("opentaxcal"))) {
			calTask.set("TAXSTARTDATE", period.getDate("taxstartdate"));
			calTask.set("TAXENDDATE", period.getDate("taxenddate"));
		}
		// Registers the period data that handleCalPersonAndResult copies to persons and results
		// under the new task id.
		Map<String, Object> taskInfoMap = new HashMap<>(16);
		taskInfoMap.put("periodId", period.getLong("id"));
		taskInfoMap.put("payrolldate", period.getDate("perioddate"));
		taskInfoMap.put("payrollgroupId", payRollGrpV.getLong("boid"));
		taskInfoMap.put("startDate", period.getDate("startdate"));
		taskInfoMap.put("endDate", period.getDate("enddate"));
		calTaskMap.put(payrollTaskId, taskInfoMap);
		return calTask;
	}
	
	/**
	 * Copies period fields onto the task, adds the tracker row for creatorId, and resets the audit
	 * fields. The creator is set from the current request user.
	 */
	private void setCalTaskPropValue(Long creatorId, DynamicObject calTask, DynamicObject period) {
		calTask.set("period", period.getLong("id"));
		calTask.set("periodtype", period.getLong("periodtypeid"));
		calTask.set("calfrequency", period.getLong("periodcalfrequency.id"));
		calTask.set("startdate", period.getDate("startdate"));
		calTask.set("enddate", period.getDate("enddate"));
		calTask.set("exratedate", period.getDate("ratedate"));
		calTask.set("paydate", period.getDate("paydate"));
		// Year, month and year-display fields are set only when the period has a period date.
		// Otherwise they are left alone.
		Date payRollDate = period.getDate("perioddate");
		if (payRollDate != null) {
			int payrollYear = SWCDateTimeUtils.getYear(payRollDate);
			int month = SWCDateTimeUtils.getMonth(payRollDate);
			calTask.set("payrollyear", payrollYear);
			// The calendar starts at the current time and is moved to day 1 of the payroll month,
			// whose index is zero-based. Month 3 is set as index 2, while payrollmonth stores 3.
			Calendar calendar = Calendar.getInstance();
			calendar.set(payrollYear, month - 1, 1);
			calTask.set("payrollmonth", month);
			calTask.set("payrolldate", payRollDate);
			// payrollyearshow is a Date built from the payroll year and month. It is skipped when
			// the year is 0.
			if (payrollYear != 0) {
				calendar.set(Calendar.YEAR, payrollYear);
				calTask.set("payrollyearshow", calendar.getTime());
			}
		}
		//mulBaseField
		this.setMulBaseDataFieldValue(creatorId, calTask);
		calTask.set("creator", RequestContext.get().getCurrUserId());
		//修改人、修改时间、状态、禁用人、禁用时间、启用状态和数据索引。
		calTask.set("modifytime", null);
		calTask.set("modifier", 0L);
		calTask.set("status", "A");
		calTask.set("disabler", 0L);
		calTask.set("disabledate", null);
		calTask.set("enable", "1");
		calTask.set("index", 0);
		calTask.set("issyspreset", "0");
	}
	
	/**
	 * 设置多选基础资料控件的值
	 *
	 * @param currentUserId
	 * @param calTaskDy
	 */
	@SuppressWarnings("unchecked")
	private void setMulBaseDataFieldValue(Long currentUserId, DynamicObject calTaskDy) {
		// Adds one row to the multi-select "tracker" field. The row holds the user loaded from
		// cache by the given id.
		MulBasedataProp mulBasedataProp = (MulBasedataProp) calTaskDy.getDataEntityType().getProperties().get("tracker");
		DynamicObjectType subEntityType =  mulBasedataProp.getDynamicCollectionItemPropertyType();
		BasedataProp basedataProp = (BasedataProp)subEntityType.getProperties().get("fbasedataid");
		DynamicObjectCollection rows = (DynamicObjectCollection) mulBasedataProp.getValue(calTaskDy);
		DynamicObject newRow = new DynamicObject(subEntityType);
		rows.add(newRow);
		DynamicObject newBasedataObj = BusinessDataServiceHelper.loadSingleFromCache(currentUserId, basedataProp.getDynamicComplexPropertyType());
		basedataProp.setValue(newRow, newBasedataObj);
	}
	
	/**
	 * 匹配期间
	 *
	 * @param periodTypeId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	private DynamicObject matchPeriod(Long periodTypeId, Date startDate, Date endDate) {
		SWCDataServiceHelper periodHelper = new SWCDataServiceHelper("hsbs_calperiod");
		String fields = "id,name,periodtypeid,startdate,enddate,ratedate,periodyear,perioddate,paydate,periodcalfrequency.id,taxstartdate,taxenddate";
		// Keeps audited, enabled periods of the type that overlap the requested range: a period
		// starts on or before endDate and ends after startDate.
		QFilter filter = new QFilter("periodtypeid", "=", periodTypeId);
		filter.and("status", "=", "C");
		filter.and("enable", "=", "1");
		filter.and(new QFilter("startdate", "<=", endDate));
		filter.and(new QFilter("enddate", ">", startDate));
		DynamicObject[] periodArr = periodHelper.load(fields, new QFilter[]{filter});
		if (periodArr == null || periodArr.length == 0) {
			return null;
		}
		// A single overlap is returned without comparing dates.
		if (periodArr.length == 1) {
			return periodArr[0];
		}
		// 匹配到多个期间时，取起止日期完全一致的期间
		DynamicObject period = null;
		// With several overlaps, only a period whose start and end equal the request is taken. If
		// none does, the result is null and the caller raises its period error.
		for (DynamicObject obj : periodArr) {
			if (SWCDateUtils.isEqual(startDate, obj.getDate("startdate")) && SWCDateUtils.isEqual(endDate, obj.getDate("enddate"))) {
				period = obj;
				break;
			}
		}
		return period;
	}
	
	/**
	 * 获取计算规则版本
	 *
	 * @param calRuleId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	private DynamicObject getCalRuleV(long calRuleId, Date startDate, Date endDate) {
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calrule");
		// Selects a valid-status history version of the rule within the date filter, then takes
		// the one with the latest bsed.
		QFilter filter = new QFilter("boid", "=", calRuleId);
		filter.and(ImportTaskUtils.getDateFilter(startDate, endDate));
		filter.and(new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus()));
		BaseDataHisHelper.addHisVerFilter(filter);
		String fields = "id,boid,opentaxcal";
		return helper.queryOriginalOne(fields, new QFilter[]{filter}, "bsed desc");
	}
	
	/**
	 * 匹配薪资核算场景
	 *
	 * @param payRollGrpV
	 * @param data
	 * @return
	 */
	private DynamicObject matchPayRollScene(DynamicObject payRollGrpV, DynamicObject data) {
		// 薪资核算组的薪资核算场景分录
		DynamicObjectCollection payRollSceneEntrys = payRollGrpV.getDynamicObjectCollection("payrollsceneentry");
		// data -》 计算规则
		DynamicObject calRule = data.getDynamicObject("calrule");
		// 按场景的期间类型分组
		Map<Long, List<DynamicObject>> periodTypeIdMap = payRollSceneEntrys.stream().collect(Collectors.groupingBy(obj -> obj.getLong("payrollscene.periodtype.id")));
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_calperiodtype");
		// 根据期间类型和计算频率查询期间类型
		QFilter filter = new QFilter("id", "in", periodTypeIdMap.keySet());
		// Keeps only period types whose calculation frequency equals the record's.
		filter.and(new QFilter("calfrequency.id", "=", data.getLong("calfrequency.id")));
		DynamicObjectCollection periodList = helper.queryOriginalCollection("id", new QFilter[]{filter});
		// 得到所有满足期间类型和频率的期间类型id
		Set<Long> periodTypeIdSet = periodList.stream().map(obj -> obj.getLong("id")).collect(Collectors.toSet());
		// Returns the first entry in entry order whose period type qualifies. If the record names
		// a rule, the entry's scene must use that same rule. For example, rule 7 skips a
		// qualifying scene with rule 5 and takes a later one with rule 7.
		for (DynamicObject entry : payRollSceneEntrys) {
			// 匹配场景中的期间类型
			if (periodTypeIdSet.contains(entry.getLong("payrollscene.periodtype.id"))) {
				// data中存在计算规则，且与场景中的计算规则不相等时跳过此次
				if (calRule != null && calRule.getLong("id") != entry.getLong("payrollscene.calrule.id")) {
					continue;
				}
				return entry.getDynamicObject("payrollscene");
			}
		}
		return null;
	}
	
	/**
	 * 获取薪资核算场景版本
	 *
	 * @param payRollSceId
	 * @return
	 */
	private DynamicObject getPayRollSceV(Long payRollSceId) {
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_payrollscene");
		// Takes the current valid version of the scene, with no date range, unlike the group and
		// rule versions.
		QFilter filter = new QFilter("boid", "=", payRollSceId);
		filter.and(new QFilter("datastatus", "=", "1"));
		BaseDataHisHelper.addHisVerFilter(filter);
		String fields = "id,boid,calrule.id,callistview.id,aftercal,callistrule.id, isenableatt,islimitadd,groupcontent,periodtype.id,matchattperiod";
		return helper.loadOne(fields, new QFilter[]{filter});
	}
	
	/**
	 * 获取薪资核算组版本
	 *
	 * @param payRollGrp
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	private DynamicObject getPayRollGrpV(DynamicObject payRollGrp, Date startDate, Date endDate) {
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_payrollgrp");
		// Filters versions of this group by the record's dates and valid status, taking the latest
		// bsed when several match.
		QFilter filter = new QFilter("boid", "=", payRollGrp.getLong("id"));
		filter.and(ImportTaskUtils.getDateFilter(startDate, endDate));
		filter.and(new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus()));
		BaseDataHisHelper.addHisVerFilter(filter);
		String fields = "id,country.id,boid,payrollsceneentry,payrollsceneentry.payrollscene,org";
		return helper.loadOne(fields, new QFilter[]{filter}, "bsed desc");
	}
	
	/**
	 * 获取人力组织对应的核算组
	 *
	 * @param orgIdSet
	 * @return
	 */
	private Map<Long, DynamicObject> getPayRollGrpMapByOrg(Set<Long> orgIdSet) {
		// Null or empty input returns an empty map, so every record must then name its own group.
		if (orgIdSet == null || orgIdSet.isEmpty()) {
			return new HashMap<>(0);
		}
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_payrollgrp");
		String fields = "id,number,name,org.id";
		QFilter filter = new QFilter("org.id", "in", orgIdSet);
		filter.and(new QFilter("status", "=", "C"));
		filter.and(new QFilter("enable", "=", "1"));
		filter.and(BaseDataHisHelper.getHisCurrFilter());
		// Rows come newest first, so for each organization only its most recently created audited,
		// enabled group is kept.
		DynamicObjectCollection payRollGrps = helper.queryColl(fields, new QFilter[]{filter}, "createtime desc");
		Map<Long, DynamicObject> payRollGrpMap = new HashMap<>(16);
		for (DynamicObject obj : payRollGrps) {
			if (payRollGrpMap.containsKey(obj.getLong("org.id"))) {
				continue;
			}
			payRollGrpMap.put(obj.getLong("org.id"), obj);
		}
		return payRollGrpMap;
	}
}
