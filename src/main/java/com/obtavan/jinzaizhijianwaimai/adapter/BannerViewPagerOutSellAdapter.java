/*
 * Backs a banner ViewPager in which each BannerEntity shows as an ImageView and a tap opens a
 * screen chosen by that entity. The page count comes from the entity list, and image views are
 * matched to entities by position. A banner with a shop id other than "0" opens WebActivity with
 * its url, the hideTitleLayout flag and the shop id, which turns on that screen's shop button.
 * Otherwise a videos value of "1" opens the video player, and anything else opens the goods web
 * page marked as a banner click.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtavan.jinzaizhijianwaimai.activity.OutSellGoodsWebActivity;
import com.obtavan.jinzaizhijianwaimai.activity.ShoppingVideoActivity;
import com.obtavan.jinzaizhijianwaimai.activity.WebActivity;
import com.obtavan.jinzaizhijianwaimai.entity.BannerEntity;

import java.util.List;

public class BannerViewPagerOutSellAdapter extends PagerAdapter {

    private List<BannerEntity> list;
    private List<ImageView> imageViewList;
    private Context context;


    public BannerViewPagerOutSellAdapter(List<BannerEntity> list, List<ImageView> imageViewList, Context context) {
        this.list = list;
        this.imageViewList = imageViewList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // When there are fewer image views than entities, the position falls back to the first
        // view: with three entities and two views, position 2 gets view 0.
        ImageView iv = imageViewList.get(imageViewList.size() > position ? position : 0);
        ((ViewPager) container).addView(iv);
        final BannerEntity bannerEntity = list.get(position);
        // The listener is set again each time the page is built, capturing the entity for that
        // position.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bannerEntity.getShop_id() != null && !bannerEntity.getShop_id().equals("0")) {

                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", bannerEntity.getUrl());
                    intent.putExtra("hideTitleLayout", "yes");
                    intent.putExtra("shop_id", bannerEntity.getShop_id());
                    context.startActivity(intent);
                } else if (bannerEntity.getVideos() != null && bannerEntity.getVideos().equals("1")) {
                    Intent intent = new Intent(context, ShoppingVideoActivity.class);
                    intent.putExtra("video_url", bannerEntity.getVideo());
                    context.startActivity(intent);
                } else {

                    Intent intent = new Intent(context, OutSellGoodsWebActivity.class);
                    intent.putExtra("is_banner_click", true);
                    intent.putExtra("title", "商品详情");
                    intent.putExtra("url", bannerEntity.getUrl());
                    context.startActivity(intent);
                }
            }
        });
        return iv;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void finishUpdate(View container) {

    }
}
