/*
 * Mutable payment request that SDKBridge fills from JSON and that comes back through
 * QuickSdkListener.onRecharge. money is in yuan. ratio defaults to 10, as in the demo where 10
 * yuan buys 100 units, and extStr defaults to empty.
 */
package com.tortenia.quicksdk.entity;

public class PayInfo {
    /** 游戏支付货币，单位：元。 */
    float money;
    /** 游戏支付的物品名称，例如：元宝 */
    String productName;
    /** 游戏支付的数量 */
    int amount;
    /** 游戏数据 */
    GameData gameData;
    /** 游戏方生成的订单号 */
    String CPOrder;
    /** 附加信息 */
    String describe;

    /** 兑换比例 */
    int ratio = 10;
    /** 自定义扩展字段 */
    String extStr = "";

    /**
     * money and amount start at zero, ratio at 10 and extStr empty. productName, gameData, CPOrder
     * and describe stay null until their setters run.
     */
    public PayInfo(){
        money = 0;
        amount = 0;
        ratio = 10;
        extStr = "";
    }

    /**
     * Stores every argument as given with no checks, so a ratio of 0 or a null extStr passes
     * through unchanged.
     */
    public PayInfo(float money, String productName, int amount, GameData gameData, String cPOrder, String describe, int ratio, String extStr) {
        this.money = money;
        this.productName = productName;
        this.amount = amount;
        this.gameData = gameData;
        this.CPOrder = cPOrder;
        this.describe = describe;
        this.ratio = ratio;
        this.extStr = extStr;
    }

    public String getExtStr() {
        return extStr;
    }

    public void setExtStr(String extStr) {
        this.extStr = extStr;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public GameData getGameData() {
        return gameData;
    }

    public void setGameData(GameData gameData) {
        this.gameData = gameData;
    }

    public String getCPOrder() {
        return CPOrder;
    }

    public void setCPOrder(String cPOrder) {
        this.CPOrder = cPOrder;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
