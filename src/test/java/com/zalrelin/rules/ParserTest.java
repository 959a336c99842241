/*
 * Checks how DayLineListParser reads lines, their trips and their sites. Its input is a reply
 * fetched through UrlHttpManager from the server kept by AppTestBase, or hand-written JSON bodies.
 * The tests cover defaults for absent fields, an empty list, and a site that is not an object,
 * which drops the whole list. A last test checks that SchemeUtil.URLRequest decodes query values.
 */
package com.zalrelin.rules;

import static org.junit.Assert.*;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.zalrelin.AppTestBase;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.entity.SiteInfo;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.DayLineListParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.utils.SchemeUtil;

/** The line list parser, fed the backend stand-in's replies as the app gets them (reply or cached body), and SchemeUtil's URL query parser. */
public class ParserTest extends AppTestBase {

	/**
	 * ISO yyyy-MM-dd, the same form the server data uses for start dates.
	 */
	private static final String TODAY = LocalDate.now().toString();

	@Test
	public void dayLineListReadsEachTripWithItsSites() throws Exception {
		login("13800000001");
		// A one-element array lets the anonymous listener hand the reply out, since captured
		// locals must be effectively final.
		ResultData[] reply = new ResultData[1];
		UrlHttpManager.getInstance().getDayLineList(new UrlHttpListener<String>() {
			public void onSuccess(ResultData r, int taskId, int token) {
				reply[0] = r;
			}

			public void onFailure(int code, String msg, int taskId, int token) {
				fail(msg);
			}
		}, TODAY, TODAY, 0);
		waitFor(() -> reply[0] != null);
		DayLineListParser p = reply[0].inflater();
		assertEquals(2, p.totalCount);
		MyOrderInfo morning = p.orderList.get(0);
		assertEquals(301, morning.togLineId);
		assertEquals("T301-" + TODAY, morning.tripId);
		assertEquals(TODAY + " 07:30:00", morning.startTimeStr);
		// The start time parses to a Date matching 07:30 on the same day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(TODAY + " 07:30"), morning.startDate);
		assertEquals(92, morning.score);
		assertEquals("南山科技园", morning.startSiteInfo.siteName);
		assertEquals("福田会展中心", morning.endSiteInfo.siteName);
		List<String> sites = new ArrayList<>();
		for (SiteInfo s : morning.siteList) sites.add(s.siteId + " " + s.startTimeStr + " " + s.siteType + " " + s.buyNumber);
		// Each site is rendered as "id time type bought"; site times are cut to HH:mm.
		assertEquals(List.of("3011 07:30 0 1", "3012 07:40 0 0", "3013 08:05 1 0", "3014 08:20 1 1"), sites);
		assertEquals(302, p.orderList.get(1).togLineId);
		assertEquals("http://jump.shuttle-app.example/common/load?page=pay", p.orderList.get(1).quickPayUrl);
	}

	@Test
	public void absentLineFieldsTakeTheirDefaults() throws Exception {
		DayLineListParser p = new DayLineListParser();
		p.parser("{\"ret\":0,\"msg\":\"ok\",\"data\":{\"total_count\":1,\"line_list\":[{\"tog_line_id\":301,"
				+ "\"start_date\":\"2024-03-15\",\"site_list\":[{\"site_id\":3011,\"start_time\":\"7:30\"}]}]}}");
		MyOrderInfo o = p.orderList.get(0);
		// With no start time, the trip starts at midnight of start_date and the score falls back
		// to -1.
		assertEquals("2024-03-15 00:00:00", o.startTimeStr);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-15"), o.startDate);
		assertEquals(-1, o.score);
		assertNull(o.startSiteInfo);
		// The site time "7:30" is shorter than HH:mm, so it stays null.
		assertNull(o.siteList.get(0).startTimeStr); // shorter than HH:mm
		assertEquals(0, o.siteList.get(0).buyNumber);

		// Reusing the parser on a reply without line_list gives an empty list, not null, so
		// nothing carries over from the earlier parse.
		p.parser("{\"ret\":0,\"msg\":\"ok\",\"data\":{\"total_count\":0}}");
		assertTrue(p.orderList.isEmpty());
	}

	@Test
	public void aSiteThatIsNoObjectAbortsTheWholeList() {
		DayLineListParser p = new DayLineListParser();
		// The second line's site_list holds a number instead of an object. total_count is still
		// read as 2, but orderList stays null, so the valid first line is lost too.
		p.parser("{\"ret\":0,\"msg\":\"ok\",\"data\":{\"total_count\":2,\"line_list\":["
				+ "{\"tog_line_id\":301,\"site_list\":[]},{\"tog_line_id\":302,\"site_list\":[3021]}]}}");
		assertEquals(2, p.totalCount);
		assertNull(p.orderList);
	}

	@Test
	public void aSchemeUrlsQueryValuesArriveDecoded() {
		// Percent escapes are decoded as UTF-8 and %20 becomes a space; the part after # is not
		// part of the id value, which stays "5".
		Map<String, String> q = SchemeUtil.URLRequest("ddb://line?name=%E5%8D%97%E5%B1%B1%20%E7%A7%91%E6%8A%80%E5%9B%AD&id=5#top");
		assertEquals("南山 科技园", q.get("name"));
		assertEquals("5", q.get("id"));
	}
}
