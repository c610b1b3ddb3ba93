package kd.swc.hsbp.business.coderule;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 编码规则工具类
 */
public class CodeRuleHelper {
	
	/**
	 * The next number of the entity's code rule: its prefix, today's date and a four-digit serial
	 * that counts on from the numbers stored, such as "CT20261216-0001". Null when the entity has
	 * no code rule.
	 */
	public static String getNumber(DynamicObject dataObject, String orgId) {
		String entityName = dataObject.getDataEntityType().getName();
		DynamicObject codeRule = new SWCDataServiceHelper("bos_coderule").queryOriginalOne("prefix", new QFilter[]{new QFilter("bizobject", "=", entityName)});
		if (codeRule == null) {
			return null;
		}
		String prefix = codeRule.getString("prefix") + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-";
		DynamicObject last = new SWCDataServiceHelper(entityName).queryOriginalOne("number", new QFilter[]{new QFilter("number", "like", prefix + "%")}, "number desc");
		int serial = last == null ? 1 : Integer.parseInt(last.getString("number").substring(prefix.length())) + 1;
		return String.format("%s%04d", prefix, serial);
	}
}
