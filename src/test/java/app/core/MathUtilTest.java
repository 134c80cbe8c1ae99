/*
 * Checks MathUtil's fixed-point table trigonometry, integer angle, distance and square root,
 * string splitting, remaining-time text, rectangle hit test and GMT+7 calendar, all as static
 * calls with no device running. The sine and cosine tables must be built once by initTables before
 * any test reads them. The results are scaled so that sin 90 is 1024.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MathUtil's table trigonometry, integer roots and text helpers.
 */
public class MathUtilTest {
    @BeforeClass
    public static void tables() {
        MathUtil.initTables();
    }

    @Test
    public void sinAndCosFoldEveryQuadrantOntoTheTable() {
        // Angles outside 0..359 are folded as well, so -30 gives the same as 330 and 390 the same
        // as 30. Cos 30 is 887, about 1024 times 0.866.
        int[] angles = {0, 30, 90, 150, 180, 210, 270, 330, -30, 390};
        int[] sin = {0, 512, 1024, 512, 0, -512, -1024, -512, -512, 512};
        int[] cos = {1024, 887, 0, -887, -1024, -887, 0, 887, 887, 887};
        for (int i = 0; i < angles.length; i++) {
            assertEquals("sin " + angles[i], sin[i], MathUtil.sin(angles[i]));
            assertEquals("cos " + angles[i], cos[i], MathUtil.cos(angles[i]));
        }
        assertEquals(512, MathUtil.cos(60));
        assertEquals(-512, MathUtil.cos(240));
    }

    @Test
    public void angleIsTheDirectionInDegrees() {
        // angle inverts the table: 1024,1024 lands on 45 and 887,512 on 30. The zero vector 0,0
        // comes out as 270, the same as straight down.
        assertEquals(45, MathUtil.angle(1024, 1024));
        assertEquals(0, MathUtil.angle(5, 0));
        assertEquals(90, MathUtil.angle(0, 5));
        assertEquals(270, MathUtil.angle(0, -5));
        assertEquals(270, MathUtil.angle(0, 0));
        assertEquals(180, MathUtil.angle(-5, 0));
        assertEquals(135, MathUtil.angle(-3, 3));
        assertEquals(225, MathUtil.angle(-3, -3));
        assertEquals(315, MathUtil.angle(3, -3));
        assertEquals(30, MathUtil.angle(887, 512));
    }

    @Test
    public void normalizeAngleWrapsOnce() {
        // Only one wrap is applied: 720 loses a single 360 and stays 360, while -1 gains 360 and
        // becomes 359.
        assertEquals(0, MathUtil.normalizeAngle(360));
        assertEquals(359, MathUtil.normalizeAngle(719));
        assertEquals(359, MathUtil.normalizeAngle(-1));
        assertEquals(0, MathUtil.normalizeAngle(-360));
        assertEquals(45, MathUtil.normalizeAngle(45));
        assertEquals(360, MathUtil.normalizeAngle(720));
    }

    @Test
    public void distanceAndSqrtAreIntegerRoots() {
        // This is a 3-4-5 triangle: dx 3 and dy 4 give 5.
        assertEquals(5, MathUtil.distance(1, 2, 4, 6));
        assertEquals(10, MathUtil.distance(10, 0, 0, 0));
        assertEquals(0, MathUtil.distance(3, 3, 3, 3));
        // The squared distance overflows past 46341 on one axis and gives 0.
        assertEquals(0, MathUtil.distance(0, 0, 50000, 0));
        assertEquals(12, MathUtil.sqrt(144));
        assertEquals(1000, MathUtil.sqrt(1000000));
        // Newton's steps stop at a change of 1 or less, so some results are one off.
        assertEquals(2, MathUtil.sqrt(10));
        assertEquals(3, MathUtil.sqrt(16));
        assertEquals(1, MathUtil.distance(0, 0, 0, 1));
        assertEquals(1, MathUtil.sqrt(1));
        assertEquals(0, MathUtil.sqrt(0));
        assertEquals(0, MathUtil.sqrt(-4));
    }

    @Test
    public void splitCutsAtEverySeparatorAfterMaxTimesLeadingNulls() {
        // With maxTimes 0 every separator cuts, and a doubled separator, as in a::::b, yields an
        // empty middle piece. With maxTimes 2 the result starts with two null entries before the
        // pieces.
        assertArrayEquals(new String[] {"a", "b", "c"}, MathUtil.split("a,b,c", ",", 0));
        assertArrayEquals(new String[] {"a", "", "b"}, MathUtil.split("a::::b", "::", 0));
        assertArrayEquals(new String[] {"abc"}, MathUtil.split("abc", ",", 0));
        assertArrayEquals(new String[] {null, null, "a", "b"}, MathUtil.split("a,b", ",", 2));
    }

    private static String left(long seconds) {
        // Adds half a second so the whole seconds left come out as exactly the given count; for
        // example, left(5) is 5.5 s ahead and shows 05s.
        return MathUtil.formatRemaining(System.currentTimeMillis() + seconds * 1000 + 500, 0);
    }

    @Test
    public void formatRemainingShowsTheTwoLargestUnits() {
        // Only the two largest units show, and a zero second unit is dropped. 3725 s is 1 h 2 min
        // 5 s and gives 1h02m, while 7230 s is 2 h 0 min 30 s and gives 2h. A target in the past,
        // or under one second ahead, gives an empty string.
        assertEquals("05s", left(5));
        assertEquals("59s", left(59));
        assertEquals("1m15s", left(75));
        assertEquals("1m05s", left(65));
        assertEquals("10m05s", left(605));
        assertEquals("1h02m", left(3725));
        assertEquals("10h15m", left(36900));
        assertEquals("2h", left(7230));
        assertEquals("2d03h", left(2 * 86400 + 3 * 3600 + 100));
        assertEquals("12d10h", left(12 * 86400 + 10 * 3600));
        assertEquals("2d", left(2 * 86400 + 3000));
        assertEquals("", left(-1));
        assertEquals("", MathUtil.formatRemaining(System.currentTimeMillis() + 900, 0));
        // serverTimeFix is added in milliseconds.
        assertEquals("05s", MathUtil.formatRemaining(System.currentTimeMillis(), 5500));
    }

    @Test
    public void containsIsHalfOpen() {
        // With width and height 5 the box covers x 10..14 and y 20..24, so its corner 14,24 is
        // inside and x 15 or y 25 is outside.
        assertTrue(MathUtil.contains(10, 20, 10, 20, 5, 5));
        assertTrue(MathUtil.contains(14, 24, 10, 20, 5, 5));
        assertFalse(MathUtil.contains(15, 20, 10, 20, 5, 5));
        assertFalse(MathUtil.contains(10, 25, 10, 20, 5, 5));
        assertFalse(MathUtil.contains(9, 20, 10, 20, 5, 5));
        assertFalse(MathUtil.contains(10, 19, 10, 20, 5, 5));
    }

    @Test
    public void gmtCalendarIsGmtPlus7AndAMissingResourceIsNull() {
        Calendar gmt7 = MathUtil.gmtCalendar();
        // Compares the hour with a UTC calendar at the same instant, so the check holds whatever
        // the JVM's default zone is.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(gmt7.getTimeInMillis());
        assertEquals((utc.get(Calendar.HOUR_OF_DAY) + 7) % 24, gmt7.get(Calendar.HOUR_OF_DAY));
        assertEquals(7 * 3600000, gmt7.getTimeZone().getOffset(gmt7.getTimeInMillis()));
        assertNull(MathUtil.openResource("/khong/co/tep.bin"));
    }
}
