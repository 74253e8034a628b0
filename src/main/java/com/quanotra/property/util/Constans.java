/*
 * Collects the app's fixed settings in one place: a service-agreement page address, an app id, a
 * page size, a debug flag, two short string codes, and a long list of endpoint addresses grouped
 * by feature under Chinese banner comments. The endpoints fall under a few REST path segments on
 * one host ("wy", "oa", "om", "qa", "cs") plus a few web-app page routes. Every field is public
 * static final and set from a literal, so each is a compile-time constant. javac copies each value
 * into every class that reads it, so changing a value here means recompiling those classes too. No
 * method or mutable state exists here.
 */
package com.quanotra.property.util;

/**
 * All members are static, so callers read them through the class name. The class is not final and
 * keeps Java's default public constructor, but an instance would carry no data of its own.
 */
public class Constans {
   /**服务协议页面*/
   public static final String PROTOCOL_URL = "https://server.example/templet/mgr-service.html";
   
   /**微信AppId*/
   public static final String APP_ID = "YOUR_WECHAT_APP_ID";
   
   /**
    * The only int constant, 10, and the only one named in lower camel case. Like the strings, its
    * value is inlined into callers at compile time.
    */
   public static final int pageSize = 10;

   /**
    * A constant false, so a branch guarded by `if (DEBUG_MODE)` is still type-checked but javac
    * may leave its body out of the class file. Flipping it to true changes nothing until the code
    * that reads it is recompiled.
    */
   public static final boolean DEBUG_MODE = false;

   /**
    * The three work/fee order endpoints here (initOrder, commitOrder, checkPay) share one prefix.
    * Each literal spells out that prefix in full rather than concatenating BASE_URL.
    */
   public static final String INIT_ORDER_FEE_URL = "https://server.example/rest/wy/work/fee/initOrder";
   /**
    * Holds exactly the same text as BASE_URL: the "wy" REST prefix with no endpoint path after it.
    */
   public static final String USE_PAY_COUPON_CARD_URL = "https://server.example/rest/wy";
   /**
    * Also identical to BASE_URL and to USE_PAY_COUPON_CARD_URL. Equal string literals are
    * interned, so these three fields refer to the same String instance, and `==` between them is
    * true.
    */
   public static final String PAY_CALLBACK_URL = "https://server.example/rest/wy";
   /**
    * Shares the work/fee prefix with INIT_ORDER_FEE_URL and ORDER_CHECK_PAY_URL. Only the last
    * path segment differs among the three.
    */
   public static final String COMMIT_ORDER_URL = "https://server.example/rest/wy/work/fee/commitOrder";
   /**
    * Sits in the same work/fee path family as the order init and commit endpoints above.
    */
   public static final String ORDER_CHECK_PAY_URL = "https://server.example/rest/wy/work/fee/checkPay";
   
   /**
    * Sits beside CASH_PAY_URL under work/fee; the two paths differ only in the last segment,
    * orderPay versus orderCashPay.
    */
   public static final String ORDER_PAY_URL = "https://server.example/rest/wy/work/fee/orderPay";
   /**
    * Same work/fee prefix as ORDER_PAY_URL, ending in orderCashPay instead of orderPay.
    */
   public static final String CASH_PAY_URL = "https://server.example/rest/wy/work/fee/orderCashPay";

   /**
    * Uses the report/ar path under "wy", the same family as the income and fee-rate report
    * endpoints near the end of the class (GET_XQ_INCOME_URL onward).
    */
   public static final String GET_INCOME_PAY_TYPE_URL = "https://server.example/rest/wy/report/ar/getXqIncomePaytype";
   /**服务基地址*/
   public static final String SERVER_URL = "https://server.example";
    
   /**
    * The "wy" REST prefix that most fee, service, clock, message and notify endpoints here start
    * with. No constant in this class is built from it or from SERVER_URL, so a host or prefix
    * change must be made in every literal.
    */
   public static final String BASE_URL = "https://server.example/rest/wy";
   
   /**
    * Uses the "oa" service segment, while the workPlan constants right after it use "om". Both
    * segments contain a workPlan path, so the segment, not the name, decides which service a call
    * reaches.
    */
   public static final String GET_PLAN_ORG_URL = "https://server.example/rest/oa/workPlan/getPlanOrgList";

