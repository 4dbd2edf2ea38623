/*
 * Checks CommonFunc helpers directly, with no platform. The helpers covered are validate's verdict
 * for a value against a comma list of values and "to" ranges, the cron text built for a tumbling
 * window size, and splitting a job key on Constant.SEPARATOR.
 */
package sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CommonFuncTest {

	@Test
	public void numbersAreCheckedAgainstListsAndRanges() {
		// 15 lies inside 10to20, and 5.0 is accepted against the listed 5, so the comparison is by
		// number and not by text; 7 matches no item and no range.
		assertEquals(Constant.REPORTING, CommonFunc.validate("15", "1, 5, 10to20", Constant.DATA_TYPE_NUMBER));
		assertEquals(Constant.REPORTING, CommonFunc.validate("5.0", "1, 5, 10to20", Constant.DATA_TYPE_NUMBER));
		assertEquals(Constant.FAULTY, CommonFunc.validate("7", "1, 5, 10to20", Constant.DATA_TYPE_NUMBER));
		assertEquals(Constant.FAULTY, CommonFunc.validate("7", "1, 5", Constant.DATA_TYPE_NUMBER));
		// An empty list accepts any number that parses, negatives included, but a non-number still
		// fails; an empty value reports even against a list.
		assertEquals(Constant.REPORTING, CommonFunc.validate("-7", "", Constant.DATA_TYPE_NUMBER));
		assertEquals(Constant.FAULTY, CommonFunc.validate("x", "", Constant.DATA_TYPE_NUMBER));
		assertEquals(Constant.REPORTING, CommonFunc.validate("", "1", Constant.DATA_TYPE_NUMBER));
	}

	@Test
	public void stringsMatchTheListExactlyAndOtherTypesPass() {
		// String values must match a list item exactly, case included; a blank list accepts
		// anything, and the object type passes unchecked.
		assertEquals(Constant.REPORTING, CommonFunc.validate("off", "on, off", Constant.DATA_TYPE_STRING));
		assertEquals(Constant.FAULTY, CommonFunc.validate("Off", "on, off", Constant.DATA_TYPE_STRING));
		assertEquals(Constant.REPORTING, CommonFunc.validate("any", " ", Constant.DATA_TYPE_STRING));
		assertEquals(Constant.REPORTING, CommonFunc.validate("x", "1", Constant.DATA_TYPE_OBJECT));
	}

	@Test
	public void tumblingWindowsBecomeCronExpressions() {
		// One second gives a cron that fires each second; larger seconds, minutes and hours use
		// step fields; a day window has no cron and yields null.
		assertEquals("* * * ? * *", CommonFunc.getChroneExpression("1s"));
		assertEquals("0/5 * * * * ?", CommonFunc.getChroneExpression("5s"));
		assertEquals("0 */10 * ? * *", CommonFunc.getChroneExpression("10m"));
		assertEquals("0 0 */2 ? * *", CommonFunc.getChroneExpression("2h"));
		assertNull(CommonFunc.getChroneExpression("2d"));
	}

	@Test
	public void jobKeysSplitOnTheSeparator() {
		assertEquals("gps", CommonFunc.getValue("gps" + Constant.SEPARATOR + "t1", 0));
		assertEquals("t1", CommonFunc.getValue("gps" + Constant.SEPARATOR + "t1", 1));
		// With nothing after the separator there is no second part, so index 1 gives null.
		assertNull(CommonFunc.getValue("gps" + Constant.SEPARATOR, 1));
	}
}
