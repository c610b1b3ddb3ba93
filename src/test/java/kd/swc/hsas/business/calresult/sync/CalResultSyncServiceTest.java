/*
 * Drives the sync end to end through CalResultSyncExample.sync and checks the stored rows with
 * SQL. Each test rebuilds the database from the schema and base-data scripts with the example's
 * user logged in, so no test sees another's rows. Persons come from tsv files under example, or
 * from one-line tables built by syncPerson, and item categories go in as a map. The value helper
 * reads one cell, so most assertions compare several columns joined with '|' as one string.
 */
package kd.swc.hsas.business.calresult.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.swc.hsas.example.CalResultSyncExample;

/**
 * Runs CalResultSyncService as the example joins it, on the example's base data.
 */
public class CalResultSyncServiceTest {
	
	/**
	 * syncPerson fills the columns after group and employee in this order; item values such as
	 * SI001:1 land in calresult_tag, and its rows stop there, so remark_t stays absent.
	 */
	private static final String HEADER = "group\temployee\torg\tcurrency\tpayrollgroup\tstartdate\tenddate\tcalfrequency\tcalresult_tag\tremark_t";
	
	@BeforeEach
	void loadBaseData() {
		// Dropping everything first lets the scripts rerun without leftover rows or objects, such
		// as the check constraint one bad-input case adds.
		DB.update(null, "drop all objects", null);
		DB.update(null, "runscript from 'classpath:schema.sql'", null);
		DB.update(null, "runscript from 'example/base-data.sql'", null);
		// Logs in the example's user, as the example's main does before syncing.
		RequestContext.get().setCurrUserId(CalResultSyncExample.USER_ID);
	}
	
	@Test
	void syncCreatesTaskPersonsAndTypedResults() throws Exception {
		sync("persons.tsv", new HashMap<>());
		// Both persons of persons.tsv share one task; the joined columns are name, period, payroll
		// year and month, attendance and tax ranges, person count and rule version.
		assertEquals("Office payroll-Monthly pay-Monthly-2026-11-1|82|2026|11|2026-10-01|2026-10-31|2026-11-01|2026-11-30|2|141",
				value("select concat_ws('|', fname, fperiodid, fpayrollyear, fpayrollmonth, fattstartdate, fattenddate, ftaxstartdate, ftaxenddate, fcalpersoncount, fcalrulevid) from t_hsas_calpayrolltask"));
		// Serial 0001 shows a fresh number from the code rule for today, whatever today is.
		assertTrue(value("select fnumber from t_hsas_calpayrolltask").matches("CT\\d{8}-0001"));
		assertEquals("1", value("select fbasedataid from t_tracker"));
		// The calculation and pay states expected here are the codes of CalStateEnum.APPROVAL and
		// PayStateEnum.UNCREATE.
		assertEquals("180|181|8|0", value("select concat_ws('|', fsalaryfileid, fsalaryfilevid, fcalstatus, fpaystatus) from t_hsas_calperson where femployeeid = 41"));
		// With no salary file found the column stays null, which String.valueOf renders as "null".
		assertEquals("null", value("select fsalaryfileid from t_hsas_calperson where femployeeid = 43"));
		// Each person points to a result row that belongs to its own task.
		assertEquals("2", value("select count(1) from t_hsas_calperson p join t_hsas_caltable t on t.fid = p.fcalresultid and t.fcaltaskid = p.fcaltaskid"));
		// Inside concat_ws the numbers are already text, so value does not strip them and ten
		// decimals remain.
		assertEquals("12345.6800000000|2026-11-30|7.2500000000|R&D at 10:30",
				value("select concat_ws('|', max(fcalamountvalue), max(fdatevalue), max(fnumvalue), max(ftextvalue)) from t_hsas_caltableentry"));
	}
	
	@Test
	void syncIntoExistingTaskRecountsAllPersons() throws Exception {
		sync("persons.tsv", new HashMap<>());
		sync("more-persons.tsv", new HashMap<>());
		// One task, and its count covers the persons of both files, not only those of the second
		// sync.
		assertEquals("1|4", value("select concat_ws('|', count(1), max(fcalpersoncount)) from t_hsas_calpayrolltask"));
	}
	
	@Test
	void itemCategoriesFillTheirEntryLists() throws Exception {
		Map<String, Map<String, String>> itemCategoryMap = Map.of("slItem", Map.of("basePay", "SI001"), "bsItem", Map.of("overtime", "BI001"),
				"spItem", Map.of("attDays", "SP001"), "ftItem", Map.of("insBase", "FT001"));
		sync("categories.tsv", itemCategoryMap);
		// Exactly one row reaches the result entries; the other categories fill the bs, sp and bc
		// entry tables checked below.
		assertEquals("1|5000.0000000000", value("select concat_ws('|', count(1), max(fcalamountvalue)) from t_hsas_caltableentry"));
		assertEquals("12.4000000000|2026-11-30", value("select concat_ws('|', fbsnumvalue, fbsenddate) from t_hsas_calbsentry"));
		assertEquals("21.5", value("select fspnumvalue from t_hsas_calspentry"));
		assertEquals("1|8000.0000000000", value("select concat_ws('|', count(1), max(fbcnumvalue)) from t_hsas_calbcentry"));
	}
	
