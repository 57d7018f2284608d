/*
 * Builds a shop page whose header (blurred banner, round icon, name, several text fields and a
 * rest badge) is filled from extras of the launching Intent, with three tabs below. The tabs swap
 * three fragments inside sticky_content by hiding them all and then showing or lazily adding one.
 * fragment_type and the three fragment fields form the shared state read by the click handler and
 * the two sticky-layout touch callbacks. onCreate takes back restored fragments, then runs
 * initView, then initInfo, and then re-selects the previously visible tab through onClick.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellEvalutionFragment;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellShopInfoFragment;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellTakeOrderFragment;
import com.obtavan.jinzaizhijianwaimai.weight.StickyLayout;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * The activity itself is the click listener for every tappable view and the listener that the
 * sticky layout consults during touches.
 */
public class OutSellCartActivity extends FragmentActivity implements View.OnClickListener, StickyLayout.OnGiveUpTouchEventListener {

    private android.widget.ImageView big_shop_head_img;
    private com.obtavan.jinzaizhijianwaimai.weight.StickyLayout stickyLayout;
    private android.widget.LinearLayout takeorder_lin;
    private android.widget.TextView takeorder_txt;
    private android.view.View takeorder_line;
    private android.widget.LinearLayout evalution_lin;
    private android.widget.TextView evalution_txt;
    private android.view.View evalution_line;
    private android.widget.LinearLayout shopdetail_lin;
    private android.widget.TextView shopdetail_txt;
    private android.view.View shopdetail_line;
    private android.widget.ImageView shop_icon_img;
    private android.widget.TextView center_title_txt;
    private android.widget.LinearLayout back_layout;
    private com.obtavan.jinzaizhijianwaimai.fragment.OutSellTakeOrderFragment outSellTakeOrderFragment;
    private com.obtavan.jinzaizhijianwaimai.fragment.OutSellEvalutionFragment outSellEvalutionFragment;
    private com.obtavan.jinzaizhijianwaimai.fragment.OutSellShopInfoFragment outSellShopInfoFragment;
    private android.widget.LinearLayout shop_head_lin;
    /**
     * Selected tab: 0 for take-order, 1 for evalution, 2 for shop info. onClick writes it, and the
     * touch callbacks read it to pick which fragment's list to check.
     */
    private int fragment_type = 0;
    private android.widget.TextView qisong_txt;
    private android.widget.TextView peisong_txt;
    private android.widget.TextView distance_txt;
    private android.widget.TextView detail_txt;
    private android.widget.ImageView rest_img;
    private android.widget.ImageView right1_title_img;

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outsell_cart);
        // After a recreation the tabs come back from the saved state; they are taken over
        // instead of adding new ones over them.
        if (savedInstanceState != null) {
            // Restored fragments are matched by class rather than by tag, so each field ends up
            // holding the instance of its own type.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof OutSellTakeOrderFragment) {
                    outSellTakeOrderFragment = (OutSellTakeOrderFragment) fragment;
                } else if (fragment instanceof OutSellEvalutionFragment) {
                    outSellEvalutionFragment = (OutSellEvalutionFragment) fragment;
                } else if (fragment instanceof OutSellShopInfoFragment) {
                    outSellShopInfoFragment = (OutSellShopInfoFragment) fragment;
                }
            }
        }
        // initView must come first, because cleanAndSetColor and the onClick calls below use the
        // views it looks up.
        initView();
        initInfo();
        // The tab that was shown before the recreation is selected again, so fragment_type and
        // the highlighted tab follow it.
        if (outSellEvalutionFragment != null && !outSellEvalutionFragment.isHidden()) {
            // This onClick hides the take-order fragment that initView has just shown, and then
            // shows the restored tab.
            onClick(evalution_lin);
        } else if (outSellShopInfoFragment != null && !outSellShopInfoFragment.isHidden()) {
            onClick(shopdetail_lin);
        }
    }


    private void initView() {
        shop_head_lin = (LinearLayout) findViewById(R.id.sticky_header);
        big_shop_head_img = (ImageView) findViewById(R.id.big_shop_head_img);
        stickyLayout = (StickyLayout) findViewById(R.id.sticky_layout);
        takeorder_lin = (LinearLayout) findViewById(R.id.takeorder_lin);
        evalution_lin = (LinearLayout) findViewById(R.id.evalution_lin);
        shopdetail_lin = (LinearLayout) findViewById(R.id.shopdetail_lin);
        takeorder_txt = (TextView) findViewById(R.id.takeorder_txt);
        evalution_txt = (TextView) findViewById(R.id.evalution_txt);
        shopdetail_txt = (TextView) findViewById(R.id.shopdetail_txt);
        takeorder_line = (View) findViewById(R.id.takeorder_line);
        evalution_line = (View) findViewById(R.id.evalution_line);
        shopdetail_line = (View) findViewById(R.id.shopdetail_line);
        shop_icon_img = (ImageView) findViewById(R.id.shop_icon_img);
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        qisong_txt = (TextView) findViewById(R.id.qisong_txt);
        peisong_txt = (TextView) findViewById(R.id.peisong_txt);
        distance_txt = (TextView) findViewById(R.id.distance_txt);
        detail_txt = (TextView) findViewById(R.id.detail_txt);
        rest_img = (ImageView) findViewById(R.id.rest_img);
        right1_title_img = (ImageView) findViewById(R.id.right1_title_img);
        // The header's right icon is set here to the search image; tapping it opens the goods
        // search screen.
        right1_title_img.setImageResource(R.mipmap.home_lookup);
        /**
         * 显示fragment
         */
        if (outSellTakeOrderFragment == null) {
            outSellTakeOrderFragment = new OutSellTakeOrderFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.sticky_content, outSellTakeOrderFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(outSellTakeOrderFragment).commit();
        }
        // Both loads use the same shop_pic extra. The banner is blurred and centre-cropped. The
        // icon is cropped to a circle and shows take_out_def until it loads. Glide.with(this) ties
        // both requests to this activity's lifecycle.
        Glide.with(this).load(getIntent().getStringExtra("shop_pic")).bitmapTransform(new BlurTransformation(this, 75, 3), new CenterCrop(this)).into(big_shop_head_img);
        Glide.with(this).load(getIntent().getStringExtra("shop_pic")).placeholder(R.mipmap.take_out_def).bitmapTransform(new CropCircleTransformation(this)).into(shop_icon_img);
        center_title_txt.setText(getIntent().getStringExtra("shop_name"));
        // A missing extra yields null, which TextView shows as empty text.
        qisong_txt.setText( getIntent().getStringExtra("shop_qisong"));
        peisong_txt.setText(getIntent().getStringExtra("shop_peisong"));
        distance_txt.setText(getIntent().getStringExtra("shop_distance"));
        detail_txt.setText(getIntent().getStringExtra("shop_detail"));
        // Highlights the take-order tab so the styling matches the default fragment_type of 0.
        cleanAndSetColor(takeorder_txt, takeorder_line);
        /**
         * 如果是休息中的，显示休息中
         */
        boolean isOpen = getIntent().getBooleanExtra("shop_is_open", false);
        if (isOpen) {
            rest_img.setVisibility(View.GONE);
        } else {
            rest_img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置点击与触摸监听
     */
    private void initInfo() {
        takeorder_lin.setOnClickListener(this);
        evalution_lin.setOnClickListener(this);
        shopdetail_lin.setOnClickListener(this);
        back_layout.setOnClickListener(this);
        // Registers this activity for giveUpTouchEvent and endTouchEvent below.
        stickyLayout.setOnGiveUpTouchEventListener(this);
        rest_img.setOnClickListener(this);
        right1_title_img.setOnClickListener(this);
    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        // Example: if the take-order tab is selected and its list's first visible position is 0,
        // this returns true. On the shop info tab it stays false.
        boolean giveUp = false;

        if (fragment_type == 0) {
            // A first visible position of 0 means the first row is at least partly on screen, not
            // that the list is scrolled fully to the top.
            if (outSellTakeOrderFragment.listView.getFirstVisiblePosition() == 0) {
                giveUp = true;
            }
        } else if (fragment_type == 1) {
            // The evalution tab gives up only when the fragment's own firstSawPosition field is 0.
            if (outSellEvalutionFragment.firstSawPosition == 0) {
                giveUp = true;
            }
        } else {
            giveUp = false;
        }
        return giveUp;
    }

    @Override
    public boolean endTouchEvent(MotionEvent event) {
        // Scrolls the selected tab's lists back to the start. The take-order tab resets both its
        // rvType list and its listView; shop info has nothing to reset. The method returns false
        // in every case.
        if (fragment_type == 0) {
            outSellTakeOrderFragment.rvType.scrollToPosition(0);
            outSellTakeOrderFragment.listView.setSelection(0);
        } else if (fragment_type == 1) {
            outSellEvalutionFragment.evalution_recycleview.scrollToPosition(0);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Handles both real taps and the synthetic calls made from onCreate, dispatching on the
        // view id.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.takeorder_lin://下单
                fragment_type = 0;
                cleanAndSetColor(takeorder_txt, takeorder_line);
                // Hiding everything first leaves exactly one tab visible. Each fragment is created
                // and added the first time its tab is picked and is reused afterwards, so its
                // scroll state survives tab switches.
                hideFragments();
                if (outSellTakeOrderFragment == null) {
                    outSellTakeOrderFragment = new OutSellTakeOrderFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.sticky_content, outSellTakeOrderFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().show(outSellTakeOrderFragment).commit();
                }
                break;
            case R.id.evalution_lin://评价
                fragment_type = 1;
                cleanAndSetColor(evalution_txt, evalution_line);
                hideFragments();
                if (outSellEvalutionFragment == null) {
                    outSellEvalutionFragment = new OutSellEvalutionFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.sticky_content, outSellEvalutionFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().show(outSellEvalutionFragment).commit();
                }
                break;
            case R.id.shopdetail_lin: //商家信息
                fragment_type = 2;
                cleanAndSetColor(shopdetail_txt, shopdetail_line);
                hideFragments();
                if (outSellShopInfoFragment == null) {
                    outSellShopInfoFragment = new OutSellShopInfoFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.sticky_content, outSellShopInfoFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().show(outSellShopInfoFragment).commit();
                }
                break;
            case R.id.rest_img://正在休息中 点击掉
                // Hides the rest badge for the rest of this screen's life; it is only shown again
                // when initView runs on a new creation.
                rest_img.setVisibility(View.GONE);
                break;
            case R.id.right1_title_img://搜索
                // The search screen receives copies of this screen's own extras. String extras
                // missing here arrive as null, and shop_is_open falls back to false.
                Intent intent  = new Intent(this,OutSellShopSearchGoodsActivity.class);
                intent.putExtra("shop_qisong",getIntent().getStringExtra("shop_qisong"));
                intent.putExtra("shop_qisong_num", getIntent().getStringExtra("shop_qisong_num"));
                intent.putExtra("shop_peisong_num", getIntent().getStringExtra("shop_peisong_num"));
                intent.putExtra("shop_name", getIntent().getStringExtra("shop_name"));
                intent.putExtra("shop_is_open", getIntent().getBooleanExtra("shop_is_open", false));
                intent.putExtra("shop_is_open", getIntent().getBooleanExtra("shop_is_open", false));
                intent.putExtra("tejia_num",getIntent().getStringExtra("tejia_num"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化所有 TextView 颜色并把对应 TextView 颜色改变
     */
    private void cleanAndSetColor(TextView txtview, View view) {
        // Every tab is first reset to gray text and a gray_dark underline, and then only the given
        // pair is painted theme_orange. Passing a label together with its own underline keeps them
        // matching.
        takeorder_txt.setTextColor(getResources().getColor(R.color.navigationbar_text_gray));
        takeorder_line.setBackgroundColor(getResources().getColor(R.color.gray_dark));
        evalution_txt.setTextColor(getResources().getColor(R.color.navigationbar_text_gray));
        evalution_line.setBackgroundColor(getResources().getColor(R.color.gray_dark));
        shopdetail_txt.setTextColor(getResources().getColor(R.color.navigationbar_text_gray));
        shopdetail_line.setBackgroundColor(getResources().getColor(R.color.gray_dark));
        txtview.setTextColor(getResources().getColor(R.color.theme_orange));
        view.setBackgroundColor(getResources().getColor(R.color.theme_orange));
    }

    /**
     * 隐藏所有的fragment
     */
    private void hideFragments() {
        // Each hide runs as its own transaction. A null field means its tab has never been opened,
        // so there is nothing to hide.
        if (outSellTakeOrderFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(outSellTakeOrderFragment).commit();
        }
        if (outSellEvalutionFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(outSellEvalutionFragment).commit();
        }
        if (outSellShopInfoFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(outSellShopInfoFragment).commit();
        }
    }

}
