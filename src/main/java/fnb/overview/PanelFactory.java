/*
 * Maps a panel type string from the overview XML to a new panel instance. An unknown type yields
 * null.
 */
package fnb.overview;

public class PanelFactory {
    
    @SuppressWarnings("unused")
    private static final String TAG = PanelFactory.class.getSimpleName();
    
    public static OverviewPanel create(String type) {
        OverviewPanel panel = null;
        // Switching on a null string throws NullPointerException, so callers must pass non-null;
        // OverviewPagerAdapter checks this.
        switch (type) {
            case "READ_OUT":
                panel = new ReadOutPanel();
                break;
            case "PARAGRAPH":
                panel = new ParagraphPanel();
                break;
            case "TWO_CHART":
                panel = new TwoChartPanel();
                break;
            case "DOORS":
                panel = new DoorsPanel();
                break;
            case "IMAGE":
                panel = new ImagePanel();
                break;
            case "GAMING":
                panel = new GamingPanel();
                break;
            // Type matching is exact and case-sensitive: "image" yields null.
            default:
                panel = null;
                break;
        }
        return panel;
    }
}
