package za.co.selvevo.connect.session;

/**
 * The app's styleable attribute sets (res/values/attrs_widgets.xml), under the names the views
 * read them by. MessageArrow: direction, fill colour, width, height (indices 0-3);
 * ListItemLayout: gap (0).
 */
public final class StyleAttributes {

    public static final int[] MessageArrow = R.styleable.MessageArrow;
    public static final int[] LottoWheelView = R.styleable.LottoWheelView;
    public static final int[] ListItemLayout = R.styleable.ListItemLayout;

    private StyleAttributes() {
    }
}
