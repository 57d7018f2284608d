/*
 * Shows a delivery order passed in by the caller and collects a review for it: a one-to-five star
 * rating, a written suggestion and one review category picked from a grid. onCreate reads the
 * order first, then binds the views, wires the listeners and creates the grid adapter. Only after
 * that does it ask the server for the category list, whose callback appends into the same list the
 * adapter displays. The star listener, the grid listener and the text box each fill part of the
 * shared state that the submit button checks before it sends a second request. A successful submit
 * hands result code 10 back to the caller and closes the screen.
 */
package com.obtavan.jinzaizhijianwaimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.action.AppAction;
import com.obtavan.jinzaizhijianwaimai.adapter.OutSellOrderEvalutionAdapter;
import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellOrderEntity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellOrderEvationEntity;
import com.obtavan.jinzaizhijianwaimai.weight.PRogDialog;
import com.obtavan.jinzaizhijianwaimai.weight.ScrollDisableGridView;
import com.zhy.http.okhttp.entity.BaseJsonEntity;
import com.zhy.http.okhttp.utils.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 外卖订单评价
 */
public class OutSellOrderEvaluationActivity extends Activity implements View.OnClickListener {

    private TextView pname_txt, send_time_txt, shop_name_txt, center_title_txt;
    private LinearLayout back_layout;
    private ImageView shop_pic_img, star1, star2, star3, star4, star5;
    private EditText beizhu_edit;
    private Button ok_btn;
    private Context context;

    /**
     * Name and id of the category picked in the grid. Both stay empty until an item is tapped, and
     * the submit path refuses to send while the id is empty.
     */
    private String ev_content = "", ev_content_id = "";

    /**
     * Chosen rating as a string from "1" to "5", set by starClick. An empty value means no star
     * has been tapped yet, which blocks submission.
     */
    private String star_num = "";

    private ScrollDisableGridView norms_gridview;

    /**
     * 实体
     */
    private OutSellOrderEntity entity;


    /**
     * Backing list shared with the grid adapter. It is filled by the initData response and changed
     * in place, so notifyDataSetChanged is enough to refresh the grid.
     */
    private List<OutSellOrderEvationEntity> outSellOrderEvationEntities = new ArrayList<>();

