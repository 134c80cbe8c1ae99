package bot;

import app.core.*;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import app.core.main.MainCanvas;

/**
 * Fixed-point trig and small helpers. Angles are whole degrees, and trig results are scaled by
 * 1024, so 1024 means 1.0.
 */
public final class GameMath {

	/**
	 * Initializes the cosine and tangent lookup tables based on the sine table.
	 */
	public static void initTables() {
		// Must run after initStatics has filled sinTable. Both derived tables cover 0 to 90
		// degrees inclusive.
		cosTable = new short[91];
		tanTable = new int[91];
		for (int i = 0; i <= 90; i++) {
			// cos(i) = sin(90 - i), so the quarter-wave table is read mirrored.
			cosTable[i] = sinTable[90 - i];
			if (cosTable[i] == 0) {
				// At 90 degrees the cosine is 0. MAX_VALUE stands in for the infinite tangent and
				// keeps the table non-decreasing for the atan2 search.
				tanTable[i] = Integer.MAX_VALUE;
			} else {
				// Tangent scaled by 1024, e.g. at 45 degrees (724 << 10) / 724 = 1024.
				tanTable[i] = (sinTable[i] << 10) / cosTable[i];
			}
		}
	}

	/**
	 * Returns the sine of the given angle (in degrees), scaled by 1024.
	 *
	 * @param angle the angle in degrees
	 * @return the sine value * 1024
	 */
	public static final int sin(int angle) {
		int normalizedAngle;
		// Each quadrant folds onto the 0..90 table: sin(180-a) = sin(a), sin(a+180) = -sin(a),
		// sin(360-a) = -sin(a). This relies on normalizeAngle returning 0..359.
		if ((normalizedAngle = normalizeAngle(angle)) >= 0 && normalizedAngle < 90) {
			return sinTable[normalizedAngle];
		}
		if (normalizedAngle >= 90 && normalizedAngle < 180) {
			return sinTable[180 - normalizedAngle];
		}
		if (normalizedAngle >= 180 && normalizedAngle < 270) {
			return -sinTable[normalizedAngle - 180];
		}
		return -sinTable[360 - normalizedAngle];
	}

	/**
	 * Returns the cosine of the given angle (in degrees), scaled by 1024.
	 *
	 * @param angle the angle in degrees
	 * @return the cosine value * 1024
	 */
	public static final int cos(int angle) {
		int normalizedAngle;
		// Same folding with cosine signs: negative in the second and third quadrants, positive in
		// the fourth.
		if ((normalizedAngle = normalizeAngle(angle)) >= 0 && normalizedAngle < 90) {
			return cosTable[normalizedAngle];
		}
		if (normalizedAngle >= 90 && normalizedAngle < 180) {
			return -cosTable[180 - normalizedAngle];
		}
		if (normalizedAngle >= 180 && normalizedAngle < 270) {
			return -cosTable[normalizedAngle - 180];
		}
		return cosTable[360 - normalizedAngle];
	}

	/**
	 * Computes the angle (in degrees) from the origin to the point (x, y).
	 *
	 * @param x the horizontal component
	 * @param y the vertical component
	 * @return the angle in degrees
	 */
	public static final int atan2(int x, int y) {
		// Vertical direction: positive y gives 90, and zero or negative y gives 270.
		if (x == 0) {
			if (y > 0) {
				return 90;
			}
			return 270;
		}
		// |y/x| scaled by 1024 to match tanTable, e.g. x = 100, y = 100 gives 1024, which is found
		// at 45 degrees.
		int ratio = Math.abs((y << 10) / x);
		int angle = 0;
		// Finds the first angle whose tangent reaches the ratio, rounding up to a whole degree.
		// tanTable[90] is MAX_VALUE, so the search always stops by 90.
		for (int i = 0; i <= 90; i++) {
			if (tanTable[i] >= ratio) {
				angle = i;
				break;
			}
		}
		// Moves the first-quadrant angle into the quadrant of (x, y): mirrored for x < 0 and y >=
		// 0, plus 180 when both are negative, mirrored from 360 for y < 0.
		if (y >= 0 && x < 0) {
			angle = 180 - angle;
		}
		if (y < 0 && x < 0) {
			angle += 180;
		}
		if (y < 0 && x >= 0) {
			angle = 360 - angle;
		}
		return angle;
	}

	/**
	 * Normalizes an angle to the range [0, 360).
	 *
	 * @param angle the angle to normalize
	 * @return the normalized angle
	 */
	public static final int normalizeAngle(int angle) {
		// Only one wrap is applied, so the result lies in [0, 360) only for inputs in [-360, 720).
		if (angle >= 360) {
			angle -= 360;
		}
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}

