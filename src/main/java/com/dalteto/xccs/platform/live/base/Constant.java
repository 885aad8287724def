/*
 * Central constants for the app: a launcher icon resource, a page size, string keys under USER,
 * folder and file names under FILE, and relative service paths under ADDRESS. Most values are
 * compile-time string constants that the compiler copies into each caller, while LIMIT and the
 * three logo addresses are resolved at run time. RetrofitClient builds its re-login address by
 * putting BaseApplication.getAddress() in front of ADDRESS.LOGIN, and reads the saved user name
 * with USER.USERNAME.
 */
package com.dalteto.xccs.platform.live.base;

import com.dalteto.xccs.platform.live.R;

public class Constant {

    /**
     * Taken from the generated R class, so it follows the launcher mipmap resource present at
     * build time.
     */
    public static final int    ICON_ID            = R.mipmap.ic_launcher;
    /**
     * Not final, so any code can change the page size at run time and every later reader sees the
     * new value; it starts at 10 entries per page.
     */
    public static int LIMIT=10; //消息每页显示条数

    /**
     * Keys rather than values: RetrofitClient passes USERNAME to SPUtils.getString to read the
     * saved user name, and TOKEN has the same text as the header name the interceptor sends.
     */
    public static class USER {
        public static final String TOKEN   = "ifca_token";
        public static final String USERNAME    = "USERNAME";
        public static final String PASSWORD = "PASSWORD";
        public static final String DISPLAYNAME = "DISPLAYNAME";
        public static final String MENU = "MENU";//菜单
        public static final String FIRST_START = "FIRST_START";//第一次启动
        public static final String NOTI_CLOSE = "NOTI_CLOSE";//关闭新消息提醒
        public static final String JPushRegistrationID = "JPushRegistrationID";
        public static final String JP_ID_ISNULL  = "JP_ID_ISNULL";

    }
    /**
     * Bare folder and file names with no separators, extensions or root path.
     */
    public static class FILE {
        public static final String FILE_DIR = "IFCA_XCCS_SHOW";
        public static final String DOWNLOAD_NAME = "XCCS_SHOW_DOWNLOAD";
        public static final String UPLOAD_NAME = "XCCS_SHOW_UPLOAD";
        public static  final String DCIM_DIR_NAME = "XCCS_SHOW_PHOTO";
    }
    /**
     * Holds the text "BASE_URL", so it works as a lookup key, not as an address.
     */
    public static final String BASE_URL                       = "BASE_URL";

    public static final String DOWNLOAD_ID                  = "download_id";


    /**
     * Paths relative to the server address with no leading slash; RetrofitClient appends LOGIN
     * straight to BaseApplication.getAddress(), so that address must end in a slash for the joined
     * path to be valid.
     */
    public static class ADDRESS{


        /**
         * Unlike the other entries, these call BaseApplication.getAddress(), so they are computed
         * once, when ADDRESS is first initialized, and a later change of address does not update
         * them. Each ends in resourceid=, so the caller appends an id: an id of 5 gives
         * ...file.svc/res?type=loginlogo&resourceid=5.
         */
        public static final String LoginLogo = BaseApplication.getAddress()+"file.svc/res?type=loginlogo&resourceid=";
        public static final String StartLogo = BaseApplication.getAddress()+"file.svc/res?type=launchimage&resourceid=";
        public static final String MenuLogo = BaseApplication.getAddress()+"file.svc/res?type=menubanner&resourceid=";

        //登陆
        public static final String LOAD_MENU = "authentication.svc/loadmenu"; //获取菜单
        /**
         * Also used by RetrofitClient's interceptor to log in again after a 401 reply.
         */
        public static final String LOGIN = "authentication.svc/auth"; // 登录
        public static final String IS_LOGOUT = "authentication.svc/islogout"; //判断是否已经登出
        public static final String LOGOUT = "authentication.svc/signout"; //页面退出
        public static final String GET_BERCH_INFO = "message.svc/MerchantLogin"; //获取商家信息
        public static final String PROMIT_CORNER = "message.svc/MerchantNewMsgTotal"; //轮询
        public static final String MENU_CORNER = "taskplan.svc/menucorner"; //菜单处待办和预通知的数量
        public static final String TOPBOTTOM_URL = "authentication.svc/topbottomurl"; //获取界面上下色值
        public static final String MERCHAN_LOGIN = "authentication.svc/authBJMM2"; //商户登录


