/*
 * Lists the goods chosen so far on the search screen, one row per entry of a
 * SparseArray<OutSellGoodsItem>. Each row shows the name, the count, a total price with
 * special-offer pricing, and plus/minus buttons. Goods with entries in getSon() show a nested list
 * instead, with one line per spec whose count is nonzero, each with its own buttons. Every button
 * changes the order through the static OutSellTakeOrderFragment.outSellTakeOrderFragment, then
 * redraws this list and the static OutSellShopSearchGoodsActivity instance and its
 * outSellSearchGoodsAdapter. Both static fields must therefore be set before any button is
 * pressed, or the click throws a NullPointerException.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.MathUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.activity.OutSellShopSearchGoodsActivity;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellGoodsItem;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellTakeOrderFragment;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.text.NumberFormat;

public class OutSellSearchSelectAdapter extends RecyclerView.Adapter<OutSellSearchSelectAdapter.ViewHolder>{

    /**
     * The constructor stores the reference itself, so changes made elsewhere to this same array
     * show up after notifyDataSetChanged; a null array gives zero rows.
     */
    private SparseArray<OutSellGoodsItem> dataList;

    private NumberFormat nf;

    private LayoutInflater mInflater;

    /**
     * Used in bindData to build each nested spec adapter and its layout manager.
     */
    private Context context;

    public OutSellSearchSelectAdapter(Context context, SparseArray<OutSellGoodsItem> dataList) {
        this.dataList = dataList;
        nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_selected_goods, parent, false);
        return new OutSellSearchSelectAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position is an index into the SparseArray's key-sorted storage, not a key: with keys 7
        // and 3, row 0 is key 3.
        holder.bindData(dataList.valueAt(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tvName, tvCost, tvCount, tvMinus, tvAdd;

        private RecyclerView have_guige_recycle;
        private LinearLayout no_guige_lin;
        private TextView yuanjia_txt;
        private ImageView tejia_img;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCost = (TextView) itemView.findViewById(R.id.tvCost);
            tvCount = (TextView) itemView.findViewById(R.id.count);
            tvMinus = (TextView) itemView.findViewById(R.id.tvMinus);
            tvAdd = (TextView) itemView.findViewById(R.id.tvAdd);

            have_guige_recycle = (RecyclerView)itemView.findViewById(R.id.have_guige_recycle);
            no_guige_lin = (LinearLayout)itemView.findViewById(R.id.no_guige_lin);
            yuanjia_txt = (TextView)itemView.findViewById(R.id.yuanjia_txt);
            tejia_img = (ImageView)itemView.findViewById(R.id.tejia_img);
        }
        /**
         * Runs on every bind, including for recycled holders, so every visibility, text and
         * listener is set again here; otherwise the row would show state left from the previous
         * item.
         */
        public void bindData(final OutSellGoodsItem item) {
            tvName.setText(item.name);

            tvCost.setText("¥" + MathUtils.round2(item.count * item.price + ""));
            tvCount.setText(String.valueOf(item.count));

            // 判断商品是否有特价属性
            if (item.special_offer != 0) {
                // The label shows count minus UsedTejiaGoodsNum, and hides with INVISIBLE (keeping
                // its space) when that is zero.
                int yuanjiaGoodsNum = item.count - item.UsedTejiaGoodsNum;
                if (yuanjiaGoodsNum == 0) {
                    yuanjia_txt.setVisibility(View.INVISIBLE);
                } else {
                    yuanjia_txt.setVisibility(View.VISIBLE);
                    yuanjia_txt.setText("包含" + yuanjiaGoodsNum + "件原价商品");
                }
                tejia_img.setVisibility(View.VISIBLE);
                // Units above UsedTejiaGoodsNum are charged special_offer, and UsedTejiaGoodsNum
                // units are charged price. For example, count 3, UsedTejiaGoodsNum 1,
                // special_offer 5 and price 8 give 2*5 + 1*8 = 18, which replaces the total set
                // above.
                double singleGoodsAllPrice = (item.count - item.UsedTejiaGoodsNum) * item.special_offer + item.UsedTejiaGoodsNum * item.price;
                tvCost.setText("¥" + MathUtils.round2(singleGoodsAllPrice + ""));
            } else {
                // With no special offer the badge is removed from layout (GONE), and the total is
                // count times price, e.g. 2 * 4.5 = 9.
                yuanjia_txt.setVisibility(View.INVISIBLE);
                tejia_img.setVisibility(View.GONE);
                tvCost.setText("¥" + MathUtils.round2(item.count * item.price + ""));
            }

            // Goods with no specs use the plain plus/minus row; goods with specs show only the
            // nested list, whose rows carry their own buttons.
            if(item.getSon() == null || item.getSon().size() == 0){

                have_guige_recycle.setVisibility(View.GONE);
                no_guige_lin.setVisibility(View.VISIBLE);

            }else {

                have_guige_recycle.setVisibility(View.VISIBLE);
                no_guige_lin.setVisibility(View.GONE);

            }

            // Listeners are replaced on each bind so they capture the item shown now. Whole-goods
            // buttons pass true to the fragment, while the spec buttons below pass false.
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OutSellTakeOrderFragment.outSellTakeOrderFragment.add(item,true);

                    // This list is redrawn first; then the search activity updates and redraws its
                    // goods list, so both show the new count.
                    OutSellSearchSelectAdapter.this.notifyDataSetChanged();

                    OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.update(true);
                    OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.outSellSearchGoodsAdapter.notifyDataSetChanged();
                }
            });

            tvMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same order of steps as the add button, with remove instead of add.
                    OutSellTakeOrderFragment.outSellTakeOrderFragment.remove(item,true);

                    OutSellSearchSelectAdapter.this.notifyDataSetChanged();
                    OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.update(true);
                    OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.outSellSearchGoodsAdapter.notifyDataSetChanged();

                }
            });




            // A new nested adapter over item.getSon() is built on every bind, so any outer
            // notifyDataSetChanged also rebuilds each spec list.
            CommonAdapter<OutSellGoodsItem.son> guige_adapter = new CommonAdapter<OutSellGoodsItem.son>(
                    context, R.layout.guige_goods_xml
                    , item.getSon()) {

                @Override
                protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final  OutSellGoodsItem.son son, final int position) {
                    // Zero-count specs stay in the list but are collapsed to 0x0, so adapter
                    // positions stay equal to indexes in item.getSon().
                    RecyclerView.LayoutParams param=(RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
                    if (son.getNum() != 0){

                        holder.setText(R.id.tvName, item.name);
                        holder.setText(R.id.tvCost, "¥" + MathUtils.round2((son.getNum() * Double.valueOf(son.getPrice()) + "")));
                        holder.setText(R.id.count, son.getNum()+"");
                        holder.setText(R.id.guige_txt, son.getName());
                        holder.setOnClickListener(R.id.tvMinus, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // At a count of 1 or less, the count is set to 0 through
                                // item.getSon().get(position), and the row collapses on the next
                                // redraw; above 1 it drops by one.
                                if (son.getNum() <= 1){
                                    item.getSon().get(position).setNum(0);
                                }else {
                                    son.setNum(son.getNum()-1);
                                }
                                // The spec count is changed before the order update. Then the
                                // nested list, the fragment's myAdapter and the search activity's
                                // list are all redrawn.
                                OutSellTakeOrderFragment.outSellTakeOrderFragment.remove(item,false);
                                notifyDataSetChanged();
                                OutSellTakeOrderFragment.outSellTakeOrderFragment.myAdapter.notifyDataSetChanged();
                                OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.update(true);
                                OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.outSellSearchGoodsAdapter.notifyDataSetChanged();
                            }
                        });
                        holder.setOnClickListener(R.id.tvAdd, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The spec count goes up first, then the fragment is told with
                                // false, then the same redraws run as for minus.
                                son.setNum(son.getNum()+1);
                                OutSellTakeOrderFragment.outSellTakeOrderFragment.add(item,false);
                                notifyDataSetChanged();
                                OutSellTakeOrderFragment.outSellTakeOrderFragment.myAdapter.notifyDataSetChanged();
                                OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.update(true);
                                OutSellShopSearchGoodsActivity.outSellShopSearchGoodsActivity.outSellSearchGoodsAdapter.notifyDataSetChanged();
                            }
                        });
                        // Full size is restored here because a recycled view may have been
                        // collapsed earlier for a zero-count spec.
                        param.height=RecyclerView.LayoutParams.WRAP_CONTENT;
                        param.width=RecyclerView.LayoutParams.MATCH_PARENT;
                        holder.getConvertView().setLayoutParams(param);
                    }else {

                        // Hides a zero-count spec without removing it from the list.
                        param.height=0;
                        param.width=0;
                        holder.getConvertView().setLayoutParams(param);
                    }

                }
            };

            // Each bind attaches a fresh LinearLayoutManager together with the new adapter.
            have_guige_recycle.setLayoutManager(new LinearLayoutManager(context));
            have_guige_recycle.setAdapter(guige_adapter);

        }
    }
}
