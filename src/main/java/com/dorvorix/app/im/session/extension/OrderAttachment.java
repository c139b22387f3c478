/*
 * Holds an order card: parseData keeps the object and binds its "content" key to OrderInfo, whose
 * public fields fastjson fills by key name.
 */
package com.dorvorix.app.im.session.extension;

import com.alibaba.fastjson.JSONObject;

@SuppressWarnings("serial")
public class OrderAttachment extends CustomAttachment {

	JSONObject data;
	OrderInfo orderInfo;

    public OrderAttachment() {
        super(0);
    }

    /**
     * Builds {"type":"order","content":...} and runs it through parseData, so cards built locally
     * have the same shape as received ones; null content leaves orderInfo null.
     */
    public void parseContent(JSONObject content) {
        JSONObject object = new JSONObject();
        object.put("type", CustomAttachmentType.ORDER);
        if (content != null) {
        	object.put("content", content);
        }
        parseData(object);
    }

	@Override
    protected void parseData(JSONObject data) {
    	this.data = data;
    	orderInfo = data.getObject("content", OrderInfo.class);
    }

    @Override
    public String toJson(boolean send) {
		return data.toString();
    }

    @Override
	protected JSONObject packData() {
		return data;
	}

	public OrderInfo getOrderInfo(){
		return orderInfo;
	}

	public static class OrderInfo {
		public String vinCode;
		public String carType;
		public String status;
		public String publishTime;
		public String orderNo;
		public String supplier;
		public String partsName;
		public String partsCode;
	}
}
