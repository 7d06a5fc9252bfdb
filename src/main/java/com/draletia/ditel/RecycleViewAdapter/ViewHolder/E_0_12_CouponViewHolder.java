/*
 * Holds the views of one voucher card, looked up once by ID when the holder is created so each
 * bind can set them directly; E_0_12_CouponRecycleAdapter fills the barcode, expiry, amount and
 * color fields.
 */
package com.draletia.ditel.RecycleViewAdapter.ViewHolder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletia.ditel.R;

public class E_0_12_CouponViewHolder extends RecyclerView.ViewHolder {

    /**
     * The card's root layout; the coupon adapter puts the click listener on it.
     */
    public ConstraintLayout itemMainClayout;
    public ImageView couponBgImg;

    public TextView smallDescription1Txw;
    public TextView smallDescription2Txw;
    public TextView couponTypeTxw;

    public TextView couponAmountTxw;
    public TextView couponDollarTypeTxw;
    public ImageView barcodeImg;
    public TextView barcodeTxw;
    public TextView endTimeTxw;

    public ConstraintLayout transparent80Clayout;

    /**
     * itemView must come from the voucher item layout; an ID not found there leaves its field
     * null, and a bind that uses that field throws NullPointerException.
     */
    public E_0_12_CouponViewHolder(View itemView) {
        super(itemView);

        itemMainClayout = itemView.findViewById(R.id.e_0_12_voucher_item_main_clayout);
        couponBgImg = itemView.findViewById(R.id.e_0_12_voucher_bg_img);

        smallDescription1Txw = itemView.findViewById(R.id.e_0_12_voucher_sd_description1_txw);
        smallDescription2Txw = itemView.findViewById(R.id.e_0_12_voucher_sd_description2_txw);
        couponTypeTxw = itemView.findViewById(R.id.e_0_12_voucher_sd_coupontype_txw);

        couponAmountTxw = itemView.findViewById(R.id.e_0_12_voucher_bd_discountamount_txw);
        couponDollarTypeTxw = itemView.findViewById(R.id.e_0_12_voucher_bd_dollartype_txw);
        barcodeImg = itemView.findViewById(R.id.e_0_12_voucher_bd_barcode_img);
        barcodeTxw = itemView.findViewById(R.id.e_0_12_voucher_bd_barcode_txw);
        endTimeTxw = itemView.findViewById(R.id.e_0_12_voucher_bd_endtime_txw);

        transparent80Clayout = itemView.findViewById(R.id.e_0_12_voucher_bg_bigdetail_whitebg_clayout);
    }
}
