/*
 * Checks TimeUtil's server clock and the date rules and labels built on it, plus DoubleAgent's
 * parsing of numbers sent as text. The server time is shared static state, so the @After method
 * sets it back to the device clock after each test.
 */
package com.zalrelin.rules;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.zalrelin.AppTestBase;
import com.zalrelin.utils.DoubleAgent;
import com.zalrelin.utils.TimeUtil;

/** Server time and the date rules built on it; DoubleAgent's reading of numbers sent as text. */
public class TimeRulesTest extends AppTestBase {

	/**
	 * 86,400,000 milliseconds.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Weekday names starting with Sunday at index 0, as dateToWeek expects.
	 */
	private static final String[] WEEKS = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	@After
	public void serverClockBack() {
		TimeUtil.setServerTime(System.currentTimeMillis());
	}

	@Test
	public void daysAreCountedOnTheServersClock() {
		// With the server a day ahead, the device's now is yesterday on the server clock, now plus
		// one day is today, and now plus two days is tomorrow.
		TimeUtil.setServerTime(System.currentTimeMillis() + DAY); // the server is a day ahead
		// The 1000 ms delta allows for time passing between the two calls.
		assertEquals(System.currentTimeMillis() + DAY, TimeUtil.getServerTime(), 1000);
		Date now = new Date();
		assertFalse(TimeUtil.isToday(now));
		assertTrue(TimeUtil.isYesterday(now));
		assertTrue(TimeUtil.isToday(new Date(now.getTime() + DAY)));
		Date dayAfter = new Date(now.getTime() + 2 * DAY);
		assertTrue(TimeUtil.isTomorrow(dayAfter));
		assertEquals("明天 " + new SimpleDateFormat("HH:mm").format(dayAfter), TimeUtil.setSpecialTimeByCarRental(dayAfter));
	}

	@Test
	public void serverDatesParseInTheirThreeFormatsAndBadInputGivesNull() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Full, minute and date-only strings all parse, with missing parts set to zero; other
		// forms and null give null.
		assertEquals(f.parse("2024-03-15 08:30:05"), TimeUtil.getServerDate("2024-03-15 08:30:05"));
		assertEquals(f.parse("2024-03-15 08:30:00"), TimeUtil.getServerDate("2024-03-15 08:30"));
		assertEquals(f.parse("2024-03-15 00:00:00"), TimeUtil.getServerDate("2024-03-15"));
		assertNull(TimeUtil.getServerDate("15.03.2024"));
		assertNull(TimeUtil.getServerDate(null));
	}

	@Test
	public void scheduleAndRentalDateLabels() {
		Date sunday = TimeUtil.getServerDate("2024-03-17 08:30");
		// 2024-03-17 is a Sunday, so index 0 of WEEKS is used.
		assertEquals("3月17日 星期天", TimeUtil.setSpecialTimeByWorkBus(sunday) + TimeUtil.dateToWeek(sunday, WEEKS));
		// A date that is neither today nor tomorrow gets month, day and time; today gets the today
		// prefix; null gives an empty string.
		assertEquals("3月17日 08:30", TimeUtil.setSpecialTimeByCarRental(sunday));
		Date now = new Date();
		assertEquals("今天 " + new SimpleDateFormat("HH:mm").format(now), TimeUtil.setSpecialTimeByCarRental(now));
		assertEquals("", TimeUtil.setSpecialTimeByCarRental(null));
	}

	@Test
	public void doubleAgentReadsNumbersSentAsTextAndGivesZeroForTheRest() {
		// Leading spaces are trimmed; null and text that is not a number give 0.
		assertEquals(3.5, DoubleAgent.parseDouble(" 3.5"), 0);
		assertEquals(0, DoubleAgent.parseDouble(null), 0);
		assertEquals(0, DoubleAgent.parseDouble("abc"), 0);
		assertEquals(42, DoubleAgent.parseInt("42"));
		assertEquals(0, DoubleAgent.parseInt(" 3")); // unlike parseDouble, no trimming
	}
}
