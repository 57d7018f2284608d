/*
 * Shows the goods in the order inside OutSellTakeOrderFragment, one row per SparseArray entry:
 * name, count, total with special-offer pricing, and a nested list of specs with nonzero counts.
 * The fragment passed in supplies the context for inflating rows and building nested lists, and it
 * receives the add/remove calls from the buttons. Whole-goods buttons pass true and redraw only
 * this adapter. Spec buttons pass false and also redraw the fragment's myAdapter. The fragment
 * must be attached when this adapter is built, since getActivity() supplies the inflater's
 * context.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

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
import com.obtavan.jinzaizhijianwaimai.entity.OutSellGoodsItem;
import com.obtavan.jinzaizhijianwaimai.fragment.OutSellTakeOrderFragment;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.text.NumberFormat;

public class OutSellSelectAdapter extends RecyclerView.Adapter<OutSellSelectAdapter.ViewHolder>{


    /**
     * Target of every add/remove call, and the source of the Activity used as context for rows and
     * nested lists.
     */
    private OutSellTakeOrderFragment outSellTakeOrderFragment;
    private LayoutInflater mInflater;

    /**
     * The reference is kept as given; a null array yields zero rows.
     */
    private SparseArray<OutSellGoodsItem> dataList;

    private NumberFormat nf;

    public OutSellSelectAdapter(OutSellTakeOrderFragment outSellTakeOrderFragment, SparseArray<OutSellGoodsItem> dataList) {

        this.outSellTakeOrderFragment = outSellTakeOrderFragment;
        this.dataList = dataList;
        nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        // getActivity() must be non-null here, so this adapter should be built after the fragment
        // is attached.
        mInflater = LayoutInflater.from(outSellTakeOrderFragment.getActivity());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_selected_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes the SparseArray in ascending key order, not by key.
        holder.bindData(dataList.valueAt(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }






    /**
     * One listener per holder serves both buttons. It reads the item field set by bindData, so a
     * click acts on the goods bound at that moment.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvName, tvCost, tvCount, tvMinus, tvAdd;
        /**
         * Null until the first bindData, and replaced on each later bind as the holder is
         * recycled.
         */
        private OutSellGoodsItem item;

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


            // Registered once at creation; onClick tells the two buttons apart by view id.
            tvMinus.setOnClickListener(this);
            tvAdd.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvMinus:
                    // Passes true for a whole goods item and redraws only this list.
                    outSellTakeOrderFragment.remove(item,true);

                    OutSellSelectAdapter.this.notifyDataSetChanged();


                    break;
                case R.id.tvAdd:
                    outSellTakeOrderFragment.add(item,true);

                    OutSellSelectAdapter.this.notifyDataSetChanged();

                    break;
            }
        }

         /**
          * Every text, visibility and the nested adapter are set again on each bind, so a recycled
          * holder shows nothing from its previous item.
          */
         public void bindData(final OutSellGoodsItem item) {
             this.item = item;
             tvName.setText(item.name);
            tvCount.setText(String.valueOf(item.count));

            // Goods without specs show the plain row; goods with specs show the nested list only.
            if(item.getSon() == null || item.getSon().size() == 0){

                have_guige_recycle.setVisibility(View.GONE);
                no_guige_lin.setVisibility(View.VISIBLE);

            }else {

                have_guige_recycle.setVisibility(View.VISIBLE);
                no_guige_lin.setVisibility(View.GONE);

            }

             // 判断商品是否有特价属性
             if (item.special_offer != 0) {
                 // The label shows count minus UsedTejiaGoodsNum, and is hidden (space kept) when
                 // that is zero.
                 int yuanjiaGoodsNum = item.count - item.UsedTejiaGoodsNum;
                 if(yuanjiaGoodsNum == 0) {
                     yuanjia_txt.setVisibility(View.INVISIBLE);
                 } else {
                     yuanjia_txt.setVisibility(View.VISIBLE);
                     yuanjia_txt.setText("包含" + yuanjiaGoodsNum + "件原价商品");
                 }
                 tejia_img.setVisibility(View.VISIBLE);
                 // For example, count 4 with UsedTejiaGoodsNum 4 and price 6 gives 0*special_offer
                 // + 4*6 = 24, and the label stays hidden.
                 double singleGoodsAllPrice = (item.count - item.UsedTejiaGoodsNum)*item.special_offer + item.UsedTejiaGoodsNum*item.price;
                 tvCost.setText("¥" + MathUtils.round2(singleGoodsAllPrice + ""));
             } else {
                 // Without a special offer the badge is GONE and the total is count times price.
                 yuanjia_txt.setVisibility(View.INVISIBLE);
                 tejia_img.setVisibility(View.GONE);
                 tvCost.setText("¥"  + MathUtils.round2(item.count * item.price + ""));
             }

            // A new adapter over item.getSon() is created on every bind, so redrawing this list
            // also rebuilds each spec list.
            CommonAdapter<OutSellGoodsItem.son> guige_adapter = new CommonAdapter<OutSellGoodsItem.son>(
                    outSellTakeOrderFragment.getActivity(), R.layout.guige_goods_xml
                    , item.getSon()) {

                @Override
                protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final  OutSellGoodsItem.son son, final int position) {
                    // Zero-count specs are collapsed to 0x0 rather than removed, so positions keep
                    // matching indexes in item.getSon().
                    RecyclerView.LayoutParams param=(RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
                    if (son.getNum() != 0){

                        holder.setText(R.id.tvName, item.name);
                                holder.setText(R.id.tvCost, "¥" + MathUtils.round2((son.getNum() * Double.valueOf(son.getPrice()) + "")));
                                holder.setText(R.id.count, son.getNum()+"");
                                holder.setText(R.id.guige_txt, son.getName());
                                holder.setOnClickListener(R.id.tvMinus, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // At a count of 1 or less, the count is set to 0 by index,
                                        // which collapses the row on redraw; otherwise it drops by
                                        // one.
                                        if (son.getNum() <= 1){
                                            item.getSon().get(position).setNum(0);
                                        }else {
                                            son.setNum(son.getNum()-1);
                                        }
                                        // After the order update with false, the nested list and
                                        // the fragment's myAdapter are redrawn.
                                        outSellTakeOrderFragment.remove(item,false);
                                        notifyDataSetChanged();
                                        outSellTakeOrderFragment.myAdapter.notifyDataSetChanged();
                                    }
                                });
                                holder.setOnClickListener(R.id.tvAdd, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The spec count goes up before the fragment is told, then
                                        // the same two redraws run.
                                        son.setNum(son.getNum()+1);
                                        outSellTakeOrderFragment.add(item,false);
                                        notifyDataSetChanged();
                                        outSellTakeOrderFragment.myAdapter.notifyDataSetChanged();
                                    }
                                });
                        // Full size is restored because a recycled view may still be collapsed
                        // from a zero-count spec.
                        param.height=RecyclerView.LayoutParams.WRAP_CONTENT;
                        param.width=RecyclerView.LayoutParams.MATCH_PARENT;
                        holder.getConvertView().setLayoutParams(param);
                    }else {

                        param.height=0;
                        param.width=0;
                        holder.getConvertView().setLayoutParams(param);
                    }

                }
            };

            // A fresh LinearLayoutManager is attached with each new nested adapter.
            have_guige_recycle.setLayoutManager(new LinearLayoutManager(outSellTakeOrderFragment.getActivity()));
            have_guige_recycle.setAdapter(guige_adapter);


        }
    }

}
