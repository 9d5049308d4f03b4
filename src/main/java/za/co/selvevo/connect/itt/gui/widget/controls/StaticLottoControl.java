/*
 * Read-only template control that shows a fixed set of lotto balls taken from the element's
 * comma-separated value attribute. create builds it only for STATIC_LOTTO elements, and the
 * constructor resolves the lastballshading attribute to a LottoType. createView inflates the
 * layout, shows or hides the seventh ball slot and the power overlay on the sixth slot according
 * to the ball count and type, then draws each number as a bitmap, using the styled bitmap for the
 * ball the type marks. The entity-binding callbacks do nothing, so the display does not change
 * after creation.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Map;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.templates.TemplateLottoViewActivity;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class StaticLottoControl extends TemplateControl {

    private static final String TAG = StaticLottoControl.class.getSimpleName();
    final private int layoutId;
    final private String value;
    private boolean selectable = true;
    final LottoType lottoType;
    static final Map<String, String> LOTTO_IMAGES = new LottoImageMap();
    static final Map<String, String> POWER_IMAGES = new PowerImageMap();
    /**
     * Containers and images are addressed by 0-based ball index, so at most seven numbers can be
     * shown; index 5 is the sixth ball and index 6 the seventh.
     */
    private static final int[] LOTTO_CONTAINER_IDS = {
            R.id.static_lotto_container_1,
            R.id.static_lotto_container_2,
            R.id.static_lotto_container_3,
            R.id.static_lotto_container_4,
            R.id.static_lotto_container_5,
            R.id.static_lotto_container_6,
            R.id.static_lotto_container_7
        };
    private static final int[] LOTTO_IMAGE_IDS = {
            R.id.static_lotto_image_1,
            R.id.static_lotto_image_2,
            R.id.static_lotto_image_3,
            R.id.static_lotto_image_4,
            R.id.static_lotto_image_5,
            R.id.static_lotto_image_6,
            R.id.static_lotto_image_7
        };

    private StaticLottoControl(String lottoType, Template.TemplateElement element) {
        super(element, false, false);
        layoutId = R.layout.control_lotto_static;
        value = ViewUtils.nullToEmpty(element.getAttribute("value"));
        // Match the shading label, falling back to DEFAULT
        LottoType type = LottoType.DEFAULT;
        // The test is item.label.equals(lottoType), so a null attribute matches nothing and stays
        // DEFAULT; "POWER" selects POWERBALL and "BONUS" selects BONUS.
        for (LottoType item : LottoType.values()) {
            if (item.label.equals(lottoType)) {
                type = item;
                break;
            }
        }
        this.lottoType = type;
    }

    /**
     * Returns null unless the element is non-null and its type attribute is STATIC_LOTTO.
     */
    public static StaticLottoControl create(Template.TemplateElement element) {
        if (element != null) {
            String type = element.getAttribute("type");
            element.getAttribute("value");
            String lottoType = element.getAttribute("lastballshading");
            if (type.equals("STATIC_LOTTO")) {
                StaticLottoControl control = new StaticLottoControl(lottoType, element);
                return control;
            }
        }
        return null;
    }

    @Override
    public final View createView(final Activity activity, final ViewGroup parent, LayoutInflater factory) {
        View v = factory.inflate(layoutId, parent, false);
        View view = v.findViewById(R.id.selection);

        // Each entry must parse as an integer, and an empty value still splits into one entry;
        // e.g. "3,14,22,31,40,45" gives count 6.
        String[] values = value.split(",");
        int count = values.length;
        int next = 0;

        FrameLayout sixthContainer = (FrameLayout) view.findViewById(LOTTO_CONTAINER_IDS[5]);
        FrameLayout secondaryContainer = (FrameLayout) view.findViewById(LOTTO_CONTAINER_IDS[6]);

        final ImageView powerOverlay7 = (ImageView) sixthContainer.findViewById(R.id.static_lotto_underlay6_power);

        // Exactly six numbers removes the seventh slot from the layout and shows the sixth slot's
        // power overlay only for non-DEFAULT types; any other count shows the seventh slot and
        // hides that overlay.
        if (values.length == 6) {
            secondaryContainer.setVisibility(View.GONE);
            if (lottoType.name().equals("DEFAULT")) {
                powerOverlay7.setVisibility(View.INVISIBLE);
            } else {
                powerOverlay7.setVisibility(View.VISIBLE);
            }
        } else {
            secondaryContainer.setVisibility(View.VISIBLE);
            powerOverlay7.setVisibility(View.INVISIBLE);
        }

        for (int index = 0; index < count; index++) {
            int number = Integer.parseInt(values[next++]);
            ImageView image = (ImageView) view.findViewById(LOTTO_IMAGE_IDS[index]);
            // A view that has not been laid out yet reports 0 for both widths, so the size falls
            // back to 120.
            int dimension = image.getMeasuredWidth();
            if (dimension == 0) {
                dimension = image.getWidth();
            }
            if (dimension == 0) {
                dimension = 120;
            }

            // Only the ball at index ballCount - 1 takes the type's icon: for POWERBALL (6) that
            // is index 5, the sixth ball, and for BONUS (7) index 6; DEFAULT's icon is 0, so every
            // ball gets the plain bitmap.
            int iconId = (index == lottoType.ballCount - 1) ? lottoType.iconId : 0;
            if (iconId == 0) {
                image.setImageBitmap(TemplateLottoViewActivity.createLottoBitmap(activity.getResources(), dimension, 0, number, "", false));
            } else {
                image.setImageBitmap(TemplateLottoViewActivity.createStyledBitmap(activity.getResources(), dimension, 0, number, "", false));
            }
        }

        return v;
    }

    @Override
    public final void bindView(View v) {
        // Expects the selection view to be a LinearLayout and clears its padding.
        LinearLayout view = (LinearLayout) v.findViewById(R.id.selection);
        view.setPadding(0, 0, 0, 0);
    }

    @Override
    public final void onLinked(View view, TemplateControl parent) {
    }

    @Override
    public final void bindEntity(DataEntity entity, View v) {
    }

    @Override
    public final void bindEntities(DataEntity parent, DataEntity entity, View v) {
    }

    @Override
    public final void setValue(View v, String value) {
    }

    @Override
    public final void unbindEntity(DataEntity entityItem, View view) {
    }

    @Override
    public final boolean isRequired() {
        return false;
    }

    /**
     * selectable starts true and is never reassigned, so this always reports read-only.
     */
    @Override
    public final boolean isReadOnly() {
        return selectable;
    }

    @Override
    public final void clearEntity(DataEntity entityItem, View view) {
    }

}
