/*
 * Stand-in for the host platform: system parameters, read from the JVM system properties of the
 * same name.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;

public class SystemParamServiceHelper {
	
	public static Map<String, String> loadCustomParameterFromCache(CustomParam customParam) {
		Map<String, String> params = new HashMap<>(4);
		for (String key : customParam.getSearchKeySet()) {
			if (System.getProperty(key) != null) {
				params.put(key, System.getProperty(key));
			}
		}
		return params;
	}
}
