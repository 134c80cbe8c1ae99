package app.core;

/**
 * Hộp tin có một nút đồng ý; current là hộp đang hiện.
 */
public final class InfoDialog {
    public static InfoDialog current;
    public UiCommand okCommand;
}
