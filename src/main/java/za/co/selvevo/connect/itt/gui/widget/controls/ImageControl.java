/*
 * Shows one or more images from a template element of type IMAGE as a frame animation inside an
 * ImageView. The element's value is a comma-separated list of image names, and create parses the
 * frame rate and loop count from the element. createView adds each name as a frame and posts the
 * animation start, and onDetach unschedules it and stops its decoder thread. The static helpers
 * check that every listed image is in the loader's memory cache, resources or internal images
 * folder, or block the caller while a downloader fetches them. The entity and value methods are
 * empty.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.Locale;

import fnb.cache.IconDownloader;
import fnb.cache.ImageLoader;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.FrameAnimationDrawable;
import za.co.selvevo.connect.itt.gui.widget.FrameDecoderThread;
import za.co.selvevo.connect.itt.gui.widget.FrameDrawableState;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Image.
 */
public class ImageControl extends TemplateControl {

    private static final String TAG = ImageControl.class.getSimpleName();

    /**
     * Image names from the value attribute, never null; createView adds one animation frame per
     * entry.
     */
    public final String[] images;

    private final int frameRate;
    private final int loopCount;
    private final int layoutId;
    private boolean selectable = true;

    private ImageControl(String[] images, String frameRate, String loopCount, boolean selectable, TemplateElement element) {
        super(element, false, selectable);
        this.layoutId = R.layout.control_image;
        this.images = images != null ? images : new String[] {};
        // Only all-digit strings are parsed, so "12" gives 12 while "abc", "-5" or null fall back
        // to 30. A digit string too large for int makes parseInt throw, which create catches and
        // turns into a null result.
        this.frameRate = frameRate != null && frameRate.matches("\\d+") ? Integer.parseInt(frameRate) : 30;
        this.loopCount = loopCount != null && loopCount.matches("\\d+") ? Integer.parseInt(loopCount) : 0;
    }

    /**
     * Any failure while reading attributes or building the control, including a type other than
     * IMAGE, is caught and yields null.
     */
    public static ImageControl create(TemplateElement element) {
        try {
            if (element != null) {
                String type = element.getAttribute("type");
                String[] images = element.getAttribute("value").split(",");
                String frameRate = element.getAttribute("framerate");
                String loopCount = element.getAttribute("loop");
                boolean selectable = "true".equals(element.getAttribute("selectable"));
                if (!type.equals("IMAGE"))
                    throw new Exception("Invalid IMAGE control type [" + type + "]");
                return new ImageControl(images, frameRate, loopCount, selectable, element);
            }
        } catch (Throwable t) {
            // Malformed element: no control is created.
        }
        return null;
    }

    /**
     * Returns true only when every comma-separated name is found. An empty value splits into one
     * blank name and so returns false, as does a context whose application is not FNBApp.
     */
    public static boolean canLoadImages(Context context, TemplateElement element) {
        try {
            if (element != null) {
                String type = element.getAttribute("type");
                String[] images = element.getAttribute("value").split(",");
                ImageLoader imageLoader = ((FNBApp) context.getApplicationContext()).serviceManager;

                if (!type.equals("IMAGE"))
                    throw new Exception("Invalid IMAGE control type [" + type + "]");
                if (images == null)
                    throw new Exception("Missing ImageItem image list");

                for (String image : images) {
                    boolean available;
                    if (!ViewUtils.isBlankOrNull(image)) {
                        String name = image.toLowerCase(Locale.UK);
                        // Lookup order is the lowercased name in the memory cache, then a resource
                        // id, then a file under filesDir/images.
                        if (imageLoader.memoryCache.entries.containsKey(name)) {
                            available = true;
                        } else if (imageLoader.findResourceId(name) != null) {
                            available = true;
                        } else {
                            // Fall back to the images folder in internal storage.
                            File filesDir = imageLoader.app.getFilesDir();
                            File imagesDir = new File(filesDir, "images");
                            String path = new File(imagesDir, name).getPath();
                            available = ImageLoader.fileExists(new File(path));
                        }
                    } else {
                        available = false;
                    }
                    // One missing image is enough to report the whole element as not loadable.
                    if (!available)
                        return false;
                }
                return true;
            }
        } catch (Throwable t) {
            // Malformed element: treated as not loadable.
        }
        return false;
    }

    public static void preloadImages(Context context, TemplateElement element) {
        try {
            if (element != null) {
                String type = element.getAttribute("type");
                String[] images = element.getAttribute("value").split(",");
                ImageLoader imageLoader = ((FNBApp) context.getApplicationContext()).serviceManager;

                if (!type.equals("IMAGE"))
                    throw new Exception("Invalid IMAGE control type [" + type + "]");
                if (images == null)
                    throw new Exception("Missing ImageItem image list");

                // Predownload images.
                IconDownloader downloader = new IconDownloader(imageLoader, images);
                try {
                    imageLoader.downloaders.add(downloader);
                    downloader.start();
                    // join(0L) waits until the downloader thread ends, so this call blocks its
                    // caller for the whole download.
                    downloader.join(0L);
                } catch (Throwable t) {
                    return;
                } finally {
                    // The finally block runs on both the success and the failure path, releasing
                    // the ready count and removing the downloader from the loader's list.
                    downloader.ready.countDown();
                    imageLoader.downloaders.remove(downloader);
                }
            }
        } catch (Throwable t) {
            // Malformed element: nothing is preloaded.
        }
    }

    @Override
    public final View createView(Activity owner, ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(this.layoutId, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);

        // Frame interval in milliseconds.
        int delay = 1000 / Math.max(1, this.frameRate);
        ImageLoader imageLoader = ((FNBApp) owner.getApplication()).serviceManager;
        FrameAnimationDrawable frames = new FrameAnimationDrawable(imageView, imageLoader, this.loopCount, delay);

        for (String url : this.images) {
            FrameDrawableState.addFrame(frames.state, url);
            // The first frame is decoded again after each added name, giving the drawable a bitmap
            // to show before the animation runs.
            frames.setBitmap(FrameDrawableState.decodeFirstFrame(frames.state));
        }

        imageView.setImageDrawable(frames);
        // Starting is posted to the view's message queue, so it happens after createView returns
        // rather than during inflation.
        imageView.post(new StartAnimationRunnable(this, frames));

        return view;
    }

    @Override
    public final void bindView(View view) {
        // Same flush layout as the checkbox row; the layout params must be MarginLayoutParams.
        view.setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);
    }

    @Override
    public final void onLinked(View view, TemplateControl control) {
    }

    @Override
    public final void bindEntity(DataEntity entity, View view) {
    }

    @Override
    public final void bindEntities(DataEntity entity1, DataEntity entity2, View view) {
    }

    @Override
    public final void onDetach(View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        FrameAnimationDrawable frames = null;
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Only a FrameAnimationDrawable is stopped; any other drawable is left as is.
            if (drawable != null && drawable instanceof FrameAnimationDrawable) {
                frames = (FrameAnimationDrawable) drawable;
                if (frames.hasFrame())
                    frames.unscheduleSelf(frames);
                if (frames.decoder != null) {
                    // Stop the frame decoder thread.
                    FrameDecoderThread decoder = frames.decoder;
                    decoder.stopped = true;
                    decoder.drainQueue();
                }
            }
        }
    }

    @Override
    public final void setValue(View view, String value) {
    }

    @Override
    public final void unbindEntity(DataEntity entity, View view) {
    }

    @Override
    public final boolean isRequired() {
        return false;
    }

    @Override
    public final void clearEntity(DataEntity entity, View view) {
    }

    @Override
    public final boolean isReadOnly() {
        return selectable;
    }

}