   /**获取考核项配置属性*/
   public static final String GET_WORK_PLAN_ATTR_URL = "https://server.example/rest/om/workPlan/getWorkPlanAttrList";
   /**
    * An "om" workPlan endpoint ending in getObAttrList. The suffix 2 only separates it from
    * GET_WORK_PLAN_ATTR_URL, which ends in getWorkPlanAttrList. Its path shares the getOb stem
    * with GET_OB_LIST_URL and GET_CHECK_PLAN_HIST_LIST_URL.
    */
   public static final String GET_WORK_PLAN_ATTR_URL2 = "https://server.example/rest/om/workPlan/getObAttrList";
   /**检查考核项*/
   public static final String GET_CHECK_WORK_INFO_URL = "https://server.example/rest/om/workPlan/getWorkPlanInfo";
   /**检查考核项历史*/
   public static final String GET_CHECK_WORK_HIST_LIST_URL = "https://server.example/rest/om/workPlan/getWorkPlanHisList";
   /**提交考核*/
   public static final String GET_SUBMIT_CHECK_INFO_URL = "https://server.example/rest/om/workPlan/submitWorkPlan";
   /**考核历史（检查结果）*/
   public static final String GET_CHECK_HISTORY_INFO_URL = "https://server.example/rest/om/workPlan/getWorkPlanHisInfo";
   /**下拉列表*/
   public static final String GET_CHECK_WORK_LIST_URL = "https://server.example/rest/om/workPlan/getWorkPlanList";
   /**
    * Ends in getObPlanHisList under "om" workPlan. Compare GET_CHECK_WORK_HIST_LIST_URL, which
    * ends in getWorkPlanHisList on the same path, so the two history lists are separate endpoints.
    */
   public static final String GET_CHECK_PLAN_HIST_LIST_URL = "https://server.example/rest/om/workPlan/getObPlanHisList";
   /**考核公司列表*/
   public static final String GET_COMPANY_URL = "https://server.example/rest/om/workPlan/companyList";
   /**考核对象列表*/
   public static final String GET_OB_LIST_URL = "https://server.example/rest/om/workPlan/getObList";
   
   /**
    * Under the "wy" work/public path, shared with GET_WORK_GROUP_URL below. It returns a staff
    * list, distinct from the contact-list endpoints further down.
    */
   public static final String GET_SEARCH_STAFF_LIST_URL = "https://server.example/rest/wy/work/public/getStaffList";
  
   /**
    * Same work/public path as GET_SEARCH_STAFF_LIST_URL; only the final segment, getWorkGroupList,
    * differs.
    */
   public static final String GET_WORK_GROUP_URL = "https://server.example/rest/wy/work/public/getWorkGroupList";
   
   /**巡查*/
   public static final String SUBMIT_ACCEPT_URL = "https://server.example/rest/wy/zx/busiZx/submitAccept";
   
   /**
    * Part of the zx/busiZx family under "wy", together with the accept, submit, list and detail
    * endpoints around it. This one ends in getPatrolItems.
    */
   public static final String RENO_CHECK_ITEM_URL = "https://server.example/rest/wy/zx/busiZx/getPatrolItems";
   /**
    * Same zx/busiZx path as RENO_CHECK_ITEM_URL, ending in submitPatrol. GET_PATROL_LIST_URL and
    * GET_PATROL_DETAILS_URL just below read back what is stored through it.
    */
   public static final String SUBMIT_PATROL_URL = "https://server.example/rest/wy/zx/busiZx/submitPatrol";
   /**巡查列表*/
   public static final String GET_PATROL_LIST_URL = "https://server.example/rest/wy/zx/busiZx/getPatrolList";
   /**巡查详情*/
   public static final String GET_PATROL_DETAILS_URL = "https://server.example/rest/wy/zx/busiZx/getPatrolDetail";
   /**装修列表*/
   public static final String GET_ZX_LIST_URL = "https://server.example/rest/wy/zx/busiZx/getZxList";
   /**装修详情*/
   public static final String GET_ZX_DETAILS_URL = "https://server.example/rest/wy/zx/busiZx/getZxDetail";
   /**计划工作(列表)*/
   public static final String GET_WORK_PLAN_LIST_URL = "https://server.example/rest/oa/workPlan/getWorkPlanList";
   /**计划工作<详情>*/
   public static final String GET_WORK_PLAN_DETAILS_URL = "https://server.example/rest/oa/workPlan/getWorkPlanInfo";
   /**计划工作提交(本地)*/
   public static final String SUBMIT_PLAN_DETAILS_URL = "https://server.example/rest/oa/workPlan/submitWorkPlan";
   
