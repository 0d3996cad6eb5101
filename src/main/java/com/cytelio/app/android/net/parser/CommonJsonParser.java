/*
 * Turns a server response into a JsonBeanBase subclass chosen by the caller. Both parse overloads
 * read result_code and result_desc. They hand the object to parseData when the code equals
 * NET_CODE_SUCCESS and to parseBussError otherwise, then copy code and desc onto the bean.
 * Subclasses change how a success payload is mapped by overriding parseData.
 */
package com.cytelio.app.android.net.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.bean.JsonBeanBase;

import org.json.JSONObject;

/**
 * Json通用解析类
 * @FileName: com.cytelio.app.android.net.parser.CommonJsonParser.java
 */
public class CommonJsonParser {
	
	/**
	 * Returns null for null input or any failure. A missing result_code or result_desc makes
	 * getString throw, and a null bean from either helper makes the setter calls throw; both end
	 * in the catch.
	 */
	public JsonBeanBase parse(JSONObject jsondata,Class<? extends JsonBeanBase> clz) {
		JsonBeanBase jsonBean = null;
		
		if (jsondata == null) {
			return null ;
		}

		SystemLog.debug("CommonJsonParser", "parse", "response : " + jsondata);
		try {

			// 读取返回码
			String code = jsondata.getString("result_code");
			String desc = jsondata.getString("result_desc");
			if (NetConstValue.NET_CODE_SUCCESS.equals(code)) {
				jsonBean = parseData(jsondata,clz);
			} else {
				jsonBean = parseBussError(clz);
			}
			jsonBean.setResult_desc(desc);
			jsonBean.setResult_code(code);

		} catch (Exception ex) {
			SystemLog.error("CommonJsonParser","parse", ex.toString());
			jsonBean = null;
		}
		return jsonBean;
	}

	/**
	 * Works like the JSONObject overload once the text is parsed. Text that is not a JSON object
	 * throws in the constructor and yields null.
	 */
	public JsonBeanBase parse(String respdata,Class<? extends JsonBeanBase> clz) {
		JsonBeanBase jsonBean = null;
		if (respdata == null) {
			return null ;
		}

		SystemLog.debug("CommonJsonParser", "parse", "response : " + respdata);
		try {

			// 读取返回码
			JSONObject jsondata = new JSONObject(respdata);
			String code = jsondata.getString("result_code");
			String desc = jsondata.getString("result_desc");
			if (NetConstValue.NET_CODE_SUCCESS.equals(code)) {
				jsonBean = parseData(jsondata,clz);
			} else {
				jsonBean = parseBussError(clz);
			}
			jsonBean.setResult_desc(desc);
			jsonBean.setResult_code(code);

		} catch (Exception ex) {
			SystemLog.error("CommonJsonParser","parse", ex.toString());
			jsonBean = null;
		}
		return jsonBean;
	}

	/**
	 * 解析成功的业务逻辑处理
	 * @param jsonObject
	 * @return
	 */
	protected JsonBeanBase parseData(JSONObject jsonObject,Class<? extends JsonBeanBase> clz) {

		try {
			// Without result_data the bean is a blank instance built through its no-argument
			// constructor, so every field keeps its default.
			if(!jsonObject.has("result_data")){
				SystemLog.error("CommonJsonParser","parse", "no business data");
				return clz.newInstance();
			}
			GsonBuilder builder = new GsonBuilder();
		    // Date fields are read from strings in this pattern. A result_data that is not an
		    // object makes getJSONObject throw, and the method then returns null.
		    builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		    Gson g = builder.create();
		    return g.fromJson(jsonObject.getJSONObject("result_data").toString(), clz);

		} catch (Exception ex) {
			SystemLog.error("CommonJsonParser","parse", ex.toString());
			ex.printStackTrace();
		}

		return null ;
	}

	

	/**
	 * 解析错误后的错误处理
	 * @param clz
	 */
	protected JsonBeanBase parseBussError(Class<? extends JsonBeanBase> clz){
		try{
			// A failed response gets an empty bean so parse can still attach the code and
			// description to it.
			return clz.newInstance();
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
	    }
	}
}
