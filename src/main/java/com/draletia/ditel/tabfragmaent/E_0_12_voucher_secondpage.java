/*
 * Shows the coupons already used as a vertical list on a tab page. The layout is inflated in
 * onCreateView and kept in view. The RecyclerView is found in it, and the used list from the
 * CouponList singleton is bound through the shared coupon adapter with status code 1.
 */
package com.draletia.ditel.tabfragmaent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draletia.ditel.Coupon.CouponList;
import com.draletia.ditel.Coupon.CouponPOJO;
import com.draletia.ditel.R;
import com.draletia.ditel.RecycleViewAdapter.E_0_12_CouponRecycleAdapter;

import java.util.ArrayList;
import java.util.List;

public class E_0_12_voucher_secondpage extends Fragment{
    private final static String TAG = E_0_12_voucher_secondpage.class.getName();
    private View view;

    //RecycleView & adapter
    private RecyclerView couponRecycleView;
    private E_0_12_CouponRecycleAdapter recycleAdapter;
    private List<CouponPOJO> couponList;
    /**
     * Passed to the adapter to select the used-coupon presentation. The first page passes 0 and
     * the third passes 2.
     */
    private final static int USED = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        // Must run before initialView, which searches this stored view for the RecyclerView.
        // Attach is false because the framework attaches the returned view.
        view = inflater.inflate(R.layout.fragment_e_0_12_voucher_secondpage, container, false);
        initialView();
        return view;
    }
    /*初始化元件*/
    private void initialView(){
        couponRecycleView = view.findViewById(R.id.e_0_12_2_recycleview);
        initialData();
    }
    private void initialData(){
        couponList = CouponList.getInstance().getUsedCouponList();
        // When the singleton has no used list, an empty one is used instead, so the adapter gets a
        // non-null list and the tab shows nothing.
        if(couponList == null){
            couponList = new ArrayList<>();
        }
        recycleAdapter = new E_0_12_CouponRecycleAdapter(getActivity(),USED,couponList);
        couponRecycleView.setAdapter(recycleAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        couponRecycleView.setLayoutManager(linearLayoutManager);
    }
}
