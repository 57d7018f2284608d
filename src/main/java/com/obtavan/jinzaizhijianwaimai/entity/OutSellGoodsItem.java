/*
 * Models one menu item held by reference by both the shop menu and the cart, so a change to count
 * made through one is seen by the other. Unlike the string-based entities, prices here are doubles
 * and counts are ints, ready for arithmetic. It is Parcelable: the Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, and the nested spec type son follows the same
 * pattern, so each writer and its reader must change together.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺菜单中的一件商品（购物车也持有同一对象）。count 为已选数量；有特价时 price 为特价、special_offer 为原价
 * （0 为无特价），price_num 为特价限购数，UsedTejiaGoodsNum 为按特价计算的件数；son 为规格列表。
 * 结算时以 SparseArray 放入 Bundle，故为 Parcelable。
 */
public class OutSellGoodsItem implements Parcelable {

    public int id;
    public int typeId;
    public String name;
    public String typeName;
    public double price;
    /**
     * Not set by the constructor, so it starts at 0 and is changed by callers as the user adds or
     * removes units.
     */
    public int count;
    public String sale;
    public String pic;
    public String boxes_money;
    public String url;
    /**
     * Original price, with 0 meaning no special. For example price 8 and special_offer 12 means a
     * special of 8 on a normal price of 12.
     */
    public double special_offer;
    public int price_num;
    /**
     * Number of units charged at the special price. With price 8, special_offer 12 and price_num
     * 2, buying 3 units gives UsedTejiaGoodsNum 2 and a total of 2×8 + 1×12 = 28.
     */
    public int UsedTejiaGoodsNum;
    public boolean is_show;
    /**
     * Kept private and exposed only through getSon.
     */
    private List<son> sons;

    /**
     * count, UsedTejiaGoodsNum and is_show are not parameters, so they start at 0, 0 and false.
     * The spec list is stored exactly as passed.
     */
    public OutSellGoodsItem(int id, double price, String name, int typeId, String typeName, String sale, String pic,
                            String boxes_money, String url, double special_offer, int price_num, List<son> son) {
        this.id = id;
        this.price = price;
        this.name = name;
        this.typeId = typeId;
        this.typeName = typeName;
        this.sale = sale;
        this.pic = pic;
        this.boxes_money = boxes_money;
        this.url = url;
        this.special_offer = special_offer;
        this.price_num = price_num;
        this.sons = son;
    }

    /**
     * Returns the stored list itself, not a copy, so changing a spec's num through it changes this
     * item.
     */
    public List<son> getSon() {
        return sons;
    }

    /**
     * 商品规格（如大份 / 小份）：price 为该规格单价，num 为已选数量，choosen 为弹窗中当前选中的规格。
     */
    public static class son implements Parcelable {

        /**
         * Has a setter and travels through parcels with the other spec fields.
         */
        private String goods_id;
        private String id;
        private String name;
        /**
         * Unit price of this spec as text, unlike the parent's double price; parse it before any
         * arithmetic.
         */
        private String price;
        private int num;
        private boolean choosen;

        public son() {
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public boolean isChoosen() {
            return choosen;
        }

        public void setChoosen(boolean choosen) {
            this.choosen = choosen;
        }

        /**
         * Reads fields in the same order writeToParcel writes them; any mismatch would shift every
         * later value.
         */
        protected son(Parcel in) {
            goods_id = in.readString();
            id = in.readString();
            name = in.readString();
            price = in.readString();
            num = in.readInt();
            // The boolean travels as one byte, and any non-zero byte reads back as true.
            choosen = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(goods_id);
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(price);
            dest.writeInt(num);
            dest.writeByte((byte) (choosen ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android uses this to rebuild specs from a parcel; the item's parcel constructor passes
         * it to readTypedList.
         */
        public static final Creator<son> CREATOR = new Creator<son>() {
            @Override
            public son createFromParcel(Parcel in) {
                return new son(in);
            }

            @Override
            public son[] newArray(int size) {
                return new son[size];
            }
        };
    }

    /**
     * Mirrors writeToParcel field by field: fourteen scalars in order, then the spec list.
     */
    protected OutSellGoodsItem(Parcel in) {
        id = in.readInt();
        typeId = in.readInt();
        name = in.readString();
        typeName = in.readString();
        price = in.readDouble();
        count = in.readInt();
        sale = in.readString();
        pic = in.readString();
        boxes_money = in.readString();
        url = in.readString();
        special_offer = in.readDouble();
        price_num = in.readInt();
        UsedTejiaGoodsNum = in.readInt();
        is_show = in.readByte() != 0;
        // Starts a fresh list for readTypedList to fill, so after unparceling sons is a new
        // ArrayList rather than the list object that was written.
        sons = new ArrayList<>();
        in.readTypedList(sons, son.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(typeId);
        dest.writeString(name);
        dest.writeString(typeName);
        dest.writeDouble(price);
        dest.writeInt(count);
        dest.writeString(sale);
        dest.writeString(pic);
        dest.writeString(boxes_money);
        dest.writeString(url);
        dest.writeDouble(special_offer);
        dest.writeInt(price_num);
        dest.writeInt(UsedTejiaGoodsNum);
        dest.writeByte((byte) (is_show ? 1 : 0));
        // Writes each spec through son.writeToParcel; it must stay last, matching the read at the
        // end of the parcel constructor.
        dest.writeTypedList(sons);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OutSellGoodsItem> CREATOR = new Creator<OutSellGoodsItem>() {
        @Override
        public OutSellGoodsItem createFromParcel(Parcel in) {
            return new OutSellGoodsItem(in);
        }

        @Override
        public OutSellGoodsItem[] newArray(int size) {
            return new OutSellGoodsItem[size];
        }
    };
}
