/*
 * Draws the marker bitmaps for MapDetailWidget's clustered map. Clusters get a teal speech bubble
 * holding the cluster's text and the widget's icon. Single markers get a bubble that frames their
 * own pin icon. The MarkerOptions override copies the title and snippet instead of drawing. All
 * three overrides finish by calling the superclass method. Every pixel size goes through dipToPx
 * on the widget's context, and icons come from the application's serviceManager, so the widget's
 * context field must already be set (createView does this) before anything is rendered.
 */
package za.co.selvevo.connect.itt.gui.widget.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class ClusterRenderer extends fnb.z.b {
    /**
     * The owning widget; its context and iconId fields are read on every render.
     */
    final MapDetailWidget outer;

    public ClusterRenderer(MapDetailWidget outer, Context context, GoogleMap map, fnb.x.c clusterManager) {
        super(context, map, clusterManager);
        this.outer = outer;
    }

    /**
     * A blank id returns null without touching the service manager, so callers only need a null
     * check on the result.
     */
    private Bitmap loadIcon(String iconId) {
        return ViewUtils.isNotBlank(iconId)?((FNBApp)this.outer.context.getApplicationContext()).serviceManager.getBitmap(iconId, this.outer.context):null;
    }

    // Speech-bubble outline with a pointer at the bottom centre.
    private static Path bubblePath(int width, int height) {
        // The outline runs clockwise from the top centre: the body fills the height above baseline
        // and the pointer the part below it. For width 150 and height 100, third is 50 (integer
        // division), half is 75 and baseline is (int)(100 - 28.57) = 71. The pointer therefore
        // runs from (100,71) down to (75,100) and back to (50,71).
        float third = (float)(width / 3);
        int half = width / 2;
        int baseline = (int)((float)height - (float)height / 3.5F);
        Path path = new Path();
        path.moveTo((float)half, 0.0F);
        path.lineTo((float)width, 0.0F);
        path.lineTo((float)width, (float)baseline);
        path.lineTo((float)(((int)third) * 2), (float)baseline);
        path.lineTo((float)half, (float)height);
        path.lineTo((float)((int)third), (float)baseline);
        path.lineTo(0.0F, (float)baseline);
        path.lineTo(0.0F, 0.0F);
        path.lineTo((float)half, 0.0F);
        return path;
    }

    /**
     * Opaque white (-1 is 0xFFFFFFFF), bold, 22 dp text; each call builds a new Paint, so
     * measuring and drawing use separate but identical paints.
     */
    private Paint textPaint() {
        Paint paint = new Paint();
        paint.setColor(-1);
        paint.setTextSize((float)ViewUtils.dipToPx(this.outer.context, 22));
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        paint.setDither(true);
        return paint;
    }

    /**
     * With style FILL the outline is filled in the app's teal, and the CornerPathEffect rounds
     * each sharp corner of the path, including the pointer tip, with a 10 px radius.
     */
    private Paint borderPaint() {
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(this.outer.context, R.color.teal));
        paint.setStrokeWidth((float)ViewUtils.dipToPx(this.outer.context, 2));
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10.0F));
        paint.setAntiAlias(true);
        return paint;
    }

    @Override
    protected final void a(fnb.x.a cluster, Marker marker) {
        // The label is the string form of cluster.c(). Its measured width, raised to at least 50,
        // is then passed through dipToPx as the bitmap width, so every short label gets the same
        // bubble while the height stays 50 dp.
        String text = String.valueOf(cluster.c());
        int textWidth = (int)this.textPaint().measureText(text);
        if(textWidth < 50) {
            textWidth = 50;
        }

        int width = ViewUtils.dipToPx(this.outer.context, textWidth);
        int height = ViewUtils.dipToPx(this.outer.context, 50);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(bubblePath(width, height), this.borderPaint());
        // The text baseline sits at half the bitmap height, and x is offset by half of width minus
        // textWidth.
        canvas.drawText(text, (float)((width - textWidth) / 2), (float)(height / 2), this.textPaint());
        // When the widget-wide icon loads, it is pinned to the right edge 10 dp below the top at
        // its own pixel size, drawn over the text.
        Bitmap icon = this.loadIcon(this.outer.iconId);
        if(icon != null) {
            int left = width - icon.getWidth();
            int top = ViewUtils.dipToPx(this.outer.context, 10);
            int iconWidth = icon.getWidth();
            int iconHeight = icon.getHeight();
            canvas.drawBitmap(icon, (Rect)null, new Rect(left, top, left + iconWidth, top + iconHeight), (Paint)null);
        }

        // The marker takes the new bitmap before the superclass call runs.
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        super.a(cluster, marker);
    }

    @Override
    protected final void a(fnb.x.b item, Marker marker) {
        MarkerData data = (MarkerData)item;
        String pinIconId = data.pinIconId;
        // The pin bitmap replaces the marker icon only when pinIconId is non-empty and the service
        // manager yields a bitmap for it. Otherwise the marker keeps whatever icon it already has
        // and only the superclass call runs.
        if(pinIconId != null && pinIconId.length() > 0
                && ((FNBApp)this.outer.context.getApplicationContext()).serviceManager.getBitmap(pinIconId, this.outer.context) != null) {
            Bitmap icon;
            Bitmap pinBitmap;
            if(data != null && (icon = this.loadIcon(data.pinIconId)) != null) {
                // With padding p, the pin is the icon plus p on each side and 3p in height. A
                // 40×40 icon at p = 20 px gives an 80×100 bitmap with the icon in (20,20)-(60,60),
                // while bubblePath puts the baseline at 71, so the icon sits above the pointer.
                int padding = ViewUtils.dipToPx(this.outer.context, 10);
                int iconRight = icon.getWidth() + padding;
                int iconBottom = icon.getHeight() + padding;
                int pinWidth = padding * 2 + icon.getWidth();
                int pinHeight = padding * 3 + icon.getHeight();
                pinBitmap = Bitmap.createBitmap(pinWidth, pinHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(pinBitmap);
                Rect iconRect = new Rect(padding, padding, iconRight, iconBottom);
                canvas.drawPath(bubblePath(pinWidth, pinHeight), this.borderPaint());
                canvas.drawBitmap(icon, (Rect)null, iconRect, (Paint)null);
            } else {
                pinBitmap = null;
            }

            if(pinBitmap != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(pinBitmap));
            }
        }

        super.a(data, marker);
    }

    @Override
    protected final void a(fnb.x.b item, MarkerOptions options) {
        // Every item reaching this renderer must be a MarkerData, or the cast throws. Its title
        // and snippet come from the key and label attributes that MapDetailWidget passes in.
        MarkerData data = (MarkerData)item;
        options.snippet(data.snippet);
        options.title(data.title);
        super.a(data, options);
    }
}