   /**计划工作<按工作事件标准分类>*/
   public static final String PLAN_WORK_RESULT_URL = "https://server.example/rest/oa/workPlan/sumWorkPlan";
   
   /**计划工作删除*/
   public static final String DELETE_PLAN_WORK_URL = "https://server.example/rest/oa/workPlan/deleteWorkPlan";
   /**计划工作审批*/
   public static final String APPROVE_PLAN_URL = "https://server.example/rest/oa/workPlan/approvalWorkPlan";
   /** 工作件事列表*/ 
   public static final String GET_WORK_EVENT_LIST_URL = "https://server.example/rest/oa/workPlan/getWorkItemList";
    /**工作事件<详情>*/
   public static final String GET_WORK_EVENT_DETAILS_URL = "https://server.example/rest/oa/workPlan/getWorkItemInfo";
   /**新增工作事件*/ 
   public static final String ADD_EVENT_URL = "https://server.example/rest/oa/workPlan/submitWorkItem";
   /**完成工作事件*/
   public static final String FINISH_WORK_ITEM_URL = "https://server.example/rest/oa/workPlan/finishWorkItem";
   
   /**
    * Ends in deleteWorkItem under "oa" workPlan, beside ADD_EVENT_URL (submitWorkItem) and
    * FINISH_WORK_ITEM_URL. DELETE_PLAN_WORK_URL, with deleteWorkPlan, is a separate endpoint, so
    * the name's "event" matches the workItem path.
    */
   public static final String DELETE_PLAN_EVENT_URL = "https://server.example/rest/oa/workPlan/deleteWorkItem";
   
   /**
    * Another work/fee endpoint, ending in getPreFee, alongside the order and payment endpoints at
    * the top of the class.
    */
   public static final String GET_PRE_FEE_URL = "https://server.example/rest/wy/work/fee/getPreFee";
   /**
    * Same work/fee path, ending in getMyReceive. The name says history while the path says
    * my-receive; go by the path when matching this to the server.
    */
   public static final String GET_HISTORY_RECEIVE_URL = "https://server.example/rest/wy/work/fee/getMyReceive";
   
   /**
    * Lives under the general "wy" pub path with the menu-access, version and params endpoints, not
    * under work/fee like its neighbours.
    */
   public static final String GET_DICT_ITEM_URL = "https://server.example/rest/wy/pub/getDictItemList";
   /**
    * Ends in getPayChannel under work/fee, so it belongs with ORDER_PAY_URL and CASH_PAY_URL
    * rather than with the dictionary endpoint above.
    */
   public static final String GET_PAY_CHANNEL_URL = "https://server.example/rest/wy/work/fee/getPayChannel";
   
   /**
    * The web-app page prefix ending in "#!". The three report page constants below start with this
    * exact text plus a /report route but are written out in full. Text after '#' is a URL
    * fragment, which an HTTP request does not send to the server, so the route after "#!" is read
    * by the page itself.
    */
   public static final String BASE_FORM_URL = "https://server.example/webapp/index.html#!";
   /**首页服务总览-应收统计*/
   public static final String REPORT_XQ_INCOME_URL = "https://server.example/webapp/index.html#!/report/getXqIncome";
   /**首页服务总览-物业费收缴率*/
   public static final String WY_FEE_RATE_URL = "https://server.example/webapp/index.html#!/report/getWyFeeRate";
   /**首页服务总览-未收费金额*/
   public static final String WY_FEE_NO_REC_URL = "https://server.example/webapp/index.html#!/report/getWyNoRecByYear";
   
   /**电子面板-应收统计，物业费收缴率，未收费金额，所属小区列表*/
   public static final String GET_XQ_LIST_URL = "https://server.example/rest/wy/user/getMgrXqList";
   
   /**服务编码*/
   public static final String GET_SERVICE_ITEM_URL = "https://server.example/rest/wy/sr/getSrItemCode";
   
   /*-------------------------------------------------------------------*/
   
