/*
 * Bean for one order entry: order number, detail id, part name and code, VIN, publish time,
 * supplier, status and a list of vehicle entries. Its only logic is getCarType. That method fills
 * an empty car type from the first vehicle entry and stores the result, so later calls return the
 * cached string even if carInfos changes.
 */
package com.dorvorix.app.im.webservice.response;

import android.text.TextUtils;

import java.util.List;

public class OrderData {

    private String orderNo;
    private int orderDetailId;
    private String partsName;
    private String vinCode;
    private String partsCode;
    private String publishTime;
    private String supplier;
    private String status;

    private List<CarInfosBean> carInfos;

    /**
     * Public, so it can be read or written directly, bypassing the derivation in getCarType.
     */
    public String carType;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(int orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public String getPartsName() {
        return partsName;
    }

    public void setPartsName(String partsName) {
        this.partsName = partsName;
    }

    public String getVinCode() {
        return vinCode;
    }

    public void setVinCode(String vinCode) {
        this.vinCode = vinCode;
    }

    public String getPartsCode() {
        return partsCode;
    }

    public void setPartsCode(String partsCode) {
        this.partsCode = partsCode;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<CarInfosBean> getCarInfos() {
        return carInfos;
    }

    public void setCarInfos(List<CarInfosBean> carInfos) {
        this.carInfos = carInfos;
    }

    public String getCarType() {
        // 未设置时由第一条车辆信息的品牌和车系拼出
        if (TextUtils.isEmpty(carType)
                && carInfos != null && carInfos.size() > 0) {

            // Each part falls back to an empty string, so a missing value never shows up as
            // "null". For example, brand "A" with no car system gives "A". With both missing the
            // result is "", which still counts as empty and is recomputed on the next call.
            carType = (TextUtils.isEmpty(carInfos.get(0).brandName) ?
                    "" : carInfos.get(0).brandName) + (TextUtils.isEmpty(carInfos.get(0).carSystem) ?
                    "" : carInfos.get(0).carSystem);
        }
        // Returns null when carType was never set and carInfos is null or empty.
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    /**
     * One vehicle entry: a brand and a car system, each with a numeric id and a name. Only the two
     * names are read by getCarType, directly through the private fields, as Java allows inside the
     * enclosing class.
     */
    public static class CarInfosBean {
        private int carSystemId;
        private String brandName;
        private int brandId;
        private String carSystem;

        public int getBrandId() {
            return brandId;
        }

        public void setBrandId(int brandId) {
            this.brandId = brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public int getCarSystemId() {
            return carSystemId;
        }

        public void setCarSystemId(int carSystemId) {
            this.carSystemId = carSystemId;
        }

        public String getCarSystem() {
            return carSystem;
        }

        public void setCarSystem(String carSystem) {
            this.carSystem = carSystem;
        }
    }
}
