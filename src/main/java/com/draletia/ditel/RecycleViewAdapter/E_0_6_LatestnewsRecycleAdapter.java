package com.draletia.ditel.RecycleViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.draletia.ditel.InfoList.InfoListPOJO;
import com.draletia.ditel.R;
import com.draletia.ditel.RecycleViewAdapter.ViewHolder.E_0_6_LatestnewsViewHolder;

import java.util.List;

/**
 * Shows InfoListPOJO items as news cards, with the image loaded through Glide and the content as
 * the title; a tapped card opens its link.
 */
public class E_0_6_LatestnewsRecycleAdapter extends RecyclerView.Adapter<E_0_6_LatestnewsViewHolder>{
    private Context mContext;
    /**
     * Supplied by the caller, so image loads follow that caller's Glide lifecycle.
     */
    private final RequestManager glide;
    private List<InfoListPOJO> mInfoList;

    public E_0_6_LatestnewsRecycleAdapter(Context mContext, RequestManager pGlide, List<InfoListPOJO> pInfoList) {
        this.mContext = mContext;
        this.glide = pGlide;
        this.mInfoList = pInfoList;
    }
    @Override
    public E_0_6_LatestnewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.e_0_6_latestnews_news_item, parent, false);
        return new E_0_6_LatestnewsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull E_0_6_LatestnewsViewHolder holder, int position) {
        String imageURL = mInfoList.get(position).getImageURL();
        String title = mInfoList.get(position).getContent();

        // A null URL skips loading and clears the image a recycled holder showed before.
        if (imageURL != null) {
            if (imageURL.contains("http://")) {
                glide.load(imageURL).into(holder.adImg);
            } else {
                glide.load(imageURL).into(holder.adImg);
            }
        } else {
            Glide.clear(holder.adImg);
        }

        holder.titleTxw.setText(title);
        // The description view is always hidden; only the image and title are shown.
        holder.descripTxw.setVisibility(View.GONE);
        // A tap on the card opens the news' link, as the banner's pages do.
        holder.mainCardView.setOnClickListener(view ->
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mInfoList.get(position).getLinkUrl()))));
    }

    @Override
    public int getItemCount() {
        return mInfoList.size();
    }

}