	@Test
	void separatorsComeFromSystemParameters() throws Exception {
		System.setProperty("SWC_HSAS_SYNCDATAGROUPSPLITKEY", ";");
		System.setProperty("SWC_HSAS_SYNCDATAKEYVALUESPLITKEY", "=");
		try {
			sync("separators.tsv", new HashMap<>());
		} finally {
			// Cleared in finally so later tests get the default separators even when the sync
			// throws.
			System.clearProperty("SWC_HSAS_SYNCDATAGROUPSPLITKEY");
			System.clearProperty("SWC_HSAS_SYNCDATAKEYVALUESPLITKEY");
		}
		// With '=' splitting key from value, the colon in a:b stays inside the stored text.
		assertEquals("3|a:b", value("select concat_ws('|', count(1), max(ftextvalue)) from t_hsas_caltableentry"));
	}
	
	@Test
	void extensionFieldsSetTaskPropertiesThatExist() throws Exception {
		CalResultSyncExample.sync(Arrays.asList("group\temployee\torg\tcurrency\tstartdate\tenddate\tcalfrequency\tremark_t\tnosuch_t",
				"A\t41\t10\t30\t2026-11-01\t2026-11-30\t50\tnote\tx"), new HashMap<>());
		// nosuch_t names no task property and is passed over without error.
		assertEquals("note", value("select fremark from t_hsas_calpayrolltask"));
	}
	
	@Test
	void groupsResolvingToOneNewTaskEndInIt() throws Exception {
		sync("persons.tsv", new HashMap<>());
		sync("two-groups.tsv", new HashMap<>());
		// The last digit 2 follows the 0001 of the first sync's task, and both groups end in that
		// one task.
		assertEquals("1|2|2", value("select concat_ws('|', count(1), max(fcalpersoncount), max(right(fnumber, 1))) from t_hsas_calpayrolltask where fperiodid = 83"));
		assertEquals("2", value("select count(1) from t_hsas_calperson p join t_hsas_caltable t on t.fid = p.fcalresultid and t.fcaltaskid = p.fcaltaskid where p.fcalperiodid = 83"));
	}
	
	@Test
	void groupIsTheOrganisationsNewestAuditedEnabledOne() throws Exception {
		// 172 is newer but has status A, and 173 has status C but an older create time, so neither
		// should displace group 170 of the base data.
		DB.update(null, "insert into t_hsas_payrollgrp (fid, fboid, fiscurrentversion, forgid, fstatus, fenable, fcreatetime) values"
				+ " (172, 172, '1', 10, 'A', '1', '2026-06-01'), (173, 173, '1', 10, 'C', '1', '2025-01-01')", null);
		// The empty payrollgroup cell leaves the property unset.
		syncPerson("10,30,,2026-11-01,2026-11-30,50,SI001:1");
		assertEquals("170", value("select fpayrollgroupid from t_hsas_calpayrolltask"));
	}
	
	@Test
	void sceneMatchesTheRecordsRulePeriodMatchesExactlyAndRuleVersionIsValid() throws Exception {
		// 142 is a record of its own and 143 a version of rule 140 with data status 0; version 141
		// must still be chosen.
		DB.update(null, "insert into t_hsas_calrule (fid, fboid, fiscurrentversion, fdatastatus, fbsed, fbsled, fopentaxcal) values"
				+ " (142, 142, '1', '1', '2026-01-01', '2999-12-31', '1'), (143, 140, '0', '0', '2026-06-01', '2999-12-31', '0')", null);
		DB.update(null, "insert into t_hsas_payrollscene (fid, fboid, fiscurrentversion, fcalruleid, fperiodtypeid) values (162, 162, '1', 142, 70)", null);
		DB.update(null, "insert into t_payrollsceneentry values (0, 0, 171, 162)", null);
		// Scene 162 uses rule 142, and period 80 only overlaps the November dates; scene 160 and
		// period 82 are expected instead.
		DB.update(null, "insert into t_hsbs_calperiod (fid, fperiodtypeid, fstatus, fenable, fstartdate, fenddate) values (80, 70, 'C', '1', '2026-11-16', '2026-12-15')", null);
		CalResultSyncExample.sync(Arrays.asList("group\temployee\torg\tcurrency\tcalrule\tstartdate\tenddate\tcalfrequency",
				"A\t41\t10\t30\t140\t2026-11-01\t2026-11-30\t50"), new HashMap<>());
		assertEquals("160|82|141", value("select concat_ws('|', fpayrollsceneid, fperiodid, fcalrulevid) from t_hsas_calpayrolltask"));
	}
	
