/*
 * Robolectric tests for CommonJsonParser, CommonResultArrayJsonParser and InitDataCache. Both
 * parsers copy the outer result_code and result_desc onto the bean and read result_data only when
 * the code is "100". CommonJsonParser expects an object there, while the array parser expects a
 * list and stores it in getResult_data. Malformed input, meaning null, non-JSON text, a missing
 * code or description, or data whose shape does not fit the bean, yields null. A valid envelope
 * without result_data still yields a bean. The cache tests show one entry per url path with the
 * query ignored, persisted so that a second instance reads it.
 */
package com.cytelio.app.android.net.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cytelio.app.android.cache.InitDataCache;
import com.cytelio.app.android.net.bean.CheckVersionBean;
import com.cytelio.app.android.net.bean.InvertListBean;
import com.cytelio.app.android.net.bean.LoanListByGroupBean;
import com.cytelio.app.android.net.bean.ProjectTypeBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

/**
 * The path every response takes: the parsers that turn it into a bean, and the cache that keeps
 * it by url.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	/**
	 * Parses expected times with the responses' pattern in the default time zone, for comparison
	 * with the beans' date fields.
	 */
	private static SimpleDateFormat serverDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Test
	public void code100ReadsResultDataAndKeepsTheOuterCodeAndDesc() throws Exception {
		// The nested result_code "999" inside result_data checks that the outer envelope's code
		// wins on the bean.
		String resp = "{\"result_code\":\"100\",\"result_desc\":\"成功\",\"result_data\":{"
				+ "\"result_code\":\"999\",\"total\":2,\"items\":[{\"user\":{\"mobileNumber\":\"138****1234\"},"
				+ "\"investMoney\":500.5,\"time\":\"2015-06-01 19:30:05\",\"loan\":{\"rate\":0.085}}]}}";
		InvertListBean bean = (InvertListBean) new CommonJsonParser().parse(resp, InvertListBean.class);
		assertEquals("100", bean.getResult_code());
		assertEquals("成功", bean.getResult_desc());
		assertEquals(2, bean.getTotal());
		InvertListBean.InvertInfo item = bean.getItems().get(0);
		assertEquals("138****1234", item.getUser().getMobileNumber());
		// Compared with a delta of 0, so these numbers must come through the parser exactly.
		assertEquals(500.5, item.getInvestMoney(), 0);
		assertEquals(serverDate().parse("2015-06-01 19:30:05"), item.getTime());
		assertEquals(0.085, item.getLoan().getRate(), 0);

		// The JSONObject overload follows the same rules.
		CheckVersionBean ver = (CheckVersionBean) new CommonJsonParser().parse(new JSONObject(
				"{\"result_code\":\"100\",\"result_desc\":\"\",\"result_data\":{\"versionCode\":7,"
				+ "\"versionName\":\"1.7\",\"updatePath\":\"http://h/a.apk\"}}"), CheckVersionBean.class);
		assertEquals("100", ver.getResult_code());
		assertEquals(7, ver.getVersionCode());
		assertEquals("1.7", ver.getVersionName());
		assertEquals("http://h/a.apk", ver.getUpdatePath());
	}

	@Test
	public void otherCodeOrNoResultDataGivesAnEmptyBeanCarryingTheCode() throws Exception {
		CommonJsonParser parser = new CommonJsonParser();
		// Any code but "100" leaves result_data unread.
		CheckVersionBean err = (CheckVersionBean) parser.parse("{\"result_code\":\"406\",\"result_desc\":\"密码错误\","
				+ "\"result_data\":{\"versionCode\":7,\"versionName\":\"1.7\"}}", CheckVersionBean.class);
		assertEquals("406", err.getResult_code());
		assertEquals("密码错误", err.getResult_desc());
		// With result_data skipped, the bean keeps Java defaults: 0 for the int and null for the
		// string.
		assertEquals(0, err.getVersionCode());
		assertNull(err.getVersionName());

		err = (CheckVersionBean) parser.parse(new JSONObject("{\"result_code\":\"203\",\"result_desc\":\"x\","
				+ "\"result_data\":{\"versionCode\":7}}"), CheckVersionBean.class);
		assertEquals("203", err.getResult_code());
		assertEquals(0, err.getVersionCode());

		// "100" without result_data is still a bean, not null.
		CheckVersionBean empty = (CheckVersionBean) parser.parse("{\"result_code\":\"100\",\"result_desc\":\"ok\"}",
				CheckVersionBean.class);
		assertEquals("100", empty.getResult_code());
		assertEquals("ok", empty.getResult_desc());
		assertNull(empty.getVersionName());

		// The array parser likewise returns a bean with a null list, not a null bean, when
		// result_data is absent.
		LoanListByGroupBean noList = (LoanListByGroupBean) new CommonResultArrayJsonParser().parse(
				"{\"result_code\":\"100\",\"result_desc\":\"ok\"}", LoanListByGroupBean.class);
		assertEquals("100", noList.getResult_code());
		assertNull(noList.getResult_data());
	}

	@Test
	public void malformedResponsesGiveNull() throws Exception {
		CommonJsonParser parser = new CommonJsonParser();
		// The casts choose between the String and JSONObject overloads; both return null for null
		// input.
		assertNull(parser.parse((String) null, CheckVersionBean.class));
		assertNull(parser.parse((JSONObject) null, CheckVersionBean.class));
		// A non-JSON body, such as a gateway error page, gives null rather than an exception.
		assertNull(parser.parse("<html>502 Bad Gateway</html>", CheckVersionBean.class));
		// result_code and result_desc are both required.
		assertNull(parser.parse("{\"result_code\":\"100\",\"result_data\":{}}", CheckVersionBean.class));
		assertNull(parser.parse(new JSONObject("{\"result_desc\":\"ok\"}"), CheckVersionBean.class));
		// CommonJsonParser wants an object in result_data; a list is the array parser's job.
		assertNull(parser.parse("{\"result_code\":\"100\",\"result_desc\":\"\",\"result_data\":[{}]}",
				LoanListByGroupBean.class));
		// The array parser fails the same way when a field does not fit the bean.
		assertNull(new CommonResultArrayJsonParser().parse("{\"result_code\":\"100\",\"result_desc\":\"\","
				+ "\"result_data\":[{\"items\":{}}]}", LoanListByGroupBean.class));
	}

	@Test
	public void arrayParserReadsTheTopLevelList() throws Exception {
		// Two groups: the first has one loan, and the second has an empty items array.
		String resp = "{\"result_code\":\"100\",\"result_desc\":\"ok\",\"result_data\":["
				+ "{\"projectTypeId\":\"1\",\"projectTypeName\":\"新手专享\",\"items\":[{\"id\":\"L9\",\"rate\":0.12,"
				+ "\"deadline\":3,\"publishTime\":\"2015-06-02 08:00:00\"}]},"
				+ "{\"projectTypeId\":\"2\",\"projectTypeName\":\"稳健理财\",\"items\":[]}]}";
		LoanListByGroupBean bean = (LoanListByGroupBean) new CommonResultArrayJsonParser().parse(resp,
				LoanListByGroupBean.class);
		assertEquals("100", bean.getResult_code());
		assertEquals("ok", bean.getResult_desc());
		assertEquals(2, bean.getResult_data().size());
		ProjectTypeBean first = bean.getResult_data().get(0);
		assertEquals("新手专享", first.getProjectTypeName());
		ProjectTypeBean.ProjectType loan = first.getItems().get(0);
		assertEquals("L9", loan.getId());
		assertEquals(0.12, loan.getRate(), 0);
		assertEquals(3, loan.getDeadline());
		assertEquals(serverDate().parse("2015-06-02 08:00:00"), loan.getPublishTime());
		assertEquals("2", bean.getResult_data().get(1).getProjectTypeId());
		// An empty JSON array becomes an empty list, not null.
		assertEquals(0, bean.getResult_data().get(1).getItems().size());

		// A code other than 100 leaves the list unread here too.
		LoanListByGroupBean err = (LoanListByGroupBean) new CommonResultArrayJsonParser().parse(
				resp.replace("\"100\"", "\"401\""), LoanListByGroupBean.class);
		assertEquals("401", err.getResult_code());
		assertNull(err.getResult_data());
	}

	@Test
	public void cacheKeepsOneEntryPerUrlWithoutItsQuery() throws Exception {
		// The cache is obtained from the application context; the second get below must see what
		// this instance wrote.
		InitDataCache cache = InitDataCache.get(RuntimeEnvironment.getApplication());
		String url = "http://h/wdb-web/wdbservice/loanListByGroup";
		// Stored under the url with a query, but the lookups below show the key ignores everything
		// from the question mark on.
		cache.put(url + "?page=1&length=10", "{\"result_code\":\"100\",\"result_desc\":\"a\"}");

		// A fresh instance reads the file back, whatever the query.
		InitDataCache again = InitDataCache.get(RuntimeEnvironment.getApplication());
		assertEquals("{\"result_code\":\"100\",\"result_desc\":\"a\"}", again.getAsString(url + "?page=2"));
		assertEquals("a", again.getAsJSONObject(url).getString("result_desc"));
		// A different path misses even with the same query, and both getters answer null for it.
		assertNull(again.getAsString("http://h/wdb-web/wdbservice/userAccount?page=1&length=10"));
		assertNull(again.getAsJSONObject("http://h/wdb-web/wdbservice/userAccount"));

		// A later put replaces the whole value, even a longer one.
		cache.put(url, new JSONObject("{\"b\":1}"));
		assertEquals("{\"b\":1}", again.getAsString(url + "?page=1&length=10"));

		// Text that is not JSON comes back as text, and as no object.
		cache.put(url, "<html>");
		assertEquals("<html>", again.getAsString(url));
		// getAsJSONObject returns null for stored text that is not valid JSON, while getAsString
		// still returns it unchanged.
		assertNull(again.getAsJSONObject(url));
	}
}
