/*
 * Attribute id arrays for two custom styleables. Each array is followed by the index constants
 * used to read its values from a TypedArray.
 */
package app.styleable;

/**
 * Custom Styleable 정의 클래스
 */
public abstract class ViewStyleables {
    /**
     * Styleable = SignInButton
     */
    public static final int[] SignInButton = new int[] { 2130968712, 2130968813, 2130969497};
    /**
     * Indices follow the array order, so 0, 1 and 2 pick its first, second and third ids.
     */
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;

    /**
     * Styleable = LoadingImageView
     */
    public static final int[] LoadingImageView = new int[] { 2130968760, 2130969121, 2130969122};
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;


}
