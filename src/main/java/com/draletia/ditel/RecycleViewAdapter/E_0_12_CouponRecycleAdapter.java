/*
 * Binds CouponPOJO objects to voucher cards in a RecyclerView. onCreateViewHolder inflates one
 * card layout, and onBindViewHolder fills it with the coupon code as text and as a barcode bitmap,
 * the formatted expiry time and the comma-grouped discount. The mode given to the constructor
 * picks the card colors, which also alternate between even and odd rows. A tap on a card passes
 * the coupon's note to openWebPage, which opens it as a URI through an ACTION_VIEW intent.
 */
package com.draletia.ditel.RecycleViewAdapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draletia.ditel.Coupon.CouponPOJO;
import com.draletia.ditel.R;
import com.draletia.ditel.RecycleViewAdapter.ViewHolder.E_0_12_CouponViewHolder;
import com.draletia.ditel.util.DateUtil;
import com.draletia.ditel.zxing.BarcodeGenerator;

import java.text.DecimalFormat;
import java.util.List;

public class E_0_12_CouponRecycleAdapter extends RecyclerView.Adapter<E_0_12_CouponViewHolder> {
    private Context mContext;
    private List<CouponPOJO> couponList;
    private BarcodeGenerator barcodeGenerator;
    /**
     * Set only in the constructor, so every row of one adapter is styled under the same mode.
     */
    private int currentMode;

    /**
     * Only NOT_USED and USED select styling; EXPIRED and any other value reach the default branch
     * and keep the colors the inflated layout sets.
     */
    private static final int NOT_USED = 0;
    private static final int USED = 1;
    private static final int EXPIRED = 2;

    public E_0_12_CouponRecycleAdapter(Context mContext, int mode, List<CouponPOJO> couponList) {
        this.mContext = mContext;
        this.barcodeGenerator = new BarcodeGenerator(mContext);
        this.couponList = couponList;
        this.currentMode = mode;
    }

    @Override
    public E_0_12_CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent
        // only supplies layout parameters.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.e_0_12_voucher_coupon_item, parent, false);
        return new E_0_12_CouponViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull E_0_12_CouponViewHolder holder, int position) {

        String couponCode = couponList.get(position).getCouponCode();
        String expiredTime = couponList.get(position).getExpiryDate();
        String goWebURL = couponList.get(position).getNote();
        DecimalFormat commaInsert = new DecimalFormat("#,###,###");
        // The discount string must parse as an int, or parseInt throws NumberFormatException; the
        // pattern groups digits in threes, so "12500" shows as "12,500".
        String amount = commaInsert.format(Integer.parseInt(couponList.get(position).getDiscount()));

        holder.barcodeTxw.setText(couponCode);
        // The barcode bitmap is rebuilt on every bind, including when a recycled holder is
        // rebound.
        holder.barcodeImg.setImageBitmap(barcodeGenerator.generateBarCodeBitmap(couponCode));
        holder.endTimeTxw.setText(mContext.getResources().getString(R.string.e_0_12_voucher_endtime_txw)
                + DateUtil.formatUnixTimeToSDFVoucherType(expiredTime));
        holder.couponAmountTxw.setText(amount);

                // alternate the coupon look on odd rows
                switch (currentMode) {
                    case NOT_USED:
                        // Odd positions (1, 3, ...) get the red background with white small text;
                        // even positions get orange with black text and a white type label.
                        if (position % 2 == 1) {
                            holder.couponBgImg.setImageResource(R.mipmap.red_coupon);
                            holder.smallDescription1Txw.setTextColor(mContext.getResources().getColor(R.color.White));
                            holder.smallDescription2Txw.setTextColor(mContext.getResources().getColor(R.color.White));
                            holder.couponTypeTxw.setTextColor(mContext.getResources().getColor(R.color.DarkThemeColor));
                            holder.couponTypeTxw.setBackgroundResource(R.drawable.e_0_12_voucher_coupon_redtype);
                        } else {
                            holder.couponBgImg.setImageResource(R.mipmap.orange_coupon);
                            holder.smallDescription1Txw.setTextColor(mContext.getResources().getColor(R.color.Black));
                            holder.smallDescription2Txw.setTextColor(mContext.getResources().getColor(R.color.Black));
                            holder.couponTypeTxw.setTextColor(mContext.getResources().getColor(R.color.White));
                            holder.couponTypeTxw.setBackgroundResource(R.drawable.e_0_12_voucher_coupon_orangetype);
                        }
                        break;
                    case USED:
                        // Used coupons change only the background, to the dark and light
                        // drawables; text colors and type badges match the NOT_USED branch.
                        if (position % 2 == 1) {
                            holder.couponBgImg.setImageResource(R.drawable.dark_coupon);
                            holder.smallDescription1Txw.setTextColor(mContext.getResources().getColor(R.color.White));
                            holder.smallDescription2Txw.setTextColor(mContext.getResources().getColor(R.color.White));
                            holder.couponTypeTxw.setTextColor(mContext.getResources().getColor(R.color.DarkThemeColor));
                            holder.couponTypeTxw.setBackgroundResource(R.drawable.e_0_12_voucher_coupon_redtype);
                        } else {
                            holder.couponBgImg.setImageResource(R.drawable.light_coupon);
                            holder.smallDescription1Txw.setTextColor(mContext.getResources().getColor(R.color.Black));
                            holder.smallDescription2Txw.setTextColor(mContext.getResources().getColor(R.color.Black));
                            holder.couponTypeTxw.setTextColor(mContext.getResources().getColor(R.color.White));
                            holder.couponTypeTxw.setBackgroundResource(R.drawable.e_0_12_voucher_coupon_orangetype);
                        }
                        break;
                    default:
                        break;
                }

                // The listener is replaced on each bind, so a recycled holder opens the URL of the
                // row it now shows, captured here as goWebURL.
                holder.itemMainClayout.setOnClickListener(v -> openWebPage(goWebURL));
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so the caller's changes to it show up here and need an
        // adapter notify call before the rows refresh.
        return couponList.size();
    }

    /**
     * Only ActivityNotFoundException is caught: when no installed app handles the URI, a short
     * toast is shown and the stack trace printed.
     */
    public void openWebPage(String url) {
        try {
            Uri webpage = Uri.parse(url);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
            mContext.startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext,
                    "No application can handle this request."
                            + " Please install a web browser or check your URL.",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