	@Test
	void attendanceRangeIsThePeriodBeforeOrThePeriodItself() throws Exception {
		syncPerson("10,30,,2026-10-01,2026-10-31,50,SI001:1");
		// In October no earlier period exists, so its attendance start stays null and prints as
		// '-'; after this update December uses its own start.
		DB.update(null, "update t_hsas_payrollscene set fmatchattperiod = '1'", null);
		syncPerson("10,30,,2026-12-01,2026-12-31,50,SI001:1");
		assertEquals("-|2026-12-01", value("select listagg(coalesce(cast(fattstartdate as varchar), '-'), '|') within group (order by fperiodid) from t_hsas_calpayrolltask"));
	}
	
	@Test
	void salaryFileIsTheVersionInForce() throws Exception {
		// This version of employee 43 ended in June, so the date filter of ImportTaskUtils leaves
		// it out.
		DB.update(null, "insert into t_hsas_salaryfile values (184, 184, '0', '1', '2026-01-01', '2026-06-30', 'SF003', 43, 170)", null);
		sync("persons.tsv", new HashMap<>());
		assertEquals("null", value("select fsalaryfilevid from t_hsas_calperson where femployeeid = 43"));
	}
	
	/**
	 * Each row gives optional setup SQL, the person cells, an optional category=item pair and the
	 * expected message prefix; an empty field arrives as null.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', quoteCharacter = '"', value = {
			"| 99,30,,2026-11-01,2026-11-30,50,SI001:1 | | 未匹配到薪资核算组。",
			"update t_hsas_payrollgrp set fbsled = '2026-06-30' where fid = 171 | 10,30,,2026-11-01,2026-11-30,50,SI001:1 | | 未匹配到薪资核算组版本。",
			"| 10,30,,2026-11-01,2026-11-30,51,SI001:1 | | 未匹配到薪资核算场景。",
			"update t_hsas_payrollscene set fdatastatus = '2' where fid = 161 | 10,30,,2026-11-01,2026-11-30,50,SI001:1 | | 未匹配到薪资核算场景版本。",
			"| 10,30,,2027-05-01,2027-05-31,50,SI001:1 | | 根据算薪起止时间未匹配到期间，请先在页面创建。",
			"update t_hsas_calrule set fbsed = '2027-01-01' where fid = 141 | 10,30,,2026-11-01,2026-11-30,50,SI001:1 | | 未匹配到计算规则版本。",
			"| 10,30,,2026-11-01,2026-11-30,50,SI005:1 | | 薪酬项目【SI005】不存在或不是可用状态，请核对。",
			"| 10,30,,2026-11-01,2026-11-30,50,SI002:2026-02-30 | | 薪酬项目【SI002】的值【2026-02-30】日期格式不正确。",
			"| 10,30,,2026-11-01,2026-11-30,50,x:1.2.3 | spItem=SP001 | 项目【SP001】的值【1.2.3】格式不正确。",
			"| 10,30,,2026-11-01,2026-11-30,50,x:12a | ftItem=FT001 | 项目【FT001】的值【12a】格式不正确。",
			"alter table t_hsas_calpayrolltask add constraint c_fail check (fcalcount < 0) | 10,30,,2026-11-01,2026-11-30,50,SI001:1 | | 保存薪资核算任务失败，原因如下：",
			"| 10,30,,2026-11-01,2026-11-30,50,SI001:100000000000000 | | Value too long"})
	void badInputRaisesItsMessage(String sql, String person, String item, String message) {
		if (sql != null) {
			DB.update(null, sql, null);
		}
		Map<String, Map<String, String>> itemCategoryMap = new HashMap<>();
		if (item != null) {
			// The item is put under key x, matching the x: prefix of the value cell in those rows.
			itemCategoryMap.put(item.split("=")[0], Map.of("x", item.split("=")[1]));
		}
		KDBizException ex = assertThrows(KDBizException.class, () -> syncPerson(person, itemCategoryMap));
		// A prefix match, as some messages go on with details; the full message is printed when it
		// fails.
		assertTrue(ex.getMessage().startsWith(message), ex.getMessage());
	}
	
	private static void syncPerson(String person) throws Exception {
		syncPerson(person, new HashMap<>());
	}
	
	/**
	 * Syncs one person of employee 41; person lists the cells from org on, comma-separated.
	 */
	private static void syncPerson(String person, Map<String, Map<String, String>> itemCategoryMap) throws Exception {
		// Employee 41 is fixed; commas become tabs, and an empty part between commas gives an
		// empty cell that sync skips.
		CalResultSyncExample.sync(Arrays.asList(HEADER, "A\t41\t" + person.replace(',', '\t')), itemCategoryMap);
	}
	
	private static void sync(String file, Map<String, Map<String, String>> itemCategoryMap) throws Exception {
		// Files are read from the example directory, relative to the working directory.
		CalResultSyncExample.sync(Files.readAllLines(Paths.get("example", file)), itemCategoryMap);
	}
	
	/**
	 * The first column of the first row, numbers without trailing zeros.
	 */
	private static String value(String sql, Object... params) {
		// Throws when the query returns no rows.
		Object value = DB.query(sql, params).get(0).values().iterator().next();
		// Stripping turns a lone 21.50 into 21.5.
		return value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : String.valueOf(value);
	}
}