   /**获取工作类型*/
   public static final String GET_WORK_MENU_URL = "https://server.example/rest/wy/work/getStaffMenuList";
   /**获取菜单权限*/
   public static final String GET_WORK_MENU_ACCESSS_URL = "https://server.example/rest/wy/pub/getMenuAccess";
   /**我的工作列表*/
   public static final String GET_WORK_LIST_URL = "https://server.example/rest/wy/work/getMyWorkList";
   /**我的工作数量*/
   public static final String GET_WORK_NUM_URL = "https://server.example/rest/wy/work/getMyWorkNum";
   
   /**获取费用权限*/
   public static final String GET_COPY_ALLOW_URL = "https://server.example/rest/wy/work/fee/chkFeeRight";
   
   /**校验权限*/
   public static final String CHECK_RIGHT_URL = "https://server.example/rest/wy/pub/checkRight";
   
   /**校验App版本*/
   public static final String CHEKED_VERSION_URL = "https://server.example/rest/wy/pub/getVersionInfo";
   
   /**服务登录*/
   public static final String LOGIN_URL = "https://server.example/rest/wy/login/staffLogin";

   /**
    * A login-path endpoint, sitting next to LOGIN_URL and under the same "wy" login segment as the
    * verify-code and register endpoints.
    */
   public static final String BUILDIMEI_URL = "https://server.example/rest/wy/login/buildImei";
   /**服务登出*/
   public static final String LOGOUT_URL = "https://server.example/rest/wy/user/logout";
   /**获取员工信息*/
   public static final String GET_STAFF_INFO_URL = "https://server.example/rest/wy/user/getStaffInfo";
   /**修改用户信息*/
   public static final String UPDATE_STAFF_INFO_URL = "https://server.example/rest/wy/user/updateStaffInfo";
   /** 获取注册验证码 */
   public static final String REGIST_URL = "https://server.example/rest/wy/login/getVerifyCode4StaffLogin";
   /** 注册 */
   public static final String REGISTER_URL = "https://server.example/rest/wy/login/custRegist";
   /**
    * A three-character string code, not an address. Being a String, it keeps its leading zeros,
    * and comparing it with another String needs equals rather than `==` unless both sides are
    * literals.
    */
   public static final String AUTHCUSTOMER = "001";
   /**
    * A string code like AUTHCUSTOMER, differing from it in the second character. It is not the
    * same as REGISTER_URL, which holds an address.
    */
   public static final String REGISTER = "011";
   /**获取业主信息*/
   public static final String ET_USER_INFGO = "https://server.example/rest/wy/login/getCustInfo";
   /**获取未读消息*/
   public static final String MESSAGE_UNREAD_GET_LIST_URL="https://server.example/rest/wy/message/getUnReadMsgList";
   /**检查更新*/
   public static final String CHECK_UPDATE_URL = "https://server.example/rest/wy/pub/getParamsValue";
   /**已读消息*/
   public static final String MESSAGE_READ_GET_LIST_URL="https://server.example/rest/wy/message/getReadedMsgList";
   /**标记已读*/  
   public static final String SIGN_READ_MESSAGE_URL = "https://server.example/rest/wy/message/markMsgReaded";
   /**消息列表*/
   public static final String GET_MESSSGE_LIST_URL = "https://server.example/rest/wy/pub/getMsgList";
   /*--------------------------------------------------------------------*/
   
    /*----------------服务---------------------*/
    /**我的服务列表*/
    public static final  String GET_SERVICE_LIST_URL = "https://server.example/rest/wy/sr/getSrList" ;
    /**获取房间最新的业主*/
    public static final String GET_OWNER_URL = "https://server.example/rest/wy/sr/getRoomCust";
    /**获取所有人员列表*/
    public static final String GET_COMPANY_LIST_URL = "https://server.example/rest/wy/sr/getPersonList";
    /**服务指派*/
    public static final String SERVICE_DISPATCH_URL = "https://server.example/rest/wy/sr/dispatchV2";
    /**临时派发任务*/
    public static final String TEMPORARY_DISPATCH_TASK_URL = "https://server.example/rest/wy/sr/task/dispatchTask";
    /**服务回访*/
    public static final String SERVICE_VISIT_URL = "https://server.example/rest/wy/sr/visit";
    /**提交服务*/
    public static final String SUBMIT_SERVICE_URL = "https://server.example/rest/wy/sr/applyService";
    /** 获取服务详情  */
    public static final String GET_SERVICE_DETAILS_URL = "https://server.example/rest/wy/sr/getSrInfoV2";
    /**服务回单*/
    public static final String SERVICE_MESSAGE_BACK_URL = "https://server.example/rest/wy/pub/msgFeedback";
    
