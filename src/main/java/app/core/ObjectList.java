package app.core;

import java.util.Vector;

/**
 * Danh sách đối tượng dùng chung.
 */
public class ObjectList extends Vector {
}