        //消息待办
        public static final String MESSAGE_TOTAL = "message.svc/total"; //获取消息总数
        public static final String MESSAGE_LIST = "message.svc/mymessage"; //获取消息列表
        public static final String TODO_TOTAL = "todo.svc/total"; //获取待办总数
        public static final String TODO_LIST = "todo.svc/todo"; //获取待办列表
        public static final String TODO_POSTLL = "workflow.svc/comment"; //已处理-同意 流转
        public static final String TODO_APPROVE = "workflow.svc/approve"; // 同意
        public static final String TODO_REJECT_DETAILS = "workflow.svc/previousflows"; //回退列表
        public static final String TODO_REJECT = "workflow.svc/reject"; // 回退
        public static final String MESSAGE_SET_READED = "message.svc/UpdateMessageStatus"; //修改为已读

        //预通知
        public static final String PRENOTIFY_TOTAL = "taskplan.svc/alerttotal"; //预通知总数
        public static final String PRENOTIFY_LIST = "taskplan.svc/alertlist"; //预通知列表
        public static final String PRENOTIFY_DETAIL_BUSINESSDATA = "taskplan.svc/plan"; //预通知详情-业务数据
        public static final String PRENOTIFY_DETAIL_FLOW = "taskplan.svc/planNode"; //预通知详情-流程通知
        public static final String PRENOTIFY_PERMISSION = "taskplan.svc/alertauthor"; //预通知-参与者列表
        public static final String PLAN_TREE = "taskplan.svc/plantree"; //基于项目计划的树形结构
        public static final String PLAN_LIST = "taskplan.svc/planlist"; //通过项目计划详情查询预通知


        // 待办详情
        public static final String TODO_DETAIL_BUSINESSDATA = "workflow.svc/info_businessdata"; //待办详情 -- 业务数据
        public static final String TODO_DETAIL_ATTACHMENT = "workflow.svc/info_attachments"; //待办详情 -- 附件
        public static final String TODO_DETAIL_HISTORY = "workflow.svc/info_eventlog"; //待办详情 -- 历史事件
        public static final String TODO_DETAIL_FLOWPATH = "workflow.svc/info_flowpath"; //待办详情 -- 流程走势
        public static final String TODO_DETAIL_PERMISSION = "workflow.svc/rights"; //待办详情 -- 参与者

        //签到轮询
        public static final String QUALITY_SUBJECT = "qm.svc/subjectdata";//质量科目
        public static final String QUALITY_POLLING_LIST = "qm.svc/inspectiondata";//轮询列表
        public static final String QUALITY_POLLING_DELETE = "qm.svc/deleteAppInspection";//删除签到记录
        public static final String QUALITY_POLLING_TOTAL = "qm.svc/inspectiontotal";//查询签到记录
        public static final String QUALITY_GET_COMPANYTREELIST = "userinfo.svc/companytreelist";//获取公司树
        public static final String QUALITY_GET_EMPLOYEELIST = "userinfo.svc/employeelist";//获取员工树
        public static final String QUALITY_POLLING_ADD = "qm.svc/addappinspection";//添加质量轮询明细
        public static final String QUALITY_SELECT_EMPLOYEE = "userinfo.svc/employee";//通过list查询员工信息

        //质量走查问题上传
        public static final String QUALITY_TREE = "qm.svc/projecttree";//质量走查树
        public static final String QUALITY_ZLXJ_DETAIL = "qm.svc/inspectiondetail";//质量巡检明细
        public static final String QUALITY_ZLDG = "qm.svc/qualitycontentdata";//质量动概
        public static final String QUALITY_UPLOAD_QXGS = "qm.svc/defectcategory";
        public static final String QUALITY_UPLOAD_QXLX = "qm.svc/defecttype";

        public  static final String BEFORE_APPROVE = "workflow.svc/BeforeApprove"; //返回流程实例ID

        //形象进度
        public static final String XXJD_TREE = "taskplan.svc/imageprogress"; //形象进度树查看
        public static final String XXJD_BUILDING = "taskplan.svc/imageprogressblock"; //送审栋前选择
        public static final String XXJD_PROGRESSCHECK = "taskplan.svc/imageprogressview"; //形象进度展示
        public static final String XXJD_UPLOAD_SPINNERDATA = "taskplan.svc/blockreport"; //拍照栋号数据源

    }

}
