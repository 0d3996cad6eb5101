/*
 * Parses a success response that still requires result_data, but maps the whole response object
 * onto the bean class rather than only result_data. Fields named after top-level keys are filled
 * as well. The rest of the flow is inherited from CommonJsonParser.
 */
package com.cytelio.app.android.net.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.bean.JsonBeanBase;

import org.json.JSONObject;

/**
 * 对返回的数据进行解析，其余字段丢弃（目前只解析了数组）
 * @FileName: com.cytelio.app.android.net.parser.CommonResultArrayJsonParser.java
 */
public class CommonResultArrayJsonParser extends CommonJsonParser {
	
	// 直接用整个响应对象解析，而不只是 result_data
	@Override
	protected JsonBeanBase parseData(JSONObject jsonObject,Class<? extends JsonBeanBase> clz) {
		
		try {
			// Missing result_data yields a blank instance, as in the parent.
			if(!jsonObject.has("result_data")){
				SystemLog.error("CommonResultArrayJsonParser","parse", "no business data");
				return clz.newInstance();
			}
			GsonBuilder builder = new GsonBuilder();
		    builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		    Gson g = builder.create();
		    return g.fromJson(jsonObject.toString(), clz);

		} catch (Exception ex) {
			SystemLog.error("CommonResultArrayJsonParser","parse", ex.toString());
			ex.printStackTrace();
		}

		return null ;
	}
}
