/*
 * Binds the saved delivery addresses to a RecyclerView, one row per AddressEntity.
 * onCreateViewHolder inflates item_address_list, and ViewHolder keeps its three text views.
 * onBindViewHolder fills those views and attaches click and long-click handlers. The handlers pass
 * the row's live adapter position to the listener given to setOnItemClickListener. The list is
 * held by reference, so whoever changes it must then notify the adapter.
 */
package com.obtavan.jinzaizhijianwaimai.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtavan.jinzaizhijianwaimai.R;
import com.obtavan.jinzaizhijianwaimai.entity.AddressEntity;

import java.util.List;

/**
 * 收货地址列表（AddressActivity）。每行显示收货人、电话和地址；点击和长按交给调用方的监听。
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    private Context context;
    private List<AddressEntity> list;
    /**
     * May stay null, in which case taps and long presses are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public AddressAdapter(Context context, List<AddressEntity> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 行点击：onItemClick 为普通点击，onItemLongClick 为长按。
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so that the layout's width and height params are honoured.
        View view = LayoutInflater.from(context).inflate(R.layout.item_address_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        AddressEntity entity = list.get(position);
        holder.name_txt.setText(entity.getName());
        holder.phone_txt.setText(entity.getPhone());
        // Joined with no separator, the same way AddressActivity saves the default address.
        holder.address_txt.setText(entity.getAddress() + entity.getDetailedAddress());

        // The position is read when the tap happens, so a row moved by a refresh reports its
        // current index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // NO_POSITION is reported while a row is being removed or before a pending data
                // change is laid out, so such taps are dropped.
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemLongClick(v, pos);
                }
                // Returning true consumes the long press even when there is no listener, so no
                // plain click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_txt;
        TextView phone_txt;
        TextView address_txt;

        public ViewHolder(View itemView) {
            super(itemView);
            name_txt = (TextView) itemView.findViewById(R.id.address_name_txt);
            phone_txt = (TextView) itemView.findViewById(R.id.address_phone_txt);
            address_txt = (TextView) itemView.findViewById(R.id.address_detail_txt);
        }
    }
}
