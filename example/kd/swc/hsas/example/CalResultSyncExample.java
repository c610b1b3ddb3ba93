package kd.swc.hsas.example;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsas.business.calresult.sync.CalResultSyncService;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * Plays the caller of CalResultSyncService: loads the base data, logs its user in, syncs each
 * persons file in one call and prints the stored tasks, trackers, persons, results and entries.
 * Arguments: the base-data SQL file, then persons files and item categories such as
 * slItem:basePay=SI001.
 */
public class CalResultSyncExample {
	
	/**
	 * The user of the base data.
	 */
	public static final long USER_ID = 1L;
	
	private static final String[] TABLES = {"t_hsas_calpayrolltask", "t_tracker", "t_hsas_calperson", "t_hsas_caltable",
			"t_hsas_caltableentry", "t_hsas_calbsentry", "t_hsas_calspentry", "t_hsas_calbcentry"};
	
	public static void main(String[] args) throws Exception {
		DB.update(null, "runscript from ?", new Object[]{args[0]});
		RequestContext.get().setCurrUserId(USER_ID);
		Map<String, Map<String, String>> itemCategoryMap = new HashMap<>(4);
		List<String> personFiles = new ArrayList<>(4);
		for (String arg : Arrays.asList(args).subList(1, args.length)) {
			String[] item = arg.split("[:=]");
			if (item.length == 3) {
				itemCategoryMap.computeIfAbsent(item[0], key -> new HashMap<>(4)).put(item[1], item[2]);
			} else {
				personFiles.add(arg);
			}
		}
		for (String personFile : personFiles) {
			System.out.println("== sync " + personFile);
			try {
				sync(Files.readAllLines(Paths.get(personFile)), itemCategoryMap);
			} catch (RuntimeException ex) {
				System.out.println("error: " + ex.getMessage());
			}
		}
		for (String table : TABLES) {
			System.out.println("== " + table);
			for (Map<String, Object> row : DB.query("select * from " + table)) {
				row.values().removeIf(Objects::isNull);
				System.out.println(row);
			}
		}
	}
	
	/**
	 * Syncs tab-separated persons. The header names the group key, then hsas_calperson properties
	 * and task extension keys ending in _t; a reference is given by id, a date as yyyy-MM-dd.
	 */
	public static void sync(List<String> lines, Map<String, Map<String, String>> itemCategoryMap) throws ParseException {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType("hsas_calperson");
		String[] header = lines.get(0).split("\t");
		Map<String, List<DynamicObject>> taskMap = new LinkedHashMap<>(4);
		Set<Long> orgIdSet = new HashSet<>(4);
		for (String line : lines.subList(1, lines.size())) {
			String[] cells = line.split("\t");
			DynamicObject person = (DynamicObject) type.createInstance();
			person.set("id", DB.genLongId("hsas_calperson"));
			for (int i = 1; i < cells.length; i++) {
				IDataEntityProperty prop = type.getProperties().get(header[i]);
				Object value = cells[i];
				if (cells[i].isEmpty()) {
					continue;
				} else if (prop instanceof BasedataProp) {
					value = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(cells[i]), ((BasedataProp) prop).getDynamicComplexPropertyType());
				} else if (cells[i].matches("\\d{4}-\\d{2}-\\d{2}")) {
					value = SWCDateTimeUtils.parseDate(cells[i]);
				} else if (cells[i].matches("\\d+")) {
					value = Long.valueOf(cells[i]);
				}
				person.set(header[i], value);
			}
			orgIdSet.add(person.getLong("org.id"));
			taskMap.computeIfAbsent(cells[0], key -> new ArrayList<>(4)).add(person);
		}
		List<String> propertyKeys = Arrays.asList(header).subList(1, header.length);
		if (itemCategoryMap.isEmpty()) {
			new CalResultSyncService().handleSyncData(taskMap, orgIdSet, propertyKeys);
		} else {
			new CalResultSyncService().handleSyncData(itemCategoryMap, taskMap, orgIdSet, propertyKeys);
		}
	}
}