    /**任务备注*/
    public static final String SUBMIT_REMARK_URL = "https://server.example/rest/wy/sr/task/remark";
    /**TO室内问题*/
    public static final String TO_ROOM_PROBLEM_URL = "https://server.example/rest/wy/sr/convertRoomProblem";
    
    
    /*----------------考勤---------------------*/
    public static final String GET_CLOCK_POINT_URL = "https://server.example/rest/wy/clock/getClockPointList";
    /**
     * A "wy" clock endpoint with no doc comment, ending in getClassScheduleList. It sits beside
     * GET_CLOCK_POINT_URL, and GET_CLASS_DEFINE_URL further down uses the same clock path.
     */
    public static final String GET_CLOCK_CLASS_URL = "https://server.example/rest/wy/clock/getClassScheduleList";
    /** 打卡 */
    public static final String DO_CLOCK_URL = "https://server.example/rest/wy/clock/doClock";
    /** 获取签到位置 */
    public static final String GET_CLOCK_POSITION_INFO_URL = "https://server.example/rest/wy/clock/getClockPointInfo";
    /**请假*/
    public static final String LEAVE_DOLEAVE_URL = "https://server.example/rest/wy/clock/leave/doLeave";
    /**取消请假*/
    public static final String LEAVE_CANCEL_LEAVE_URL = "https://server.example/rest/wy/clock/leave/cancleLeave";
    /**获取请假信息*/
    public static final String GET_LEAVE_INFO_URL = "https://server.example/rest/wy/clock/leave/getLeaveInfo";
    /**查看请假列表*/
    public static final String GET_LEAVE_LIST_URL = "https://server.example/rest/wy/clock/leave/getLeaveList";
    /**我的小区*/
    public static final String GET_MY_XQ_LIST_URL = "https://server.example/rest/wy/clock/getMyXqList";
    /**写外出工作原因*/
    public static final String SUBMIT_OUT_WORK_URL = "https://server.example/rest/wy/clock/leave/waiChu";
    /**获取外出列表*/
    public static final String GET_OUT_WORK_LIST_URL = "https://server.example/rest/wy/clock/leave/getWaichuList";
    /**外出签到*/
    public static final String WORK_CLOCK_URL = "https://server.example/rest/wy/clock/leave/waiChuSign";
    /**撤销外出工作*/
    public static final String LEAVE_REVOKE_URL = "https://server.example/rest/wy/clock/leave/revoke";
    /**获取外出信息*/
    public static final String GET_OUT_WORK_DETAILS_URL = "https://server.example/rest/wy/clock/leave/getWaichuInfo";
    /**获取补签信息*/
    public static final String GET_BU_QIAN_INFO_URL = "https://server.example/rest/wy/clock/leave/getBuqianInfo";
    /**获取补签列表（我的申请&审批）*/
    public static final String GET_BU_QIAN_LIST_URL = "https://server.example/rest/wy/clock/leave/getBuqianList";
    /**补签提交*/
    public static final String BU_QIAN_URL = "https://server.example/rest/wy/clock/leave/buQian";
    /** 考勤日 */
    public static final String GET_CLOCK_DAY_HISTORY_URL = "https://server.example/rest/wy/clock/getAttendStaffInfo";
    /** 考勤小时 */
    public static final String GET_CLOCK_HOURS_HISTORY_URL = "https://server.example/rest/wy/clock/getAttendStaffList";
    /** 考勤小时详情 */
    public static final String GET_CLOCK_HOURS_HISTORY_DETAILS_URL = "https://server.example/rest/wy/clock/getAttendStaffDetail";
    /** 园区组织 */
    public static final String GET_ATTEND_ORG_LIST_URL = "https://server.example/rest/wy/clock/getAttendOrgList";
    /** 考勤组织 */
    public static final String GET_ATTEND_ORG_URL = "https://server.example/rest/wy/clock/getAttendOrgInfo";
    /** 获取工作班次说明*/
    public static final String GET_CLASS_DEFINE_URL = "https://server.example/rest/wy/clock/getClassDefine";
    
    /** 新建签到点*/
    public static final String CREATE_CLOCK_URL = "https://server.example/rest/wy/clock/createClockPoint";

