/*
 * Runs the local SQLite helper classes against a real database and checks their writes, reads and
 * deletions. Each test first empties the table it uses, then writes rows directly or through the
 * helper that wraps the table. The error and business-event tests call reportData, which sends the
 * rows to the server kept by AppTestBase and deletes them; store.reportErrors and
 * store.reportStats show what arrived. Business events are inserted raw through
 * DatabaseManager.open, with the column names that BusinessEventDB reads back.
 */
package com.zalrelin.rules;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.zalrelin.AppTestBase;
import com.zalrelin.data.BusinessEventDB;
import com.zalrelin.data.CheckedTicketDB;
import com.zalrelin.data.DatabaseManager;
import com.zalrelin.data.ErrorEventDB;
import com.zalrelin.data.LineTripGPSDB;
import com.zalrelin.data.TicketInfoDB;
import com.zalrelin.entity.ErrorInfo;
import com.zalrelin.entity.TicketWithCodeInfo;
import com.zalrelin.methods.ErrorEventHelper;
import com.zalrelin.methods.statistics.BusinessEventHelper;

/** The DB classes' write/read/delete round trips through DatabaseManager, as their callers use them. */
public class DbTest extends AppTestBase {

	/**
	 * The identifier is the text before the first colon and the code is everything after it:
	 * "3333:" gives code "" and "3333:A:B" gives "A:B".
	 */
	private static ArrayList<TicketWithCodeInfo> tickets(long lineId, String date, String... idAndCode) {
		ArrayList<TicketWithCodeInfo> l = new ArrayList<>();
		for (String s : idAndCode) {
			TicketWithCodeInfo t = new TicketWithCodeInfo();
			t.lineId = lineId;
			t.startDate = date;
			t.ticketIdentifier = s.split(":")[0];
			t.ticketCode = s.substring(s.indexOf(':') + 1);
			l.add(t);
		}
		return l;
	}

	@Test
	public void aLinesTicketsOfADayAreReplacedAndEarlierDaysDropped() {
		TicketInfoDB.clearTable();
		TicketInfoDB.saveSameLineTicketList(tickets(301, "2024-03-14", "1111:TK1"));
		TicketInfoDB.saveSameLineTicketList(tickets(302, "2024-03-15", "2222:TK2"));
		TicketInfoDB.saveSameLineTicketList(tickets(301, "2024-03-15", "3333:TK3", "4444:TK4"));
		assertNull(TicketInfoDB.getTicketListByLineId(301, "2024-03-14"));
		// A second save for the same line and day replaces the list, so 4444 is gone and two rows
		// remain, both for ticket 3333.
		TicketInfoDB.saveSameLineTicketList(tickets(301, "2024-03-15", "3333:", "3333:TK5"));
		assertEquals(2, TicketInfoDB.getTicketListByLineId(301, "2024-03-15").size());
		assertEquals("TK5", TicketInfoDB.getTicketInfo("3333", 301, "2024-03-15").ticketCode); // a code beats none
		assertNull(TicketInfoDB.getTicketInfo("4444", 301, "2024-03-15"));
		assertEquals("TK2", TicketInfoDB.getTicketInfo("2222", 302, "2024-03-15").ticketCode);
	}

	@Test
	public void checksOfATicketAccumulateAndOldDaysAreDeleted() {
		CheckedTicketDB.clearTable();
		CheckedTicketDB.saveTicket(301, "2024-03-14", "TK1");
		CheckedTicketDB.saveTicket(301, "2024-03-15", "TK2");
		// Each save adds a row, so the same ticket checked twice gives two rows; a line with no
		// checks gives null, not an empty list.
		CheckedTicketDB.saveTicket(301, "2024-03-15", "TK2");
		assertEquals(2, CheckedTicketDB.getCheckTicketInfo(301, "2024-03-15", "TK2").size());
		assertNull(CheckedTicketDB.getCheckTicketInfo(302, "2024-03-15", "TK2"));
		assertEquals(2, CheckedTicketDB.getUnUploadTicketList().size());
		CheckedTicketDB.deleteTickets("2024-03-15", -1);
		assertNull(CheckedTicketDB.getCheckTicketInfo(301, "2024-03-14", "TK1"));
		// Once both deletions have run, no un-uploaded check is left, and the empty result again
		// comes back as null.
		CheckedTicketDB.deleteTickets(301, "2024-03-15");
		assertNull(CheckedTicketDB.getUnUploadTicketList());
	}

