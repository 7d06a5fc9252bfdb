/*
 * Backs a ViewPager with an array of image resource ids. instantiateItem inflates one page per
 * position, shows introList[position] in it, adds it to the container and returns the page view
 * itself as the page key. Because the key is the view, isViewFromObject compares by identity.
 * destroyItem casts that key to ConstraintLayout, so the page layout's root has to be one.
 */
package com.draletia.ditel.Adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.draletia.ditel.R;

public class E_0_13_BannerViewAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int[] introList;
    private final RequestManager glide;

    public E_0_13_BannerViewAdapter(Context context,RequestManager glide, int[] introList) {
        this.mContext = context;
        this.glide = glide;
        this.introList = introList;
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (introList != null) {
            return introList.length;
        } else {
            return 0;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added explicitly below; passing the container
        // still lets the layout's own parameters be resolved.
        View itemView = mLayoutInflater.inflate(R.layout.e_0_13_meet_tiwe_viewpager_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.e_0_13_meet_tiwe_pager_item_imageview);
        TextView titleText = itemView.findViewById(R.id.e_0_13_meet_tiwe_pager_item_title);

        if (introList != null) {
            // The position is assumed to lie inside the array, which holds because getCount
            // reports its length.
            imageView.setImageResource(introList[position]);
        }

        container.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ConstraintLayout)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
