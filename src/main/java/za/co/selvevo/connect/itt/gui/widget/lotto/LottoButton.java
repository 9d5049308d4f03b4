/*
 * Button whose text size is recomputed from its background drawable's height on every measure
 * pass, before normal measurement runs.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import za.co.selvevo.connect.itt.R;

public class LottoButton extends Button {
   private static final String TAG = LottoButton.class.getSimpleName();

   public LottoButton(Context context) {
      super(context);
   }

   public LottoButton(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public LottoButton(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      try {
         Resources resources = getResources();
         // An ldpi build combined with the add button's id halves the text scale.
         boolean isLdpi = "ldpi".equals(resources.getString(R.string.dpi));
         boolean isAddButton = getId() == R.id.add;
         Drawable backgroundDrawable = getBackground();
         // Padding is subtracted and clamped at zero; e.g. intrinsic height 88 with padding 10 and
         // 10 gives 68, so text is 30px, or 15px for ldpi add.
         int height = Math.max(0, backgroundDrawable.getIntrinsicHeight() - getPaddingTop() - getPaddingBottom());
         setTextSize(TypedValue.COMPLEX_UNIT_PX, isLdpi && isAddButton ? height * 15 / 68 : height * 30 / 68);
      } catch (Throwable throwable) {
      }
      // Reached even when sizing throws, such as with no background, so measurement always
      // completes.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }
}
