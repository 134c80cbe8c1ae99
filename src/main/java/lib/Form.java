package lib;

/**
 * Form của lcdui cho các màn hình cài đặt.
 */
public class Form extends javax.microedition.lcdui.Form {
    public Form(String title) {
        super(title);
    }
}
