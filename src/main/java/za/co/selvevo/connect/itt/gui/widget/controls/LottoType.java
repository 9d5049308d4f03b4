/*
 * Last-ball shading styles for the static lotto display, each pairing the lastballshading label it
 * matches, the drawable marking the styled ball (0 for none), the 1-based position of that ball
 * and an image-name map.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import java.util.Map;

import za.co.selvevo.connect.session.R;

enum LottoType {
    /**
     * DEFAULT has icon 0, so no ball is ever drawn styled for it, and its empty label matches an
     * empty attribute.
     */
    DEFAULT("", 0, 6, StaticLottoControl.LOTTO_IMAGES),
    POWERBALL("POWER", R.drawable.default_btn_icon, 6, StaticLottoControl.POWER_IMAGES),
    BONUS("BONUS", R.drawable.default_btn_icon, 7, StaticLottoControl.LOTTO_IMAGES);

    final String label;
    final int iconId;
    final int ballCount;
    private final Map<String, String> imageNames;
    LottoType(String label, int iconId, int ballCount, Map<String, String> imageNames) {
        this.label = label;
        this.iconId = iconId;
        this.ballCount = ballCount;
        this.imageNames = imageNames;
    }
}
