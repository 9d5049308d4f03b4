/*
 * Builds a lotto entry screen from the current template. onCreate turns each "lottoboard" element
 * into a LottoWidget and, for boards that should show at first, a LottoDrawer added to the form
 * table, recording each drawer against its widget in the drawers map. Each drawer's KEY and VALUE
 * tags carry the board's key and picks, and getForms reads them from visible drawers to build the
 * submitted forms. onResume and the add button decide which boards are expanded and enable the add
 * and right buttons from that. A ShakeDetector listens from onResume until onPause or onDestroy.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.util.ListState;
import za.co.selvevo.connect.itt.gui.widget.lotto.LottoDrawer;
import za.co.selvevo.connect.itt.gui.widget.lotto.LottoElementFactory;
import za.co.selvevo.connect.itt.gui.widget.lotto.LottoUtils;
import za.co.selvevo.connect.itt.gui.widget.lotto.LottoWidget;
import za.co.selvevo.connect.itt.gui.widget.lotto.PaintFactory;
import za.co.selvevo.connect.itt.gui.widget.lotto.ShakeDetector;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.util.WebViewLoader;

public class TemplateLottoViewActivity extends ZoneActivity
{
    private static final String TAG = TemplateLottoViewActivity.class.getSimpleName();

    /**
     * Assigned the activity's Resources in onCreate just before each initially visible drawer is
     * built; this class sets it nowhere else.
     */
    public static Resources sharedResources;

    @Override
    protected final void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    }

    @Override
    protected final int getLayoutResId()
    {
        return R.layout.zone_template_lotto_view;
    }

    @Override
    protected final boolean shouldKeepMenu()
    {
        return false;
    }

    @Override
    protected final ZoneActivity getBaseActivity()
    {
        return this;
    }

    /**
     * Shared selection handler passed to every LottoWidget that LottoElementFactory creates in
     * onCreate.
     */
    private LottoSelectionHandler eventHandler2 = new LottoSelectionHandler(this, (byte) 0);

    private ListState lottoConfig = new ListState();
    Button addButton;
    private WebView instructionView;
    /**
     * Boards in creation order; every later loop walks this list, so the add button reveals the
     * first board in this order whose drawer is missing or hidden.
     */
    List<LottoWidget> boards = new ArrayList<LottoWidget>();
    /**
     * Only boards whose view has been built appear here; a missing entry means the board has no
     * drawer yet, which onResume skips and onClick or onRestoreInstanceState create on demand.
     */
    Map<LottoWidget, LottoDrawer> drawers = new HashMap<LottoWidget, LottoDrawer>();

    /**
     * Parsed from the "minboards" attribute; boards whose index is at most this value get a shown
     * drawer in onCreate even when their picks are not valid.
     */
    private int minBoards = 0;
    /**
     * Parsed from "maxboards"; bounds how many widgets onCreate tries to create and gates the add
     * and right buttons.
     */
    int maxBoards = 0;

    /**
     * Stays null when onCreate returns early for a missing template; onResume, onPause and
     * onDestroy check for that.
     */
    private ShakeDetector refresher;

    public static Bitmap createLottoBitmap(Resources resources, int w, int h, int number, String gameName, boolean highlight)
    {
        return renderBitmap(resources, w, h, number, false, gameName, highlight);
    }

    public static Bitmap createStyledBitmap(Resources resources, int w, int h, int number, String gameName, boolean highlight)
    {
        return renderBitmap(resources, w, h, number, true, gameName, highlight);
    }

    /**
     * h is used as an inset, not a height: the bitmap is always w by w and the ball is drawn
     * inside a border of h pixels on each side.
     */
    private static Bitmap renderBitmap(Resources resources, int w, int h, int number, boolean styleRequired, String gameName, boolean highlight)
    {
        if (w < 2)
        {
            return null;
        }
        Bitmap canvasBitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        Drawable ballDrawable = LottoUtils.createBallDrawable(resources, number, styleRequired, highlight);
        ballDrawable.setBounds(h, h, w - h, w - h);
        ballDrawable.draw(canvas);

        // Text size is half the ball's diameter: w=100, h=10 gives (100-20)/2 = 40, halved to 20
        // for the number-0 label, and 18 when the POWER label is used.
        float dimen = (float) (w - (h * 2)) / 2;
        if (number == 0)
        {
            dimen *= 0.5f;
        }
        Paint paint = PaintFactory.createLabelPaint(dimen, Color.WHITE);

        int xPos = (canvas.getWidth() / 2);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline below
        // the midpoint and centres the glyphs vertically.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        String text = String.valueOf(number);
        // A number of 0 is shown as a text label instead of a digit; a game name containing
        // "power" in any case gets the POWER label at 0.9 of the size.
        if (number == 0)
        {
            text = "LOTTO";
            if (gameName.toLowerCase().contains("power"))
            {
                text = "POWER";
                paint.setTextSize(dimen * 0.9f);
            }
        }
        canvas.drawText(text, xPos, yPos, paint);

        return canvasBitmap;
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without a template nothing is built and refresher stays null, which makes onResume
        // return before touching the buttons.
        if (template == null)
        {
            return;
        }

        refresher = new ShakeDetector(this);
        lottoConfig = ((FNBApp) getApplication()).cache.getViewState(template.id);
        addButton = (Button) findViewById(R.id.add);
        instructionView = (WebView) findViewById(R.id.instruction);
        // Transparent background lets the activity background show through the instruction HTML.
        instructionView.setBackgroundColor(0x00000000);
        instructionView.getSettings().setSupportZoom(false);
        instructionView.getSettings().setBuiltInZoomControls(false);
        WebViewLoader.loadTemplate(instructionView,
                template.getElementValue("instruction", "text", ""));

        int padding = 12;
        // 12dp converted to pixels and rounded to nearest by adding 0.5 before truncation; at
        // density 1.33 that is 15.96 + 0.5, giving 16. Used as each drawer's bottom margin.
        int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources()
                .getDisplayMetrics()) + 0.5f);

        LayoutInflater inflater = getLayoutInflater();
        TableLayout form = (TableLayout) findViewById(R.id.form);
        TemplateElement lottoControl = template.findElement("lottocontrol");
        // Integer.parseInt throws NumberFormatException if either attribute is missing or not an
        // integer, so the template must supply both.
        minBoards = Integer.parseInt(lottoControl.getAttribute("minboards"));
        maxBoards = Integer.parseInt(lottoControl.getAttribute("maxboards"));
        // counter only advances when a widget is created, so ids stay contiguous: if the factory
        // returns null for board.2, the next pass tries board.2 again, and at most maxBoards
        // attempts are made.
        int counter = 1;
        for (int i = 0; i < maxBoards; i++)
        {
            String id = String.format("board.%d", counter);
            String values = "";
            for (TemplateElement board : template.elementsOfType("lottoboard"))
            {
                if (id.equals(board.getAttribute("key")))
                {
                    // A matching board with a blank value gets six zero picks, which also marks it
                    // expanded below; a board with no matching element keeps an empty value and is
                    // not marked expanded.
                    values = ViewUtils.isBlankOrNull(board.getAttribute("value")) ? "0,0,0,0,0,0" : board.getAttribute("value");
                    break;
                }
            }
            LottoWidget widget = LottoElementFactory.createWithValue(lottoControl, eventHandler2, id, values, counter, refresher);
            if (widget != null)
            {
                // Boards start disabled; onResume enables them all only when no board is expanded.
                widget.enabled = false;
                if ("0,0,0,0,0,0".equals(values))
                {
                    widget.expanded = true;
                }
                this.boards.add(widget);
                counter++;
            }
        }

        for (LottoWidget widget : boards)
        {
            // A board gets a drawer now if its index is at most minBoards or
            // LottoUtils.isValidPicks accepts its value; with minBoards 2, a board of index 3 is
            // skipped unless its picks pass, and then gets a drawer only from the add button or
            // restored state.
            boolean visible = widget.index > minBoards && !LottoUtils.isValidPicks(widget.value, false) ? false : true;
            if (visible)
            {
                sharedResources = getResources();
                addDrawer(widget, form, inflater, margin, visible);
            }
        }

        addButton.setText(lottoControl.getAttribute("addbuttontext"));
        // Disabled here; onResume sets the real state once the drawers exist.
        setRightButtonEnabled(false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (refresher != null)
        {
            // Stops shake listening; onResume turns it back on.
            refresher.setListening(false);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (refresher != null)
        {
            refresher.setListening(false);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        // Runs after onCreate has built the boards. A board without a drawer gets one created
        // hidden when its saved selected or expanded flag is true, so restoreState applies to a
        // real view; otherwise restoreState receives null.
        Resources resources = getResources();
        LayoutInflater inflater = getLayoutInflater();
        TableLayout form = (TableLayout) findViewById(R.id.form);
        int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, resources.getDisplayMetrics()) + 0.5f);

        for (LottoWidget widget : boards)
        {
            LottoDrawer drawer = drawers.get(widget);
            if (drawer == null)
            {
                boolean selected = state.getBoolean("lotto-" + widget.key + "-selected", false);
                boolean expanded = state.getBoolean("lotto-" + widget.key + "-expanded", false);
                if (selected || expanded)
                {
                    drawer = addDrawer(widget, form, inflater, margin, false);
                }
            }
            widget.restoreState(drawer, state);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (refresher == null)
        {
            return;
        }

        // Becomes true once any board is expanded and stays true through the loop below, so at
        // most one board that was not already expanded gets opened automatically.
        boolean statePresent = false;
        int numToDraw = 0;
        for (LottoWidget widget : boards)
        {
            if (widget.expanded)
            {
                statePresent = true;
                break;
            }
        }

        for (LottoWidget widget : boards)
        {
            LottoDrawer drawer = drawers.get(widget);
            if (drawer == null)
            {
                continue;
            }

            boolean valid = LottoUtils.isValidPicks((String) drawer.getTag(R.string.VALUE), false);
            boolean visible = drawer.getVisibility() == View.VISIBLE;
            boolean expanded = false;
            // Opens a board already marked expanded, or the first visible drawer with invalid
            // picks when nothing is expanded yet; with boards 1 and 2 both visible and invalid and
            // none expanded, only board 1 opens.
            if (widget.expanded || (visible && !valid && !statePresent))
            {
                expanded = true;
                statePresent = true;
            }
            widget.setExpanded(drawer, expanded);
            // Counts every existing drawer, visible or hidden.
            numToDraw++;
        }

        // While a board is open both buttons are disabled; otherwise add needs fewer drawers than
        // maxBoards and the right button allows up to maxBoards.
        addButton.setEnabled(!statePresent && numToDraw < maxBoards);
        setRightButtonEnabled(!statePresent && numToDraw <= maxBoards);

        for (LottoWidget widget : boards)
        {
            // Boards are only interactive when none is expanded.
            widget.enabled = !statePresent;
        }

        refresher.setListening(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle state)
    {
        for (LottoWidget widget : boards)
        {
            LottoDrawer drawer = drawers.get(widget);
            // drawer is null for boards never built; saveState is still called for every board.
            widget.saveState(drawer, state);
        }

        super.onSaveInstanceState(state);
    }

    @Override
    protected final Form[] getForms()
    {
        List<Form> forms = new ArrayList<Form>();
        for (LottoWidget widget : boards)
        {
            LottoDrawer drawer = drawers.get(widget);
            // Only visible drawers are submitted, one Form per drawer from its KEY and VALUE tags,
            // in board order; hidden or never-built boards send nothing.
            if (drawer != null && drawer.getVisibility() == View.VISIBLE)
            {
                forms.add(new Form((String) drawer.getTag(R.string.KEY), (String) drawer.getTag(R.string.VALUE)));
            }
        }

        return forms.toArray(new Form[] {});
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.add)
        {
            // Reveals the first board whose drawer is missing or hidden: a missing drawer is built
            // hidden first so the same check below shows it, then it is expanded.
            boolean _added = false;
            for (LottoWidget widget : boards)
            {
                LottoDrawer drawer = drawers.get(widget);
                if (drawer == null)
                {
                    Resources resources = getResources();
                    LayoutInflater inflater = getLayoutInflater();
                    TableLayout form = (TableLayout) findViewById(R.id.form);
                    int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, resources.getDisplayMetrics()) + 0.5f);
                    drawer = addDrawer(widget, form, inflater, margin, false);
                }

                if (drawer != null && drawer.getVisibility() == View.GONE)
                {
                    drawer.setVisibility(View.VISIBLE);
                    widget.setExpanded(drawer, true);
                    _added = true;
                    break;
                }
            }

            // Counts visible drawers after the change. With maxBoards 3 and a third board just
            // added, _added is true so both buttons are disabled while it is open; with three
            // visible drawers and none left to add, add is disabled and the right button enabled.
            int _drawers = 0;
            for (LottoWidget widget : boards)
            {
                LottoDrawer drawer = drawers.get(widget);
                if (drawer != null && drawer.getVisibility() == View.VISIBLE)
                {
                    _drawers++;
                }
            }

            addButton.setEnabled(!_added && _drawers < maxBoards);
            setRightButtonEnabled(!_added && _drawers <= maxBoards);
        }
        else
        {
            // Other clicks are ignored while any board is spinning
            boolean spinning = false;
            for (LottoWidget widget : boards)
            {
                if (widget.spinning)
                {
                    spinning = true;
                    break;
                }
            }

            if (!spinning)
            {
                super.onClick(v);
            }
        }
    }

    /**
     * Builds the board's view, gives it the bottom margin, stores the board's key and picks in the
     * KEY and VALUE tags, sets its visibility, appends it to root and registers it in drawers. The
     * cast needs createView to return a view carrying TableLayout params. Returns null and
     * registers nothing if createView returns null.
     */
    private LottoDrawer addDrawer(LottoWidget boardWidget, ViewGroup root, LayoutInflater inflater, int margin, boolean visible)
    {
        // Create a new Lotto drawer
        LottoDrawer drawer = (LottoDrawer) boardWidget.createView(this, root, inflater);
        if (drawer != null)
        {
            TableLayout.LayoutParams layoutParams = (TableLayout.LayoutParams) drawer.getLayoutParams();
            layoutParams.bottomMargin = margin;
            drawer.setTag(R.string.KEY, boardWidget.key);
            drawer.setTag(R.string.VALUE, boardWidget.value);
            drawer.setLayoutParams(layoutParams);
            drawer.setVisibility(visible ? View.VISIBLE : View.GONE);
            root.addView(drawer);
            drawers.put(boardWidget, drawer);
        }

        return drawer;
    }
}
