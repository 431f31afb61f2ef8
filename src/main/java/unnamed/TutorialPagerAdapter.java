/*
 * Shows a fixed set of tutorial images in a ViewPager, with the tutorial type choosing both the
 * page count and the drawables. Each page's image is looked up by the resource name
 * tutorial_app_<type>_<position> and loaded with Glide.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quavezo.calcvault.R;

public class TutorialPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private int tutorialType;
    private Context context;

    public TutorialPagerAdapter(Context context, int tutorialType) {
        this.context = context;
        this.tutorialType = tutorialType;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // Number of tutorial pages for each tutorial type.
        switch (tutorialType) {
            // Types 0 and 3 have 2 pages; types 1, 2 and 4 have 4; any other type has none, which
            // leaves the pager empty.
            case 0:
            case 3:
                return 2;
            case 1:
            case 2:
            case 4:
                return 4;
            default:
                return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are returned as their own views, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Initialize view.
        View contentView = inflater.inflate(R.layout.item_view_pager, container, false);
        // Get view items.
        ImageView image = contentView.findViewById(R.id.imgPreview);
        // Builds the drawable name from type and position: type 1, page 2 gives tutorial_app_1_2.
        // getIdentifier returns 0 when no drawable has that name.
        Glide.with(context)
                .load(context.getResources().getIdentifier("tutorial_app_" + tutorialType + "_" + position, "drawable", context.getPackageName()))
                .into(image);
        // Add view to the container.
        container.addView(contentView);
        return contentView;
    }
}
