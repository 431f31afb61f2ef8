/*
 * Pages through selfie images in a ViewPager, loading each with Glide. The ImageView of each
 * created page is kept in an array indexed by position. rotateLeft and rotateRight use that array
 * to turn a page by 90 degrees, either by drawing a rotated copy of its bitmap or, when the
 * drawable is not a BitmapDrawable, by rotating the view itself. The constructor also initialises
 * the Universal Image Loader singleton with a default configuration.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavezo.calcvault.R;
import com.quavezo.calcvault.helper.SelfieItem;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {
    private ArrayList<SelfieItem> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * One slot per item, sized once in the constructor. A slot stays null until its page is
     * instantiated and is not cleared in destroyItem.
     */
    private ImageView[] imageViews;
    private DisplayImageOptions displayOptions;

    public PhotoPagerAdapter(Context context, ArrayList<SelfieItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context).build();
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).showImageOnLoading(R.drawable.loading_gallery).showImageOnFail(R.drawable.add_item_audio).build();
        ImageLoader.getInstance().init(config);
        imageViews = new ImageView[items.size()];
    }

    /**
     * Returns a new bitmap rotated by angle degrees, with filtering on. For 90 or -90 the width
     * and height swap, so a 400x300 bitmap becomes 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * -90 degrees means counterclockwise. A drawable that is not a BitmapDrawable, such as the
     * one Glide sets, turns the view instead, as rotateRight does.
     */
    public void rotateLeft(int position) {
        try {
            // Casting a drawable that isn't a BitmapDrawable throws ClassCastException, which the
            // outer catch handles. A null slot is skipped.
            if (imageViews[position] != null && ((BitmapDrawable) imageViews[position].getDrawable()).getBitmap() != null) {
                try {
                    // Replaces the drawable with the rotated copy, so repeated calls add up: four
                    // turns bring the image back to where it started.
                    imageViews[position].setImageBitmap(rotateBitmap(((BitmapDrawable) imageViews[position].getDrawable()).getBitmap(), -90f));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassCastException e) {
            // Rotates the view by a further -90 on top of any earlier rotation, so 90 becomes 0.
            imageViews[position].setRotation(imageViews[position].getRotation() - 90f);
        }
    }

    public void rotateRight(int position) {
        try {
            if (imageViews[position] != null && ((BitmapDrawable) imageViews[position].getDrawable()).getBitmap() != null) {
                try {
                    imageViews[position].setImageBitmap(rotateBitmap(((BitmapDrawable) imageViews[position].getDrawable()).getBitmap(), 90f));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            // Not a bitmap drawable: rotate the view instead.
            imageViews[position].setRotation(imageViews[position].getRotation() + 90f);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Page objects are the inflated root views, which this cast expects to be
        // ConstraintLayouts.
        container.removeView((ConstraintLayout) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ConstraintLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Initialize view.
        View contentView = inflater.inflate(R.layout.item_view_pager, container, false);
        // Get view items.
        ImageView image = contentView.findViewById(R.id.imgPreview);
        // Recorded so the rotate methods can find this page's view by position.
        imageViews[position] = image;
        Glide.with(context).load(items.get(position).getPath()).into(image);
        // Add view to the container.
        container.addView(contentView);
        // The page object is the view itself, which isViewFromObject compares by identity.
        return contentView;
    }
}
