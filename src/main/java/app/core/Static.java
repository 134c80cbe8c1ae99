package app.core;

/**
 * Sổ đăng ký lớp: mỗi lớp có trạng thái tĩnh ghi số của nó khi nạp, trước cinitclone().
 */
public final class Static {
    public static boolean[] registered = new boolean[64];

    public static void regClass(int id) {
        registered[id] = true;
    }
}