    /*---------抄表-----------*/
    /**抄表统计*/
    public static final String METER_COUNT_LIST_URL = "https://server.example/rest/wy/report/meter/getMeterSummaryList";
    /**抄表统计详情*/
    public static final String METER_COUNT_DETAILST_URL = "https://server.example/rest/wy/report/meter/getMeterDetail";
    
    /*---------服务统计-----------*/
    /**服务管理统计*/
    public static final String SERIVE_COUNT_LIST_URL = "https://server.example/rest/wy/report/server/getServerSummaryList";
    /**服务统计详情*/
    public static final String SERVICE_COUNT_DETAILS_URL = "https://server.example/rest/wy/report/server/getServerDetail";
    
    
    /*---------考试-----------*/
    /** 提交考试答案*/
    public static final String SUBMIT_ANWER_URL = "https://server.example/rest/oa/test/commitAnswer";

    /*---------室内-----------*/
    /** 提交抄表*/
    public static final String SUBMIT_METER_URL = "https://server.example/rest/wy/rh/busiRh/submitMeter";
    /** 提交新抄表*/
    public static final String SUBMIT_NEW_METER_URL = "https://server.example/rest/wy/rh/busiRh/submitNewMeter";
    
    
    /** 室内详情*/
    public static final String GET_ROOM_DETAILS_URL = "https://server.example/rest/wy/rh/busiRh/getRhDetail";
    
    /** 添加室内二次问题*/
    public static final String ADD_ROOM_PROBLEM_URL = "https://server.example/rest/wy/rh/busiRh/submitNewProblem";
    
    /** 删除室内二次问题*/
    public static final String DELETE_ROOM_PRO_URL = "https://server.example/rest/wy/rh/busiRh/delProblem";
    /** 室内搜索房间*/
    public static final String SEARCH_ROMM_URL = "https://server.example/rest/wy/rh/busiRh/getRhList";
    /** 室内楼栋列表*/
    public static final String GET_ALL_COMPANY_LIST_URL = "https://server.example/rest/wy/rh/busiRh/getBuildList";
    
    
    /*---------公告-----------*/
    /**获取待办工作数量*/
    public static final String UNDOWORK_GET_LIST_URL = "https://server.example/rest/wy/work/getUndoWorkNum";
    /**获取菜单列表*/
    public static final String APPLY_GET_LIST_URL = "https://server.example/rest/wy/work/getMenuList";
    /**获取OA公告列表*/
    public static final String OANOTIFY_GET_LIST_URL = "https://server.example/rest/wy/work/notify/getNotifyList";   
    /**添加OA回执公告(发布公告)*/
    public static final String PUT_NOTIFY_URL = "https://server.example/rest/wy/work/notify/addWyNotify";
    /**获取OA公告详情*/
    public static final String GET_MESSAGE_INFO_URL = "https://server.example/rest/wy/work/notify/getNotifyInfo";
    /**公告回执详情列表*/
    public static final String RECEIPT_READ_NUMS = "https://server.example/rest/wy/work/notify/getNotifyReadList";
    /**公告提交评论*/
    public static final String ADD_COMMENT_URL = "https://server.example/rest/wy/work/notify/addComment";
    /**公告评论列表*/
    public static final String GET_COMMENT_LIST_URL = "https://server.example/rest/wy/work/notify/getCommentList";
    /**公告问题*/
    public static final String GET_NOTIFY_QUESTION_URL = "https://server.example/rest/wy/work/notify/getQuesInfo";
    /**提交公告答案*/
    public static final String GET_NOTIFY_COMMIT_ANSWER_URL = "https://server.example/rest/wy/work/notify/commitAnswer";
    /*--------事故申报---------*/
    /**事故提交申请*/
    public static final String SUBMIT_ACCIDENT_URL = "https://server.example/rest/wy/work/accident/accidentSubmit";
    
    /*--------费用申请---------*/
    /**提交申请*/
    public static final String PUT_FEE_APPLY_URL = "https://server.example/rest/wy/work/approve/feeApply";
    /**添加事件申请*/
    public static final String PUT_EVENT_APPLY_URL = "https://server.example/rest/wy/work/approve/accidentApply";
    /**获取费用目的*/
    public static final String GET_FEE_PURPOSE_URL = "https://server.example/rest/wy/work/approve/getFeePurposeDic";

