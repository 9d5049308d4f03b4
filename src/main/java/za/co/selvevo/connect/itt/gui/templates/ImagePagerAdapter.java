package za.co.selvevo.connect.itt.gui.templates;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.session.FNBApp;

/**
 * One page per image url of the gallery. The image comes from the image loader under its url;
 * until it has arrived the page stays empty and refreshIcons redraws it.
 */
final class ImagePagerAdapter extends PagerAdapter {

    final TemplateImageGalleryViewActivity activity;
    final List<String> urls = new ArrayList<String>();

    ImagePagerAdapter(TemplateImageGalleryViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = ((FNBApp) activity.getApplication()).serviceManager.loadBitmap(urls.get(position), activity);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on notifyDataSetChanged, so newly loaded images show.
        return POSITION_NONE;
    }
}
