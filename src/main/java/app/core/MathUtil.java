/*
 * Gathers integer math and small helpers: degree-indexed sine, cosine and slope tables, integer
 * square root and distance, random numbers, string splitting, countdown text, resource opening and
 * screen reset. cinitclone, run from the static block, fills the sine table and Random; initTables
 * must run after it to derive the cosine and slope tables that cos and angle read. After clears,
 * table and random calls throw NullPointerException until cinitclone runs again.
 */
package app.core;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public final class MathUtil {
	/**
	 * 91 entries, one per degree 0 to 90; sin and cos fold other angles into this range.
	 */
	private static short[] sinTable;
	private static short[] cosTable;
	public static int unit;
	/**
	 * Per degree, sinTable<<10 / cosTable, rising with the angle; angle scans it to invert a
	 * slope.
	 */
	private static int[] slopeTable;
	private static Random random;

	static {
		Static.regClass(41);
		cinitclone();
	}

	/**
	 * Khởi tạo bảng tra toán học
	 */
	public static void initTables(){
		// Khởi tạo bảng tra cos, bảng tra tang
		cosTable = new short[91];
		slopeTable = new int[91];
		for (int i = 0; i <= 90; i++){
			// cos(i) is sin(90 - i). At 90 that entry is 0, hence MAX_VALUE instead of dividing;
			// at 45 both are 724, giving slope 1024.
			cosTable[i] = MathUtil.sinTable[90 - i];
			if (cosTable[i] == 0)
				slopeTable[i] = Integer.MAX_VALUE;
			else
				slopeTable[i] = (MathUtil.sinTable[i] << 10) / cosTable[i];
		}
	} 
	
	/**
	 * tra bang tinh sin
	 */
	public static final int sin(int angle) {
		// normalizeAngle corrects one turn only, so inputs must lie in -360..719; e.g. 200 returns
		// -sinTable[20].
		if ((angle = normalizeAngle(angle)) >= 0 && angle < 90) {
			return sinTable[angle];
		} else if (angle >= 90 && angle < 180) {
			return sinTable[180 - angle];
		} else if (angle >= 180 && angle < 270) {
			return -sinTable[angle - 180];
		} else {
			return -sinTable[360 - angle];
		}
	}

	/**
	 * tra bang tinh cos
	 */  
	public static final int cos(int angle) {
		if ((angle = normalizeAngle(angle)) >= 0 && angle < 90) {
			return cosTable[angle];
		} else if (angle >= 90 && angle < 180) {
			// e.g. 120 gives -cosTable[60], which is -sinTable[30], -512.
			return -cosTable[180 - angle];
		} else if (angle >= 180 && angle < 270) {
			return -cosTable[angle - 180];
		} else {
			return cosTable[360 - angle];
		}
	}

	/**
	 * tra bang tinh goc
	 */
	public final static int angle(int x, int y) {
		int angle = 0;
		int slope;
		if (x == 0) {
			if (y > 0){
				return 90;
			}else{
				return 270;
			}
		} else
			slope = Math.abs((y << 10) / x);
		// Takes the first degree whose slope reaches the target, then reflects it into the right
		// quadrant. Example (-10, 10): slope 1024 matches 45, so 135; (0, 0) returns 270 above.
		for (int i = 0; i <= 90; i++){
			if (MathUtil.slopeTable[i] >= slope) {
				angle = i;
				break;
			}
		}
		if (y >= 0 && x < 0){
			angle = 180 - angle;
		}
		if (y < 0 && x < 0){
			angle += 180;
		}
		if (y < 0 && x >= 0){
			angle = 360 - angle;
		}
		return angle;
	}

	/**
	 * Compress goc ve khoang 0->359
	 */
	public final static int normalizeAngle(int angle) {
		// 360 độ
		if (angle >= 360) {
			angle -= 360;
		}
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}

	/**
	 * Tính toán một số ngẫu nhiên trong khoảng <code>min</code> tới
	 * <code>max</code>-1
	 */
	public static int randomRange(int min, int max) {
		// max must exceed min, since Random.nextInt rejects a non-positive bound; randomRange(3,
		// 5) yields 3 or 4.
		return min + random.nextInt(max - min);
	}

	/**
	 * Tinh khoang cach giua 2 diem
	 */
	public static int distance(int x1, int y1, int x2, int y2) {
		int dSq = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
		if (dSq <= 0)
			return 0;
		// The step below would take 1 to 0.
		if (dSq == 1)
			return 1;
		// Newton steps stop once two estimates are within 1, so the result can be one off. Example
		// (0,0) to (3,4): dSq 25, estimates 13, 6, 5, returns 5.
		int D = (dSq + 1) / 2;
		int lastD;
		do {
			lastD = D;
			D = D / 2 + dSq / (D << 1);

		} while (Math.abs(lastD - D) > 1);
		return D;

	}
	
	public static int randomInt(int bound){
		return random.nextInt(bound);
	}

	/**
	 * Tính trị tuyệt đối của một số.
	 * 
	 * @return |x|
	 */
	public static int abs(int x) {
		if (x > 0) {
			return x;
		} else {
			return -x;
		}
	}

	/**
	 * Reset camera
	 */
	public static void resetView(GameGraphics graphics) {
		// Đặt clip rec
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, 0, app.core.main.MainCanvas.screenWidth, app.core.main.MainCanvas.screenHeight);
	}

	/**
	 * Tach chuoi theo chuoi phan cach
	 */
	public static String[] split(String str, String splitString, int maxTimes) {
		String[] result = null;

		int pos;
		// Each level takes the text before the first separator and recurses one index deeper; the
		// deepest call sizes the array. split("a,b", ",", 0) gives {"a", "b"}; a start above 0
		// leaves earlier slots null.
		if ((pos = str.indexOf(splitString)) >= 0) {
			result = split(str.substring(pos + splitString.length()),
					splitString, maxTimes + 1);
		} else {
			result = new String[maxTimes + 1];
			pos = str.length();
		}
		result[maxTimes] = str.substring(0, pos);
		return result;
	}

	/**
	 * Dinh dang thoi gian con lai
	 */
	public static String formatRemaining(long endTime, int serverTimeFix) {
		String t = "";
		// Whole seconds left until endTime + serverTimeFix (both in ms); none left gives the empty
		// string.
		long remaining = (endTime + serverTimeFix - System.currentTimeMillis()) / 1000;
		// Neu het time ?
		if (remaining <= 0) {
			return t;
		}
		long d = 0, h = 0, m = 0, s = 0;
		// minute
		m = remaining / 60;
		// m and s start as totals; only the matching branch below refines them.
		s = remaining;
		// gio
		if (remaining >= 60 * 24 * 60) {
			d = remaining / (60 * 24 * 60);
			h = (remaining % (60 * 24 * 60)) / (60 * 60);
		} else if (remaining >= 60 * 60) {
			h = remaining / (60 * 60);
			m = (remaining % (60 * 60)) / (60);
		} else
		// Lon hon 60 giay
		if (remaining >= 60) {
			s = (remaining % (60));
		}
		// Shows the two largest units, the second padded to two digits: 90061 s gives 1d01h, 3720
		// s 1h02m, 125 s 2m05s, 7 s 07s; a zero hour or minute is dropped, 3600 s giving 1h.
		if (d > 0) {
			if (d >= 10) {
				if (h >= 1)
					if (h < 10)
						t = d + "d0" + h + "h";
					else
						t = d + "d" + h + "h";
				else
					t = d + "d";
			} else {
				if (h >= 1)
					if (h < 10)
						t = d + "d0" + h + "h";
					else
						t = d + "d" + h + "h";
				else
					t = d + "d";
			}
		} else {
			if (h > 0) {
				if (h >= 10) {
					if (m >= 1)
						if (m < 10)
							t = h + "h0" + m + "m";
						else
							t = h + "h" + m + "m";
					else
						t = h + "h";
				} else {
					if (m >= 1)
						if (m < 10)
							t = h + "h0" + m + "m";
						else
							t = h + "h" + m + "m";
					else
						t = h + "h";
				}
			} else {
				if (m > 0) {

					if (m >= 10) {
						if (s >= 10)
							t = m + "m" + s + "s";
						else
							t = m + "m0" + s + "s";
					} else {
						if (s >= 10)
							t = m + "m" + s + "s";
						else
							t = m + "m0" + s + "s";
					}
				} else {
					if (s < 10)
						t = "0" + s + "s";
					else
						t = s + "s";
				}
			}
		}

		return t;
	}
	
	/**
	 * Mở file, trả về DataInputStream
	 */
	public static DataInputStream openResource(String file) {
		DataInputStream dis = null;
		// Resolves file through the String class, as Class.getResourceAsStream does; a missing
		// resource gives null, which callers must check.
		InputStream is = "".getClass().getResourceAsStream(file);
		if (is != null) {
			dis = new DataInputStream(is);
		}
		return dis;
	}
	
	/**
	 * Xác định xem một rec chứa một điểm không
	 */
	public static boolean contains(int x, int y, int recX, int recY, int recWidth, int recHeight) {
		// Right and bottom edges are excluded: for a rect at 0 of width 10, x = 10 is outside.
		return x >= recX && x < recX + recWidth && y >= recY
				&& y < recY + recHeight;
	}

	
	/**
	 * Tinh can bac hai
	 */
	public static int sqrt(int dSq) {
		if (dSq <= 0) {
			return 0;
		}
		if (dSq == 1) {
			return 1;
		}
		int lastD;
		int D = (dSq + 1) / 2;
		do {
			lastD = D;
			D = D / 2 + dSq / (D << 1);

		} while (Math.abs(lastD - D) > 1);

		return D;
	}
	
	/**
	 * lấy tg theo giờ GMT+7
	 */
	public static Calendar gmtCalendar(){
		// A fixed GMT+7 zone, whatever the device setting.
		return Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
	}
	
	public static void cinitclone() {
		MathUtil.sinTable = new short[] {
				0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
				658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994,
				998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024 };
		MathUtil.random = new Random();
		MathUtil.unit = 71;
	}
	
	public static void clears() {
		MathUtil.sinTable = null;
		MathUtil.cosTable = null;
		MathUtil.slopeTable = null;
		MathUtil.random = null;
		MathUtil.unit = 0;
	}
}
