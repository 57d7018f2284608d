/*
 * Lists the goods already chosen for a take-out order in a BaseAdapter that shows each item's
 * name, quantity, total price, spec text and special-price tag. getView inflates a row only when
 * no convertView is passed, and keeps its views in a ViewHolder stored as the view's tag for
 * reuse. The total price is computed per row. Special-price goods are charged the special price
 * for the used count and the original price for the rest; other goods cost count × unit price. A
 * non-null gid_name hides the tag and the original-price note.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.MathUtils;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.entity.OutSellOrderedEntity;

import java.util.List;

/**
 * 外卖中已选商品列表适配器
 *
 */
public class OutSellOrderedListAdapter extends BaseAdapter{
    private List<OutSellOrderedEntity> list;
    private Context context;
    public OutSellOrderedListAdapter(Context context, List<OutSellOrderedEntity> list){
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row's position doubles as its id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a fresh row is inflated, with a null root, and its holder is tagged to it. A reused
        // row gets its holder back from the tag.
        if (view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.outsell_ordered_list_xml,null);
            holder.name_txt = (TextView)view.findViewById(R.id.name_txt);//商品名称
            holder.num_txt = (TextView)view.findViewById(R.id.num_txt);//商品数量
            holder.price_txt = (TextView)view.findViewById(R.id.price_txt);//商品总价
            holder.guige_txt = (TextView)view.findViewById(R.id.guige_txt);//商品做法
            holder.tejia_img = (ImageView)view.findViewById(R.id.tejia_img);
            holder.yuanjia_txt = (TextView)view.findViewById(R.id.yuanjia_txt);//原价商品
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }
        holder.name_txt.setText(list.get(i).getName());//商品名称

        try{
            if (list.get(i).isTejiaGoods()) {//是否是特价商品
                // For example, num "3", usedTejiaGoodsNum 2, price "5" and yuanjia 8.0 give 2×5 +
                // (3−2)×8 = 18, which round2 then formats.
                double total_price = list.get(i).getUsedTejiaGoodsNum() * Double.valueOf(list.get(i).getPrice()) + (Integer.valueOf(list.get(i).getNum()) - list.get(i).getUsedTejiaGoodsNum()) * list.get(i).getYuanjia();//特价商品总价=使用了几件特价商品x价格+（商品数量-使用了几件特价商品）x原价商品
                holder.price_txt.setText("¥ " + MathUtils.round2("" + total_price));//商品总价，特价商品的总价
            } else {
                // For example, num "2" and price "3.5" give 7.0.
                double total_price = Double.valueOf(list.get(i).getNum()) * Double.valueOf(list.get(i).getPrice());//普通商品总价=商品数量x商品单价
                holder.price_txt.setText("¥ " + MathUtils.round2("" + total_price));//商品总价，普通商品的总价
            }
        }catch (Exception e){
            holder.price_txt.setText("¥ " + MathUtils.round2(list.get(i).getPrice()));//商品总价
        }

        // With a spec name, the tag and the original-price note are hidden even for special-price
        // goods. Every visibility is set in each branch because the view may be reused.
        if (list.get(i).getGid_name() != null){
            holder.guige_txt.setVisibility(View.VISIBLE);
            holder.guige_txt.setText(list.get(i).getGid_name());//商品做法

            holder.num_txt.setText("x" + list.get(i).getNum());//商品数量

            holder.yuanjia_txt.setVisibility(View.GONE);//原价商品隐藏
            holder.tejia_img.setVisibility(View.GONE);//标签隐藏
        }else{
            holder.guige_txt.setVisibility(View.GONE);//商品做法隐藏

            holder.num_txt.setText("x" + list.get(i).getNum());//商品数量
            if (list.get(i).isTejiaGoods()){//是否是特价商品
                holder.tejia_img.setVisibility(View.VISIBLE);//标签显示
                // Units charged at the original price. For example, num "3" with 3 used gives 0,
                // and the note is hidden.
                int yuanjiaNum = Integer.valueOf(list.get(i).getNum()) - list.get(i).getUsedTejiaGoodsNum();
                if (yuanjiaNum != 0){
                    holder.yuanjia_txt.setVisibility(View.VISIBLE);//原价商品显示
                    holder.yuanjia_txt.setText("包含" + yuanjiaNum + "件原价商品");//原价商品的件数
                }else{
                    holder.yuanjia_txt.setVisibility(View.GONE);//原价商品隐藏
                }

            }else {//非特价商品
                holder.yuanjia_txt.setVisibility(View.GONE);//原价商品隐藏
                holder.tejia_img.setVisibility(View.GONE);//标签隐藏
            }
        }

        return view;
    }

    class ViewHolder{
        TextView name_txt, num_txt, price_txt, guige_txt, yuanjia_txt;//名称，数量，总价格，做法
        ImageView tejia_img;//特价标签
    }
}