	/**
	 * Returns a random integer in the range [min, max).
	 *
	 * @param min the lower bound (inclusive)
	 * @param max the upper bound (exclusive)
	 * @return a random integer in [min, max)
	 */
	public static int randomRange(int min, int max) {
		// max must exceed min, since Random.nextInt throws IllegalArgumentException for a
		// non-positive bound.
		return min + random.nextInt(max - min);
	}

	/**
	 * Computes the Euclidean distance between two points.
	 * Uses Newton's method for integer square root approximation.
	 *
	 * @param x0 the x-coordinate of the first point
	 * @param y0 the y-coordinate of the first point
	 * @param x1 the x-coordinate of the second point
	 * @param y1 the y-coordinate of the second point
	 * @return the integer distance between the two points
	 */
	public static int distance(int x0, int y0, int x1, int y1) {
		int value;
		// The squared distance is computed in int, so coordinate differences above 46340 overflow.
		// A non-positive sum returns 0, which also keeps the division below away from zero.
		if ((value = (x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1)) <= 0) {
			return 0;
		}
		// The step below would take 1 to 0.
		if (value == 1) {
			return 1;
		}
		// Newton step g = g/2 + v/(2g), stopping when successive guesses differ by at most 1, e.g.
		// value 25 goes 13, 6, 5.
		int guess = (value + 1) / 2;
		do {
			int previousGuess = guess;
			guess = guess / 2 + value / (guess << 1);
			if (Math.abs(previousGuess - guess) <= 1) {
				return guess;
			}
		} while (true);
	}

	/**
	 * Returns a random integer in the range [0, bound).
	 *
	 * @param bound the upper bound (exclusive)
	 * @return a random integer in [0, bound)
	 */
	public static int randomInt(int bound) {
		return random.nextInt(bound);
	}

	/**
	 * Returns the absolute value of the given integer.
	 *
	 * @param value the value
	 * @return the absolute value
	 */
	public static int abs(int value) {
		// Integer.MIN_VALUE stays negative because its negation overflows.
		if (value > 0) {
			return value;
		}
		return -value;
	}

