/*
 * Holds one row's display and configuration data as plain properties, with no logic beyond storing
 * and returning values. Every getter returns its field as stored and every setter assigns its
 * argument unchanged, with no validation, trimming or conversion, so whatever a caller puts in is
 * exactly what later readers see. String fields start as null, the int fields lines and Opimage
 * start at 0, and isCollapsed starts false until a setter runs. Callers fill an instance through
 * setters and read it back through getters; no method reads any field other than its own.
 */
package com.mobile.androidapprecharge;

import java.util.List;

public class GridItem {
    private String opcode;
    private String title;
    private String MRP;
    private String Desc;
    private String Price;
    private String Name;
    private String Id;
    private String OperatorCode;
    private String OperatorId;
    /**
     * Starts at 0 when never set; nothing here bounds it, so a negative or zero count is kept as
     * given.
     */
    private int lines;
    /**
     * Defaults to false, so a new item reads as not collapsed until setCollapsed(true) is called;
     * its getter uses the boolean form isCollapsed() rather than a get prefix.
     */
    private boolean isCollapsed;
    private String Profit;
    private String PlanType;
    private String Data;
    private String amount;
    private String users;
    /**
     * Holds whatever list reference the setter receives, without copying it, so later changes the
     * caller makes through that list show up here; it stays null until set.
     */
    private List<GridItemInner> gridItemInners;
    /**
     * An int, unlike the String image field declared further down, so the two image properties
     * hold different kinds of value and are set separately.
     */
    private int Opimage;
    private String UserType;
    private String ChargeType;
    private String OperatorName;
    private String Service;
    private String PackageId;
    private String API1;
    private String API2;
    private String API3;
    private String API4;
    private String API5;
    private String API1Id;
    private String API2Id;
    private String API3Id;
    private String API4Id;
    private String API5Id;
    private String Value;

    public int getOpimage() {
        return Opimage;
    }

    public void setOpimage(int opimage) {
        Opimage = opimage;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public String getChargeType() {
        return ChargeType;
    }

    public void setChargeType(String chargeType) {
        ChargeType = chargeType;
    }

    public String getOperatorName() {
        return OperatorName;
    }

    public void setOperatorName(String operatorName) {
        OperatorName = operatorName;
    }

    public String getService() {
        return Service;
    }

    public void setService(String service) {
        Service = service;
    }

    public String getPackageId() {
        return PackageId;
    }

    public void setPackageId(String packageId) {
        PackageId = packageId;
    }

    public String getProfit() {
        return Profit;
    }

    public void setProfit(String profit) {
        Profit = profit;
    }

    /**
     * The five API slots and their five matching Id slots are independent fields; setting API1
     * does not touch API1Id or any other slot.
     */
    public String getAPI1() {
        return API1;
    }

    public void setAPI1(String API1) {
        this.API1 = API1;
    }

    public String getAPI2() {
        return API2;
    }

    public void setAPI2(String API2) {
        this.API2 = API2;
    }

    public String getAPI3() {
        return API3;
    }

    public void setAPI3(String API3) {
        this.API3 = API3;
    }

    public String getAPI4() {
        return API4;
    }

    public void setAPI4(String API4) {
        this.API4 = API4;
    }

    public String getAPI5() {
        return API5;
    }

    public void setAPI5(String API5) {
        this.API5 = API5;
    }

    public String getAPI1Id() {
        return API1Id;
    }

    public void setAPI1Id(String API1Id) {
        this.API1Id = API1Id;
    }

    public String getAPI2Id() {
        return API2Id;
    }

    public void setAPI2Id(String API2Id) {
        this.API2Id = API2Id;
    }

    public String getAPI3Id() {
        return API3Id;
    }

    public void setAPI3Id(String API3Id) {
        this.API3Id = API3Id;
    }

    public String getAPI4Id() {
        return API4Id;
    }

    public void setAPI4Id(String API4Id) {
        this.API4Id = API4Id;
    }

    public String getAPI5Id() {
        return API5Id;
    }

    public void setAPI5Id(String API5Id) {
        this.API5Id = API5Id;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    /**
     * Returns the stored reference itself, so a caller that modifies the returned list modifies
     * this item's list.
     */
    public List<GridItemInner> getGridItemInners() {
        return gridItemInners;
    }

    public void setGridItemInners(List<GridItemInner> gridItemInners) {
        this.gridItemInners = gridItemInners;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    /**
     * Kept as a String like MRP, Price and Profit, so any arithmetic needs the caller to parse it,
     * and text that is not a number is stored without complaint.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public String getPlanType() {
        return PlanType;
    }

    public void setPlanType(String planType) {
        PlanType = planType;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    public void setCollapsed(boolean collapsed) {
        isCollapsed = collapsed;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    /**
     * Declared among the methods rather than with the other fields, but behaves like them: null
     * until setImage runs.
     */
    private String image;


    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOpcode() {
        return opcode;
    }

    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }

    public String getMRP() {
        return MRP;
    }

    public void setMRP(String MRP) {
        this.MRP = MRP;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getOperatorCode() {
        return OperatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        OperatorCode = operatorCode;
    }

    public String getOperatorId() {
        return OperatorId;
    }



    public void setOperatorId(String operatorId) {
        OperatorId = operatorId;
    }
}
