/*
 * Caches the views of one news card by ID when the holder is created; the news adapter loads the
 * image into adImg, sets titleTxw, hides descripTxw and puts the click listener on mainCardView.
 */
package com.draletia.ditel.RecycleViewAdapter.ViewHolder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletia.ditel.R;

public class E_0_6_LatestnewsViewHolder extends RecyclerView.ViewHolder {
    public CardView mainCardView;
    public ConstraintLayout mainClayout;
    public ImageView adImg;
    public TextView titleTxw;
    public TextView descripTxw;

    /**
     * A lookup returns null when the inflated layout lacks that ID.
     */
    public E_0_6_LatestnewsViewHolder(View itemView) {
        super(itemView);

        mainCardView = itemView.findViewById(R.id.e_0_6_latestnews_item_main_cardview);
        mainClayout = itemView.findViewById(R.id.e_0_6_latestnews_item_main_clayout);
        adImg = itemView.findViewById(R.id.e_0_6_latestnews_item_ad_img);
        titleTxw = itemView.findViewById(R.id.e_0_6_latestnews_item_title_txw);
        descripTxw = itemView.findViewById(R.id.e_0_6_latestnews_item_descrip_txw);
    }
}