	/**
	 * Resets the graphics translation and sets the clip to the full screen.
	 *
	 * @param graphics the graphics context
	 */
	public static void recenter(GameGraphics graphics) {
		// The translation is undone first so the clip rectangle is in screen coordinates.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/**
	 * Recursively splits a string by a delimiter and stores the parts in
	 * an array at the given level index.
	 *
	 * @param input the string to split
	 * @param delimiter the delimiter string
	 * @param level the current recursion level / index at which to store
	 * @return the result array with entries filled in
	 */
	public static String[] splitString(String input, String delimiter, int level) {
		int delimiterIndex;
		String[] result;
		// The deepest call sizes the array to level + 1 and each caller fills its own slot on
		// return, e.g. "a,b" at level 0 gives {"a", "b"}. Adjacent delimiters give empty parts.
		if ((delimiterIndex = input.indexOf(delimiter)) >= 0) {
			result = splitString(input.substring(delimiterIndex + delimiter.length()), delimiter, level + 1);
		} else {
			result = new String[level + 1];
			delimiterIndex = input.length();
		}
		result[level] = input.substring(0, delimiterIndex);
		return result;
	}

	/**
	 * Formats the time remaining until a future timestamp into a human-readable
	 * string such as "2h30m" or "5d12h".
	 *
	 * @param timestamp the target timestamp in milliseconds
	 * @param offset additional offset to add to the timestamp
	 * @return a formatted time-remaining string, or empty string if in the past
	 */
	public static String formatTimeLeft(long timestamp, int offset) {
		String result = "";
		long totalSeconds;
		// Whole seconds remaining. Less than one second, or a time already past, returns the empty
		// string.
		if ((totalSeconds = (timestamp + offset - System.currentTimeMillis()) / 1000L) <= 0L) {
			return result;
		}
		long days = 0L;
		long hours = 0L;
		long minutes = totalSeconds / 60L;
		long seconds = totalSeconds;
		// Only the two largest units are kept, e.g. 9000 s gives 2 hours and 30 minutes, shown as
		// "2h30m".
		if (totalSeconds >= 86400L) {
			days = totalSeconds / 86400L;
			hours = (totalSeconds % 86400L) / 3600L;
		} else if (totalSeconds >= 3600L) {
			hours = totalSeconds / 3600L;
			minutes = (totalSeconds % 3600L) / 60L;
		} else if (totalSeconds >= 60L) {
			seconds = (totalSeconds % 60L);
		}
		// The second unit is zero-padded and dropped when zero, e.g. "5d" or "3d07h". Seconds are
		// always shown, e.g. "4m00s" or "07s".
		if (days > 0L) {
			if (days >= 10L) {
				if (hours < 1L) {
					result = days + "d";
				} else if (hours < 10L) {
					result = days + "d0" + hours + "h";
				} else {
					result = days + "d" + hours + "h";
				}
			} else {
				if (hours < 1L) {
					result = days + "d";
				} else if (hours < 10L) {
					result = days + "d0" + hours + "h";
				} else {
					result = days + "d" + hours + "h";
				}
			}
		} else if (hours > 0L) {
			if (hours >= 10L) {
				if (minutes < 1L) {
					result = hours + "h";
				} else if (minutes < 10L) {
					result = hours + "h0" + minutes + "m";
				} else {
					result = hours + "h" + minutes + "m";
				}
			} else {
				if (minutes < 1L) {
					result = hours + "h";
				} else if (minutes < 10L) {
					result = hours + "h0" + minutes + "m";
				} else {
					result = hours + "h" + minutes + "m";
				}
			}
		} else if (minutes > 0L) {
			if (minutes >= 10L) {
				if (seconds >= 10L) {
					result = minutes + "m" + seconds + "s";
				} else {
					result = minutes + "m0" + seconds + "s";
				}
			} else {
				if (seconds >= 10L) {
					result = minutes + "m" + seconds + "s";
				} else {
					result = minutes + "m0" + seconds + "s";
				}
			}
		} else
			result = seconds < 10L ? "0" + seconds + "s" : seconds + "s";
		return result;
	}

	/**
	 * Opens a resource stream by name and wraps it in a DataInputStream.
	 *
	 * @param path the resource path
	 * @return a DataInputStream for reading the resource, or null on failure
	 */
	public static DataInputStream openResource(String path) {
		DataInputStream dataInputStream = null;
		InputStream stream;
		// Resolves the path through String's class. A missing resource returns null, so callers
		// must check.
		if ((stream = "".getClass().getResourceAsStream(path)) != null) {
			dataInputStream = new DataInputStream(stream);
		}
		return dataInputStream;
	}

	/**
	 * Returns true if the point (x, y) lies within the rectangle defined
	 * by (rectX, rectY) with width w and height h.
	 *
	 * @param x point x-coordinate
	 * @param y point y-coordinate
	 * @param rectX rectangle top-left x
	 * @param rectY rectangle top-left y
	 * @param w rectangle width
	 * @param h rectangle height
	 * @return true if the point is inside the rectangle
	 */
	public static boolean inRect(int x, int y, int rectX, int rectY, int w, int h) {
		// Left and top edges are inclusive; right and bottom edges are exclusive.
		if (x >= rectX && x < rectX + w && y >= rectY && y < rectY + h) {
			return true;
		}
		return false;
	}

	/**
	 * Computes an approximate integer square root using Newton's method.
	 *
	 * @param n the value to compute the square root of
	 * @return the approximate integer square root
	 */
	public static int isqrt(int n) {
		if (n <= 0) {
			return 0;
		}
		if (n == 1) {
			return 1;
		}
		// Same iteration as distance, e.g. 25 goes 13, 6, 5.
		int guess = (n + 1) / 2;
		for (;;) {
			int newGuess = guess / 2 + n / (guess << 1);
			if (Math.abs(guess - newGuess) <= 1) {
				return newGuess;
			}
			guess = newGuess;
		}
	}

	/**
	 * Returns a Calendar instance set to the GMT+7 time zone.
	 *
	 * @return the GMT+7 calendar instance
	 */
	public static Calendar gmtPlus7Calendar() {
		// Fixed UTC+7 offset, independent of the device time zone.
		return Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
	}

	/**
	 * Sine of 0..90 degrees scaled by 1024. initTables derives cosine and tangent from it, so this
	 * must run first.
	 */
	public static void initStatics() {
		sinTable = (new short[] { 0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316,
				333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
				658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887,
				896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008,
				1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024 });
		random = new Random();
		counter = 71;
	}

	/**
	 * After this, sin, cos, atan2 and the random helpers fail until initStatics and initTables run
	 * again.
	 */
	public static void clearStatics() {
		sinTable = null;
		cosTable = null;
		tanTable = null;
		random = null;
		counter = 0;
	}

	private static short[] sinTable;
	private static short[] cosTable;
	private static int[] tanTable;
	private static Random random;
	public static int counter;

	static {
		Static.regClass(41);
		// Fills sinTable and random only; initTables still has to be called before cos or atan2.
		initStatics();
	}

}