    private OutSellOrderEvalutionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_sell_evaluation);
        // The caller must put the order under "ORDER_ENTITY". It is read before initView because
        // initView fills the header from it at once.
        entity = (OutSellOrderEntity) getIntent().getSerializableExtra("ORDER_ENTITY");
        context = this;
        initView();
        initLis();

        // The adapter is created in initLis, so initLis must run before initData, whose response
        // calls adapter.notifyDataSetChanged.
        initData();
    }

    private void initView() {
        center_title_txt = (TextView) findViewById(R.id.center_title_txt);
        pname_txt = (TextView) findViewById(R.id.pname_txt);
        send_time_txt = (TextView) findViewById(R.id.send_time_txt);
        shop_name_txt = (TextView) findViewById(R.id.shop_name_txt);

        shop_pic_img = (ImageView) findViewById(R.id.shop_pic_img);

        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);

        beizhu_edit = (EditText) findViewById(R.id.beizhu_edit);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);

        norms_gridview = (ScrollDisableGridView) findViewById(R.id.norms_gridview);

        center_title_txt.setText("添加评价");

        // A null or empty product name hides the row entirely instead of showing a blank line.
        if (entity.getPname() == null || entity.getPname().equals("")) {
            pname_txt.setVisibility(View.GONE);
        } else {
            pname_txt.setText(entity.getPname());//名称
        }
        send_time_txt.setText(entity.getTime());//时间

        //设置图片
        Glide.with(this)
                .load(entity.getPic())
                .centerCrop()
                .placeholder(R.mipmap.take_out_def)
                .crossFade()
                .into(shop_pic_img);

        shop_name_txt.setText(entity.getShop_name());//商户名称
    }

    private void initLis() {
        back_layout.setOnClickListener(this);

        // All five stars share one listener, which tells them apart by view id.
        star1.setOnClickListener(starClick);
        star2.setOnClickListener(starClick);
        star3.setOnClickListener(starClick);
        star4.setOnClickListener(starClick);
        star5.setOnClickListener(starClick);

        ok_btn.setOnClickListener(this);

        adapter = new OutSellOrderEvalutionAdapter(context, outSellOrderEvationEntities);
        norms_gridview.setAdapter(adapter);

        // Single selection: tapping an item marks it checked, unchecks every other item, and
        // copies its name and id into ev_content and ev_content_id. Tapping the same item again
        // keeps it selected. For example, with three categories and position 1 tapped, items 0 and
        // 2 become unchecked and item 1's id is the one submitted.
        norms_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                for (int i = 0; i < outSellOrderEvationEntities.size(); i++) {
                    if (i == position) {
                        outSellOrderEvationEntities.get(i).setChecked(true);
                        ev_content = outSellOrderEvationEntities.get(i).getName();
                        ev_content_id = outSellOrderEvationEntities.get(i).getId();
                    } else {
                        outSellOrderEvationEntities.get(i).setChecked(false);
                    }
                }

                // The grid is redrawn from the checked flags, so the whole grid is refreshed to
                // move the highlight.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        PRogDialog.showProgressDialog(context,"加载中...");
        // This request passes "1" and six empty strings, and the reply's obj is parsed as a list
        // of review categories.
        AppAction.getInstance().takeout_kman("1",
                "",
                "",
                "",
                "",
                "",
                "", new JsonCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(context, "网络不给力~");
                    }

                    @Override
                    public void onResponse(BaseJsonEntity base, int id) {
                        // Only code "200" counts as success; any other code shows the server
                        // message. A null or empty list returns early and leaves the grid empty,
                        // so ev_content_id can never be set and submit cannot pass the category
                        // check.
                        if (base.getCode().equals("200")) {
                            List<OutSellOrderEvationEntity> types = FastJsonUtils.getObjectsList(base.getObj(), OutSellOrderEvationEntity.class);
                            if (types == null || types.size() == 0) {
                                return;
                            }
                            outSellOrderEvationEntities.addAll(types);

                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(context, base.getMessage());
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Closes the progress dialog opened at the start of initData.
                        PRogDialog.ProgressDialogDismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.ok_btn:
                Log.i("回车", beizhu_edit.getText().toString() + "   输出啊");

                // The checks run in the order rating, suggestion, category. The first missing item
                // shows its own toast and stops, so only one message appears per tap. The
                // suggestion is trimmed for the check, so text made only of whitespace counts as
                // empty.
                if (star_num.equals("")) {
                    ToastUtils.show(this, "请选择星级");
                    return;
                }

                if (beizhu_edit.getText().toString().trim().equals("")) {
                    ToastUtils.show(this, "请提些建议呗，让我们做的更好！");
                    return;
                }
                if(ev_content_id.equals("")){
                    ToastUtils.show(this,"请至少选择一个评价类型");
                    return;
                }
                PRogDialog.showProgressDialog(context,"加载中...");
                // Submit request with "2", followed by the order id, category id, rating, the
                // untrimmed suggestion text, the shop id and the order's marki value, in that
                // positional order.
                AppAction.getInstance().takeout_kman("2",
                        entity.getId(),
                        ev_content_id,
                        star_num,
                        beizhu_edit.getText().toString(),
                        entity.getShop_id(),
                        entity.getMarki(),
                        new JsonCallback() {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.show(context, "网络不给力~");
                            }

                            @Override
                            public void onResponse(BaseJsonEntity base, int id) {
                                // On "200" the screen hands result code 10 back to the caller with
                                // an intent that carries no extras, then closes. On any other code
                                // it stays open so the user can try again.
                                if (base.getCode().equals("200")) {
                                    Toast.makeText(context, "评价成功", Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent(context, OutSellOrderDetailActivity.class);
                                    setResult(10, intent);
                                    finish();
                                } else {
                                    ToastUtils.show(context, base.getMessage());
                                }
                            }

                            @Override
                            public void onAfter(int id) {
                                super.onAfter(id);
                                PRogDialog.ProgressDialogDismiss();
                            }
                        });
                break;
        }
    }

    /**
     * 各种各样的星级反馈
     */
    View.OnClickListener starClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All stars are reset to unselected first, so tapping a lower star after a higher one
            // shrinks the rating. For example, tapping star3 after star5 clears all five, relights
            // stars 1 to 3 and sets star_num to "3".
            cleanColor_star();
            switch (v.getId()) {
                case R.id.star1:
                    star1.setImageResource(R.mipmap.score_sel);
                    star_num = "1";
                    break;
                case R.id.star2:
                    star2.setImageResource(R.mipmap.score_sel);
                    star1.setImageResource(R.mipmap.score_sel);
                    star_num = "2";
                    break;
                case R.id.star3:
                    star3.setImageResource(R.mipmap.score_sel);
                    star2.setImageResource(R.mipmap.score_sel);
                    star1.setImageResource(R.mipmap.score_sel);
                    star_num = "3";
                    break;
                case R.id.star4:
                    star4.setImageResource(R.mipmap.score_sel);
                    star3.setImageResource(R.mipmap.score_sel);
                    star2.setImageResource(R.mipmap.score_sel);
                    star1.setImageResource(R.mipmap.score_sel);
                    star_num = "4";
                    break;
                case R.id.star5:
                    star5.setImageResource(R.mipmap.score_sel);
                    star4.setImageResource(R.mipmap.score_sel);
                    star3.setImageResource(R.mipmap.score_sel);
                    star2.setImageResource(R.mipmap.score_sel);
                    star1.setImageResource(R.mipmap.score_sel);
                    star_num = "5";
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets all five stars to the unselected image; starClick calls it before lighting the stars up
     * to the tapped one.
     */
    private void cleanColor_star() {
        star5.setImageResource(R.mipmap.score_no);
        star4.setImageResource(R.mipmap.score_no);
        star3.setImageResource(R.mipmap.score_no);
        star2.setImageResource(R.mipmap.score_no);
        star1.setImageResource(R.mipmap.score_no);
    }
}
