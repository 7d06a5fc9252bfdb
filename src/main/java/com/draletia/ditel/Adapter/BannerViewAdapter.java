/*
 * Feeds a ViewPager with one banner page per InfoListPOJO. Each page gets its picture from the
 * item's image URL through the supplied Glide RequestManager, and tapping it opens the item's
 * link. instantiateItem adds the inflated page to the container and returns the page itself as its
 * key. That is why isViewFromObject compares by identity and destroyItem removes the same object.
 */
package com.draletia.ditel.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.draletia.ditel.InfoList.InfoListPOJO;
import com.draletia.ditel.R;

import java.util.List;

public class BannerViewAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private final RequestManager glide;
    private List<InfoListPOJO> mDataList;

    public BannerViewAdapter(Context context, RequestManager glide, List<InfoListPOJO> dataList) {
        mContext = context;
        this.glide = glide;
        this.mDataList = dataList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so instantiateItem is then not called for any position.
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view returned by instantiateItem is its own key, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.e_0_12_voucher_viewpager_item, container, false);

        ImageView imageView = itemView.findViewById(R.id.e_0_12_voucher_pager_itemimageview);
        TextView titlePic = itemView.findViewById(R.id.e_0_12_voucher_pager_itemtitle);

        if (mDataList != null) {

            glide.load(mDataList.get(position).getImageURL()).into(imageView);
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher);
        }


        // The link is read when the tap happens. Anything not starting with "http", an empty link
        // for example, opens a fixed fallback address instead.
        imageView.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (mDataList.get(position).getLinkUrl().startsWith("http")) {
                intent.setData(Uri.parse(mDataList.get(position).getLinkUrl()));
                mContext.startActivity(intent);
            } else {
                intent.setData(Uri.parse("https://www.google.com.tw"));
                mContext.startActivity(intent);
            }

        });
        // The page fills the pager in both directions before it is returned as its key.
        container.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the page layout's root view to be a ConstraintLayout.
        container.removeView((ConstraintLayout) object);
    }


}