    /**获取户主信息*/
    public static final String GET_HUZHU_INFO_URL = "https://server.example/rest/wy/work/fee/getHuZhuInfo";
    
    /**获取房间列表*/
    public static final String GET_ROOM_LIST_URL = "https://server.example/rest/wy/work/fee/getRoomList";
    
    /**获取房间欠费信息*/ 
    public static final String GET_ROOM_ARREAR_URL = "https://server.example/rest/wy/work/fee/getRoomArrear";
    /**获取订单信息*/
    public static final String GET_ORDER_INFO_URL = "https://server.example/rest/wy/work/fee/getOrderInfo";
    /**获取小区楼栋单元列表*/
    public static final String GET_XQ_BUILDING_LIST_URL = "https://server.example/rest/wy/pub/getXqBdUnitList";
    /**服务管理获取小区房间列表*/
    public static final String GET_XQ_BUILDING_LIST_SERVICE_URL = "https://server.example/rest/wy/pub/getXqRoomList";
    // 车载手机抄表文件
    /**获取小区抄表文件列表*/
    public static final String GET_XQ_METER_FILE_LIST_URL = "https://server.example/rest/wy/work/meter/getXqMeterFileList";
    /**下载小区抄表文件*/
    public static final String DOWN_XQ_METER_FILE_LIST_URL = "https://server.example/rest/wy/work/meter/downXqMeterFile";
    /**上传小区抄表文件*/
    public static final String UP_XQ_METER_FILE_LIST_URL = "https://server.example/rest/wy/work/meter/upXqMeterFile";
    
    /*---------审批-----------*/
    /**进行审批*/
    public static final String DO_APPROVE_SUBMIT_URL = "https://server.example/rest/wy/work/approve/doApproveSubmit";

    /**添加常用联系人*/
    public static final String ADD_US_CONTACT_URL = "https://server.example/rest/wy/contact/addUsContact";

    /**删除常用联系人*/
    public static final String DEL_US_CONTACT_URL = "https://server.example/rest/wy/contact/delUsContact";

    /**添加知识库收藏*/
    public static final String COLLECT_KNOW_URL = "https://server.example/rest/wy/know/collecKnow";

    /**获取任务详情*/
    public static final String GET_TASK_DETAILS_URL = "https://server.example/rest/wy/sr/task/getServInfo";
    
    /**获取任务列表*/
    public static final String GET_TASK_LIST_URL = "https://server.example/rest/wy/sr/task/getMyTaskList";
    
    /**指派任务*/
    public static final String APPOINT_TASK_URL = "https://server.example/rest/wy/sr/task/appointTask";
    
    /**完成任务*/
    public static final String FINISH_TASK_URL = "https://server.example/rest/wy/sr/task/finishTask";
    
    /**撤销任务*/
    public static final String CANCEL_TASK_URL = "https://server.example/rest/wy/sr/task/revokeTask";
    
    /**获取常用联系人*/
    public static final String GET_ALL_CANTACT_LIST_URL = "https://server.example/rest/wy/contact/getUsContactList";

    /**获取联系人列表*/
    public static final String GET_CONTACT_LIST_URL = "https://server.example/rest/wy/contact/getContactList";

    /**发送提醒*/
    public static final String SEND_REMAIND_URL = "https://server.example/rest/wy/work/approve/sendRemind";

    /**驳回接口*/
    public static final String APPROVE_RECALL_URL = "https://server.example/rest/wy/work/approve/recall";

    /**获取部门列表接口*/
    public static final String GET_DEPARTMENT_LIST_URL = "https://server.example/rest/wy/work/approve/getApplyOrg";
    
    /**添加抄送接口*/
    public static final String ADD_CUST_NOTIFY_URL = "https://server.example/rest/wy/work/notify/addCustNotify";

    /**撤销抄送接口*/
    public static final String REMOVE_CUST_NOTIFY_URL = "https://server.example/rest/wy/work/notify/revokeCustNotify";

    /**获取审批详情*/
    public static final String GET_APPROVE_INFO_URL = "https://server.example/rest/wy/work/approve/getApprovInfo";

    /**获取任务附加数据*/
    public static final String GET_TASK_EXTRA_URL = "https://server.example/rest/wy/work/approve/getTaskExtraData";