	@Test
	public void errorsAreUploadedInABatchAndDeletedUpToItsLastId() {
		// Deleting up to Long.MAX_VALUE empties the table, whatever ids earlier tests left behind.
		ErrorEventDB.deleteListByLastId(Long.MAX_VALUE);
		ArrayList<ErrorInfo> errors = new ArrayList<>();
		for (int i = 0; i < 6; i++) errors.add(new ErrorInfo(2, "{\"step\":" + i + "}"));
		ErrorEventHelper.getInstance().saveEventInfo(errors);
		// getErrorList(-1) returns every row. The test waits because the save finishes after
		// saveEventInfo returns.
		waitFor(() -> ErrorEventDB.getErrorList(-1).size() == 6);
		// A limit of 2 returns the first two rows in insertion order, with consecutive ids.
		List<ErrorInfo> two = ErrorEventDB.getErrorList(2);
		assertEquals("{\"step\":1}", two.get(1).getContent());
		assertEquals(two.get(0).getId() + 1, two.get(1).getId());
		int before = store.reportErrors.size();

		ErrorEventHelper.getInstance().reportData(); // sends more than five, then deletes what was sent
		waitFor(() -> ErrorEventDB.getErrorList(-1).isEmpty());
		assertEquals(before + 6, store.reportErrors.size());
		// The content arrives as a parsed JSON object, and the sixth report is step 5, so the rows
		// are sent in insertion order.
		assertEquals(5L, ((Number) ((Map<?, ?>) store.reportErrors.get(before + 5).get("content")).get("step")).longValue());
	}

	@Test
	public void businessEventsLeftInTheTableAreReportedThenDeleted() {
		BusinessEventDB.deleteListByLastId(Long.MAX_VALUE);
		// this version only sends events to Umeng; rows come from an older version's writer
		SQLiteDatabase db = DatabaseManager.open();
		// Type 0 rows are sent as trigger events and type 1 rows as page events, with times
		// divided by 1000. For example, start 5000 gives "2.1.0|share_wx|5", and 10000, 70000 and
		// 60000 give "|10|70|60".
		db.insert("event", null, event("2.1.0", "share_wx", 0, 5000, 0, 0));
		db.insert("event", null, event("2.1.0", "schedule", 1, 10000, 70000, 60000));
		// getEventList returns rows in insertion order, so the second row is "schedule".
		assertEquals("schedule", BusinessEventDB.getEventList().get(1).getEventName());

		BusinessEventHelper.getInstance().reportData();
		waitFor(() -> BusinessEventDB.getEventList().isEmpty());
		Map<String, Object> sent = store.reportStats.get(store.reportStats.size() - 1);
		assertEquals(List.of("2.1.0|share_wx|5"), sent.get("trigger_event"));
		assertEquals(List.of("2.1.0|schedule|10|70|60"), sent.get("page_event"));
	}

	/**
	 * Column names match the event table read by BusinessEventDB.
	 */
	private static ContentValues event(String version, String name, int type, long start, long end, long duration) {
		ContentValues v = new ContentValues();
		v.put("version", version);
		v.put("event_name", name);
		v.put("type", type);
		v.put("start_time", start);
		v.put("end_time", end);
		v.put("duration_time", duration);
		return v;
	}

	@Test
	public void gpsFixesAreFoundByTimeAndDroppedUpToAGivenTime() {
		LineTripGPSDB.deleteAllGPS();
		// Fixes are stored one second apart at t, t+1000 and t+2000.
		long t = 1_700_000_000_000L;
		for (int i = 0; i < 3; i++) {
			AMapLocation fix = new AMapLocation("gps");
			fix.setLatitude(22.5 + i);
			fix.setLongitude(114.0);
			fix.setTime(t + i * 1000);
			LineTripGPSDB.insertGPS(fix);
		}
		assertEquals(2, LineTripGPSDB.selectGPS(t + 1000, t + 2000).size()); // both ends included
		// Deleting up to t+1000 removes the first two fixes, leaving the third, at latitude 22.5 +
		// 2 = 24.5.
		LineTripGPSDB.deleteGPS(t + 1000);
		List<LatLng> left = LineTripGPSDB.selectGPS(0, Long.MAX_VALUE);
		assertEquals(1, left.size());
		assertEquals(24.5, left.get(0).latitude, 0);
	}
}
