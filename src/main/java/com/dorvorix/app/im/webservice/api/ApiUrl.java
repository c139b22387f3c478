/*
 * Holds the endpoint paths that the ApiService annotations refer to. Each is a static final String
 * literal, which makes it a compile-time constant, the only kind Java accepts as an annotation
 * value. All of them start with a slash, so each resolves against the host root of whatever base
 * URL the client was built with, including after WebService.changeBaseURL.
 */
package com.dorvorix.app.im.webservice.api;

/**
 * 接口地址
 */
public class ApiUrl {
	/**获取用户当前排队队列**/
	public static final String GET_USER_CURRENT_QUEUE="/api/session/queue/getUserCurrentQueue";
	/**取消用户的排队**/
	public static final String CANCEL_QUEUE="/api/session/queue/cancelQueue";
	/**客户获取在当前排队的队列再当前供应商下的排队队列**/
	public static final String GET_USER_QUEUE_BY_GROUP="/api/session/queue/getUserQueueByGroup";
	/**采购单信息**/
	public static final String GET_INQUIRY_INFO="/api/order/getInquiryInfo";
	/**订单信息**/
	public static final String GET_ORDER_INFO="/api/order/getOrderInfo";

	/**采购单详情**/
	public static final String GET_INQUIRY_DETAIL_INFO="/api/order/getInquiryDetailInfo";
	/**订单详情**/
	public static final String GET_ORDER_DETAIL_INFO="/api/order/getOrderDetailInfo";


	/**变更分配客服端**/
	public static final String DISTRIBUTE_TO_SERVICE="/api/sessionRoute/distributeToService";
	/**变更分配供应商服务端**/
	public static final String DISTRIBUTE_TO_SUPPLIER="/api/sessionRoute/distributeToSupplier";
	/**变更分配平台**/
	public static final String DISTRIBUTE_TO_GROUP="/api/sessionRoute/distributeToGroup";

	/**
	 * 删除会话接口
	 */
	public static final String DISCONNECT = "/api/session/disconnect";
	/**
	 * 获取转入当前会话的问题单列表
	 */
	public static final String GET_QUESTION_LIST = "/api/question/client/query/list";

	/**
	 * Used by ApiService.evaluate as a POST whose request body carries the evaluation.
	 */
	public static final String EVALUATE = "/api/session/evaluate";

	/**
	 * Used by ApiService.canEvaluate with the sessionId query parameter. The constant name lacks
	 * the WithDisplayName suffix that the path has, so match server routes by path, not by name.
	 */
	public static final String CAN_EVALUATE = "/api/session/canEvaluateWithDisplayName";
	/*获取账户的电话*/
	public static final String GET_MERCHANT_PHONE = "/api/user/getMerchantPhone";
	/** 指定角色进行指定转接*/
	public static final String DIRECT_ROUTING = "/api/sessionRoute/directRouting";
	/** 建立会话连接*/
	public static final String ESTABLISH = "/api/session/establish";
	/** 批量查询商家名称，用于客户会话列表*/
	public static final String GET_MERCHANT_NAME_BY_GROUP_IDS = "/api/sessionHistory/getMerchantNameByGroupIds";
	/**
	 * 获取最近会话，只客服
	 */
	public static final String GET_CLIENT_RECENT_SESSION = "/api/sessionHistory/getClientRecentSession";

	/**
	 * 获取最近会话，包括groupName——包含客服和服务消息
	 */
	public static final String GET_CLIENT_RECENT_SESSION_WITH_NAME = "/api/sessionHistory/getClientRecentSessionWithName";

	/**
	 * 根据entryId,返回该类型最后一条会话id
	 */
	public static final String GET_BY_ENTRYID = "/api/sessionHistory/getByEntryId";

	/**
	 * 获取最近的客户与服务的会话
	 */
	public static final String GET_CLIENT_CURRENT_SESSION = "/api/sessionHistory/getClientCurrentSession";

	/**
	 * 批量查询用户的显示名称
	 */
	public static final String GET_USER_DISPLAY_NAME_MAP = "/api/session/getUserDisplayNameMap";

	/**
	 * 查询用户常用联系人(来自转发)
	 */
	public static final String GET_HISTORY_SESSION_PERSON = "/api/user/contacts/queryForClient";

	/**
	 * 查询用户常用联系人(来自转发)
	 */
	public static final String GET_HISTORY_SESSION_PERSON_2 = "/api/user/contacts/queryForClientAndForward";
	/**
	 * 创建转发信息
	 */
	public static final String POST_CREATE_FORWARD_MSG = "/api/msg/createForwardMsg";

	/**
	 * 根据转发记录ID查询转发记录
	 */
	public static final String GET_FORWARD_CHAT_RECORD = "/api/msg/queryForwardMsg";
	/**
	 * 查询系统会话(用户消息所需)
	 */
	public static final String QUERY_SYSTEM_ACCOUNT = "/api/user/querySystemAccount";
}