    /**意见反馈*/
    public static final String FEED_BACK_URL = "https://server.example/rest/wy/user/feedBack";

    /**撤销审批接口*/
    public static final String APPROVE_REVOKE_URL = "https://server.example/rest/wy/work/approve/revoke";
    
    /**确定完成服务操作*/
    public static final String FINISH_SEIVICE_URL = "https://server.example/rest/wy/sr/doFinish";
    
    
    /*---------巡查-----------*/
    /**添加质量检查*/
    public static final String ADD_QUALITY_CHECK_URL = "https://server.example/rest/qa/check/add";
    /**接单质量检查*/
    public static final String ACCAPT_QUALITY_CHECK_URL = "https://server.example/rest/qa/check/accept";
    /**质量巡查历史*/
    public static final String QUALITY_CHECK_HISTORY_URL = "https://server.example/rest/qa/check/getHisList";
    /**质量巡查详情*/
    public static final String QUALITY_CHECK_DETAILS_URL = "https://server.example/rest/qa/check/getDetail";
    /**质量完成提交*/
    public static final String SUBMIT_QUALITY_CHECK_URL = "https://server.example/rest/qa/check/submit";
    /**质量巡查列表*/
    public static final String GET_QUALITY_LIST_URL = "https://server.example/rest/qa/check/getList";
    /**质量巡查问题信息*/
    public static final String GET_QUALITY_ITEM_INFO_URL = "https://server.example/rest/qa/check/getItemInfo";
    
    /**员工知识树*/
    public static final String KNOW_TREE_URL = "https://server.example/rest/wy/know/getKnowTree";
    /**员工知识树查询*/
    public static final String KNOW_TREE_CONTENT_URL = "https://server.example/rest/wy/know/getKnowList";
    /**员工知识树搜索*/
    public static final String GET_KNOW_BY_SEARCH_URL = "https://server.example/rest/wy/know/getKnowListBySearch";
    /**获取收藏知识列表*/
    public static final String GET_COLLECT_KNOW_LIST_URL = "https://server.example/rest/wy/know/getCollecKnowList";
    
    /**获取问题列表*/
    public static final String GET_CURSTMER_INFO_LIST_URL = "https://server.example/rest/cs/customer/info/getCustmerInfoList";
    /**获取问题详情*/
    public static final String GET_CURSTMER_INFO_URL = "https://server.example/rest/cs/customer/info/getCustmerInfo";
    
    /**考试答题详情*/
    public static final String GET_EXAM_INFO_URL = "https://server.example/rest/oa/test/getQuesAnswerInfo";
    /**考试列表*/
    public static final String GET_EXAM_LIST_URL = "https://server.example/rest/oa/test/getOaTestList";
    
    /**固定广告位*/
    public final static String ADINFO_BYADPLACE = "https://server.example/rest/wy/ad/getAdInfoByAdPlace";
    
    /**用户更改密码*/
    public static final String UPDATE_USEPWD = "https://server.example/rest/wy/user/updateUserPwd";
   
    /**应收统计*/
    public static final String GET_XQ_INCOME_URL = "https://server.example/rest/wy/report/ar/getXqIncome";
    /**应收统计<未收费用项>*/
    public static final String GET_XQ_INCOME_ITEM_URL = "https://server.example/rest/wy/report/ar/getXqIncomeItem";
    /**应收统计<小区账户>*/
    public static final String GET_XQ_INCOME_WY_URL = "https://server.example/rest/wy/report/ar/getXqIncomeWyFee";
    /**物业费收缴率*/
    public static final String GET_WY_FEE_RATE_URL = "https://server.example/rest/wy/report/ar/getWyFeeRate";
    /**按月物业费收缴率*/
    public static final String GET_WY_FEE_RATE_MONTH_URL = "https://server.example/rest/wy/report/ar/getWyFeeRateMonth";
    /**按年份未收费金额*/
    public static final String GET_WY_NO_REC_BY_YEAR_URL = "https://server.example/rest/wy/report/ar/getWyNoRecByYear";
    /**按费用项未收费金额*/
    public static final String GET_WY_NO_REC_BY_ITEM_URL = "https://server.example/rest/wy/report/ar/getWyNoRecByItem";
    
    /**下载离线包数据*/
    public static final String CHECK_LOCAL_URL = "https://server.example/rest/om/workPlan/offline/downloadData";
    
}
