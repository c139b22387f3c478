/*
 * Declares the IM backend endpoints as a Retrofit interface, where each method returns a Single
 * that emits the server's ResponseData wrapper with its typed payload. Paths come from ApiUrl
 * constants, except the two fulfillment message calls, which use literal paths. Callers normally
 * reach it through WebService.getService, whose proxy runs the request on the IO scheduler and
 * delivers the result on the Android main thread.
 */
package com.dorvorix.app.im.webservice.api;

import com.dorvorix.app.im.webservice.response.CanEvaluate;
import com.dorvorix.app.im.webservice.response.CurrentQueue;
import com.dorvorix.app.im.webservice.response.EstablishData;
import com.dorvorix.app.im.webservice.response.ForwardChatRecordEntity;
import com.dorvorix.app.im.webservice.response.ForwardChoosePersonEntity;
import com.dorvorix.app.im.webservice.response.GroupData;
import com.dorvorix.app.im.webservice.response.NoticeData;
import com.dorvorix.app.im.webservice.response.OrderData;
import com.dorvorix.app.im.webservice.response.PageData;
import com.dorvorix.app.im.webservice.response.QuestionData;
import com.dorvorix.app.im.webservice.response.QueueByGroupData;
import com.dorvorix.app.im.webservice.response.RecentSession;
import com.dorvorix.app.im.webservice.response.ResponseData;
import com.dorvorix.app.im.webservice.response.SessionsDate;
import com.dorvorix.app.im.webservice.response.SystemAccountData;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * 获取用户当前排队队列
     */
    @GET(ApiUrl.GET_USER_CURRENT_QUEUE)
    Single<ResponseData<List<CurrentQueue>>> getUserCurrentQueue();

    /**
     * 取消用户的排队
     */
    @POST(ApiUrl.CANCEL_QUEUE)
    Single<ResponseData> cancelQueue(@Body Object body);

    /**
     * 客户获取在当前排队的队列再当前供应商下的排队队列
     */
    @GET(ApiUrl.GET_USER_QUEUE_BY_GROUP)
    Single<ResponseData<QueueByGroupData>> getUserQueueByGroup(@Query("groupId") String groupId);

    /**
     * 采购单信息
     */
    @GET(ApiUrl.GET_INQUIRY_INFO)
    Single<ResponseData<OrderData>> getInquiryInfo(@Query("inquiryId") String inquiryId);

    /**
     * 订单信息
     */
    @GET(ApiUrl.GET_ORDER_INFO)
    Single<ResponseData<OrderData>> getOrderInfo(@Query("orderId") String orderId);

    /**
     * 采购单详情
     */
    @GET(ApiUrl.GET_INQUIRY_DETAIL_INFO)
    Single<ResponseData<OrderData>> getInquiryDetailInfo(@Query("inquiryId") String inquiryId, @Query("inquiryDetailId") String inquiryDetailId);

    /**
     * 订单详情
     */
    @GET(ApiUrl.GET_ORDER_DETAIL_INFO)
    Single<ResponseData<OrderData>> getOrderDetailInfo(@Query("orderDetailId") String orderDetailId);

    /**
     * 变更分配客服端
     */
    @POST(ApiUrl.DISTRIBUTE_TO_SERVICE)
    Single<ResponseData<GroupData>> distributeToService(@Body Object body);

    /**
     * 变更分配供应商服务端
     */
    @POST(ApiUrl.DISTRIBUTE_TO_SUPPLIER)
    Single<ResponseData<GroupData>> distributeToSupplier(@Body Object body);

    /**
     * 变更分配平台
     */
    @POST(ApiUrl.DISTRIBUTE_TO_GROUP)
    Single<ResponseData<GroupData>> distributeToGroup(@Body Object body);

    /**
     * Posts the body to the path that ApiUrl documents as deleting a session; the reply payload is
     * a string.
     */
    @POST(ApiUrl.DISCONNECT)
    Single<ResponseData<String>> disconnect(@Body Object body);

    /**
     * 获取转入当前会话的问题单列表
     */
    @GET(ApiUrl.GET_QUESTION_LIST)
    Single<ResponseData<List<QuestionData>>> getQuestionList(@QueryMap HashMap<String, String> param);

    /**
     * Submits the evaluation object passed as the request body; the reply payload is a string.
     */
    @POST(ApiUrl.EVALUATE)
    Single<ResponseData<String>> evaluate(@Body Object body);

    /**
     * Asks whether the session given by sessionId may be evaluated, using the display-name variant
     * of the path; the answer arrives as CanEvaluate.
     */
    @GET(ApiUrl.CAN_EVALUATE)
    Single<ResponseData<CanEvaluate>> canEvaluate(@Query("sessionId") String sessionId);

    @FormUrlEncoded
    @POST(ApiUrl.GET_MERCHANT_PHONE)
    Single<ResponseData<String>> getMerchantPhone(@Field("groupId") String groupId);

    /**
     * Posts a routing request to a chosen role and returns GroupData, like the three distribute
     * calls above.
     */
    @POST(ApiUrl.DIRECT_ROUTING)
    Single<ResponseData<GroupData>> directRouting(@Body Object body);

    /**
     * Opens a session connection described by the posted body; the reply is EstablishData.
     */
    @POST(ApiUrl.ESTABLISH)
    Single<ResponseData<EstablishData>> establish(@Body Object body);

    /**
     * Looks up merchant names for several groups in one request; the posted body carries the ids
     * and the reply is a string-to-string map.
     */
    @POST(ApiUrl.GET_MERCHANT_NAME_BY_GROUP_IDS)
    Single<ResponseData<Map<String, String>>> getMerchantNameByGroupIds(@Body Object body);

    /**
     * According to ApiUrl, this path returns recent sessions with customer service only, unlike
     * the WithName variant below.
     */
    @GET(ApiUrl.GET_CLIENT_RECENT_SESSION)
    Single<ResponseData<RecentSession>> getClientRecentSession();

    /**
     * 获取最近会话，包括groupName——包含客服和服务消息
     */
    @GET(ApiUrl.GET_CLIENT_RECENT_SESSION_WITH_NAME)
    Single<ResponseData<RecentSession>> getClientRecentSessionWithName();

    /**
     * 根据entryId,返回该类型最后一条会话id
     */
    @GET(ApiUrl.GET_BY_ENTRYID)
    Single<ResponseData<Long>> getByEntryId(@Query("entryId") String entryId);

    /**
     * 获取最近的客户服务与服务商服务人员的会话
     */
    @GET(ApiUrl.GET_CLIENT_CURRENT_SESSION)
    Single<ResponseData<List<SessionsDate>>> getClientCurrentSession();

    /**
     * 批量查询用户的显示名称
     */
    @GET(ApiUrl.GET_USER_DISPLAY_NAME_MAP)
    Single<ResponseData<Map<String, String>>> getUserDisplayNameMap(@Query("accIds") String ids);


    /**
     * 查询客户与其他人的会话(客服、服务商、平台客服人员群)来自转发选择可转发人
     */
    @GET(ApiUrl.GET_HISTORY_SESSION_PERSON_2)
    Single<ResponseData<List<ForwardChoosePersonEntity>>> getForwardHistoryPerson(@Query("keyword") String keyword);

    /**
     * 创建转发信息
     */
    @POST(ApiUrl.POST_CREATE_FORWARD_MSG)
    Single<ResponseData<String>> createForwardMsg(@Body Object body);

    /**
     * 根据转发记录ID查询转发的消息记录
     */
    @GET(ApiUrl.GET_FORWARD_CHAT_RECORD)
    Single<ResponseData<List<ForwardChatRecordEntity>>> getForwardChatRecordData(@Query("forwardMsgId") String forwardMsgId);

    /**
     * 查询系统会话（用户消息所需）
     */
    @GET(ApiUrl.QUERY_SYSTEM_ACCOUNT)
    Single<ResponseData<SystemAccountData>> querySystemAccount();

    /**
     * 获取消息数量
     */
    @GET("/api/fulfillment/message/count")
    Single<ResponseData<Integer>> getFulfillmentMessageCount();

    /**
     * 获取消息列表
     */
    @GET("/api/fulfillment/message/list")
    Single<ResponseData<PageData<List<NoticeData>>>> getFulfillmentMessageList(@Query("current") int currentPage, @Query("size") int pageSize);

}
