/*
 * Binds recharge records to list rows that show the record name, the amount and the time.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.trinea.android.common.util.MathUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.entity.MeRechargeRecordEntity;
import com.obtavan.jinzaizhijianwaimai.util.DecimalUtil;

public class MeRechargeRecordAdapter extends BGARecyclerViewAdapter<MeRechargeRecordEntity> {


  public MeRechargeRecordAdapter(RecyclerView recyclerView) {
    super(recyclerView, R.layout.me_recharge_record_list_xml);
  }

  @Override
  protected void fillData(BGAViewHolderHelper helper, int position, MeRechargeRecordEntity model) {
    // The amount is DecimalUtil.add of money and freight when freight is present; when freight is
    // null it is money alone passed through MathUtils.round2.
    helper.setText(R.id.tixian_txtview, model.getRecord_name())
    .setText(R.id.money_txtview, model.getFreight() != null ? DecimalUtil.add(model.getMoney(), model.getFreight()) : MathUtils.round2(model.getMoney()))
    .setText(R.id.time_txtview, model.getTime())
    ;



  }




}
