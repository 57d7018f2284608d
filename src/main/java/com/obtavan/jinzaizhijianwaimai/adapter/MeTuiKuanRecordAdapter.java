/*
 * Binds refund records to list rows that show the refund kind, the time and the rounded amount.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.trinea.android.common.util.MathUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.entity.MeTuiKuanRecordEntity;

public class MeTuiKuanRecordAdapter extends BGARecyclerViewAdapter<MeTuiKuanRecordEntity> {


  public MeTuiKuanRecordAdapter(RecyclerView recyclerView) {
    super(recyclerView, R.layout.me_tuikuan_record_xml);
  }

  @Override
  protected void fillData(BGAViewHolderHelper helper, int position, MeTuiKuanRecordEntity model) {
    // A type of "1" shows the shopping refund label; every other value, including unexpected ones,
    // shows the takeout refund label.
    helper.setText(R.id.tuikuan_type_txt, model.getType().equals("1") ? "购物退款" : "外卖退款")
    .setText(R.id.tuikuan_time_txt, model.getTime())
    .setText(R.id.tuikuan_price_txt, MathUtils.round2(model.getMoney()))

    ;



  }




}
