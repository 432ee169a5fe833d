/*
 * Attribute id array for PrintView, plus the position of each attribute in it, which IconFactory
 * uses to read a TypedArray.
 */
package app.iconfont;

public abstract class PrintViewStyleable {
    public static final int[] PrintView = new int[]{2130969108, 2130969109, 2130969111, 2130969114, 2130969117};
    public static final int PrintView_iconCode = 0;
    public static final int PrintView_iconColor = 1;
    public static final int PrintView_iconFont = 2;
    public static final int PrintView_iconSize = 3;
    public static final int PrintView_iconText = 4;
}
