/*
 * Shows a swipeable intro of three fixed drawable images with a dot page indicator and a close
 * button. onCreate sets the layout, then initialView finds the views. initialAdapter connects the
 * pager to the banner adapter and the indicator, and setOnClickListener makes the close image
 * finish the activity.
 */
package com.draletia.ditel.tabfragmaent;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draletia.ditel.Adapter.E_0_13_BannerViewAdapter;
import com.draletia.ditel.R;
import com.rd.PageIndicatorView;

public class E_0_13_Meet_Tiwe extends AppCompatActivity {
    private static final String TAG = E_0_13_Meet_Tiwe.class.getName();

    //Elements
    private ImageView closeImg;
    private ViewPager imageViewPager;
    private E_0_13_BannerViewAdapter introAdapter;
    private PageIndicatorView pageIndicatorView;

    //Data
    private int currentPage = 0;
    private int totalPage = 0;
    /**
     * Images shown one per page in this order. The length of this array sets both the page count
     * and the indicator dot count.
     */
    private int[] intro = new int[] { R.drawable.graphic01, R.drawable.graphic02, R.drawable.graphic03 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_0_13_meet_tiwe);
        initialView();
    }

    private void initialView() {
        closeImg = findViewById(R.id.e_0_13_meet_tiwe_close_img);
        imageViewPager = findViewById(R.id.e_0_13_meet_tiwe_banner_viewpager);
        pageIndicatorView = findViewById(R.id.e_0_13_meet_tiwe_pageIndicatorView);
        initialAdapter();
        setOnClickListener();
    }

    private void setOnClickListener(){
        // Tapping the close image finishes the activity and returns to the screen that started it.
        closeImg.setOnClickListener((view) -> {
            E_0_13_Meet_Tiwe.this.finish();
        });
    }

    private void initialAdapter(){
        // Becomes 3 here, so the indicator shows as many dots as the adapter has pages.
        totalPage = intro.length;
        introAdapter = new E_0_13_BannerViewAdapter(this, Glide.with(this), intro);
        imageViewPager.setAdapter(introAdapter);
        // The indicator follows the pager's swipes. setCount fixes the dot number to totalPage,
        // and radius, padding and stroke size the dots.
        pageIndicatorView.setViewPager(imageViewPager);
        pageIndicatorView.setCount(totalPage);
        pageIndicatorView.setRadius(3);
        pageIndicatorView.setPadding(6);
        pageIndicatorView.setStrokeWidth(1);
        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly while dragging. position is the leftmost visible page, so
                // during a swipe from page 1 to page 2 it stays 1 until the scroll settles on 2.
                currentPage = position;
            }
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
