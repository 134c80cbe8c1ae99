package app.core;

/**
 * Mẫu thuộc tính: mã và khuôn chữ, "#" là chỗ điền giá trị.
 */
public final class AttributeDef {
    public int id;
    public String format;

    // Names the copies use.
    public int kind;
    public int type;
    public String template;
}
