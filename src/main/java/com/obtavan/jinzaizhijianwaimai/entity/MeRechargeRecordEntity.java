/*
 * Holds one line of the recharge, withdrawal or spending history as plain strings. A single type
 * serves all three lists, so the bank, phone, name and url fields stay null unless the page or
 * response fills them, which the comment above ties to withdrawals. Readers should test those
 * fields for null before showing them on non-withdrawal rows.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 充值 / 提现 / 消费记录项。record_name 由页面设置（如"提现"）；提现记录还带银行卡信息与详情页地址 url。
 */
public class MeRechargeRecordEntity {

    private String record_name;
    /**
     * money and freight are amounts kept as text; parse them before doing any arithmetic, because
     * string concatenation would not add them.
     */
    private String money;
    private String freight;
    private String time;
    private String bank_card;
    private String bank;
    private String tel;
    private String name;
    /**
     * Only meaningful when it has been set; null means there is no detail page to open.
     */
    private String url;

    public String getRecord_name() {
        return record_name;
    }

    public void setRecord_name(String record_name) {
        this.record_name = record_name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBank_card() {
        return bank_card;
    }

    public void setBank_card(String bank_card) {
        this.bank_card = bank_card;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
