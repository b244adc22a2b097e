/*
 * Holds the server endpoint URLs and the database name that the app's screens send with their
 * requests. Each screen reads a field and passes it to its HTTP call, as ShoolJS, ShoolLI and
 * ShoolLIActivity do with synopsis, history and historyMsg. Many endpoints are built by appending
 * a path to url, but others spell the host and port out in full, so changing url alone does not
 * move those. Every field is final except createImage.
 */
package com.example.global;

/**
 * 常量
 */
public class Constant {
	/**
	 * Base address for the fields that concatenate onto it; it has no trailing slash, so each
	 * appended path starts with one.
	 */
	public static final String url = "http://203.0.113.10:8089";
	/**
	 * The only field here without final, so any code can reassign it at runtime; its starting
	 * value is computed from url once, when the class loads.
	 */
	public static String createImage = url + "/photos/createImage";//组图片信息
	public static final String uploadImage = url + "/photos/uploadImage";//上传图片到服务器
	public static final String postBlog = url + "/class/spaceCreate";//班级博客
	public static final String photos = url + "/class/photos";//班级相册
	/**
	 * Written out in full rather than built from url, like imageMsg, bigImage and the block from
	 * classHour to workLineMsg, so it keeps its host if url is edited.
	 */
	public static final String line = "http://203.0.113.10:8089/photos/line";
	public static final String imageMsg = "http://203.0.113.10:8089/photos/imageMsg";//相片评论
	/**
	 * Uses the same imageMsg endpoint name as the field above, but under /space rather than
	 * /photos.
	 */
	public static final String bigImage = "http://203.0.113.10:8089/space/imageMsg";//相片评论
	public static final String mySpace = url + "/class/mySpace";//我的博客
	public static final String spaceMsg = url + "/class/spaceMsg";//博客评论
	public static final String postMsg = url + "/class/spaceComment";//发送评论
	public static final String classBlogList = url + "/class/spaceList";//班级空间博客列表
	public static final String memberLineString = url + "/teacher/memberLine";//我的班级
	public static final String starMonth = url + "/school/starMonth";//学校之星月份
	public static final String startMsg = url + "/school/starMsg";//学校之星详情
	public static final String starClass = url + "/school/starClass";//学校之星班级
	public static final String classstation = url + "/class/station";//功能
	public static final String homework = url + "/class/homework";//作业
	public static final String homeworkMsg = url + "/class/homeworkMsg";//作业详情
	public static final String courseList = url + "/class/courseList";//课程表
	public static final String radioClass = url + "/class/radio";//电台
	/**
	 * Database name sent as the db parameter alongside uid in the requests made by the index
	 * screens.
	 */
	public static final String db = "school_tk";
	public static final String classHour = "http://203.0.113.10:8089/notice/classHour";//学时查看
	public static final String classHourMsg = "http://203.0.113.10:8089/notice/classHourMsg";//咨询学时收件箱
	public static final String course = "http://203.0.113.10:8089/notice/course";//课程表
	/**
	 * course and courseLine live under /notice and are separate endpoints from courseList, which
	 * lives under /class.
	 */
	public static final String courseLine = "http://203.0.113.10:8089/notice/courseLine";//返回的课程表
	public static final String courseMsg = "http://203.0.113.10:8089/notice/courseMsg";
	public static final String detailofHomework = "http://203.0.113.10:8089/notice/homeworkMsg";//家长作业得到具体的作业内容
	public static final String flashViewMsg = "http://203.0.113.10:8089/carousel/figureMsg";//轮播图详情
	public static final String figure = "http://203.0.113.10:8089/carousel/figure";//家长轮播图
	public static final String getRole = "http://203.0.113.10:8089/school/getRole";//根据孩子的名字返回id
	public static final String getClass = "http://203.0.113.10:8089/school/getClass";//根据班级名获取年级id
	public static final String getGrade = "http://203.0.113.10:8089/school/getGrade";//根据年级id获取班级列表
	public static final String starTitle = "http://203.0.113.10:8089/school/starTitle";//学校之星详情标题数据
	public static final String answerComment = "http://203.0.113.10:8089/knowledge/answerComment";//回答评论
	public static final String answerCreate = "http://203.0.113.10:8089/knowledge/answerCreate";//创建回答
	public static final String answerLike = "http://203.0.113.10:8089/knowledge/answerLike";//回答点赞
	public static final String answerList = "http://203.0.113.10:8089/knowledge/answerList";//回答列表
	public static final String answerMsg = "http://203.0.113.10:8089/knowledge/answerMsg";//回答详情
	public static final String finalInspection = "http://203.0.113.10:8089/notice/finalInspection";//期末体检界面所需数据
	public static final String finalInspectionMsg = "http://203.0.113.10:8089/notice/finalInspectionMsg";//期末体检详情
	public static final String history = "http://203.0.113.10:8089/school/history";//校园历程列表
	public static final String historyMsg = "http://203.0.113.10:8089/school/historyMsg";//校园历程详情
	public static final String holiday = "http://203.0.113.10:8089/notice/holiday";//节日祝福
	public static final String holidayMsg = "http://203.0.113.10:8089/notice/holidayMsg";//节日祝福
	/**
	 * Same /homework path as the homework field, but under /notice instead of /class.
	 */
	public static final String homeworkofFiveOpen = "http://203.0.113.10:8089/notice/homework";//5个模块中的作业
	public static final String leaveMessage = "http://203.0.113.10:8089/parents/leaveMessage";//请假
	public static final String memberClass = "http://203.0.113.10:8089/teacher/memberClass";//板块二班级列表
	public static final String memberParents = "http://203.0.113.10:8089/teacher/memberParents";//板块二家长
	public static final String noticeContent = "http://203.0.113.10:8089/school/noticeMsg";//通知公告的内容
	public static final String noticeList = "http://203.0.113.10:8089/school/noticeTitel";//公告列表
	public static final String parentMsg = "http://203.0.113.10:8089/teacher/ParentMsg";//家长目标、意见与建议
	public static final String publishComment = "http://203.0.113.10:8089/parents/publishComment";//发布评论
	public static final String radio = "http://203.0.113.10:8089/school/radio";//电台
	public static final String schoolStyle = "http://203.0.113.10:8089/school/style";//校园风采
	public static final String sendAccreditation = "http://203.0.113.10:8089/school/confirmParent";//认证家长
	public static final String station = "http://203.0.113.10:8089/school/station";//功能
	public static final String synopsis = "http://203.0.113.10:8089/school/synopsis";//学校简介
	public static final String teacherMsg = "http://203.0.113.10:8089/teacher/memberMsg";//板块二详细内容
	/**
	 * Resolves to the same address as sendCode and verificationCode below; this one is spelled in
	 * full and the other two are built from url.
	 */
	public static final String verificationCodechange = "http://203.0.113.10:8089/send/verificationCode";//找回密码验证

	public static final String getProfile = "http://203.0.113.10:8089/personal/getProfile"; //个人信息

	public static final String work = "http://203.0.113.10:8089/student/work"; //学校工作
	public static final String workLine = "http://203.0.113.10:8089/student/workLine"; //返工作
	public static final String workLineMsg = "http://203.0.113.10:8089/student/workLineMsg"; //返工作评论


	/**
	 * From here to the end, every endpoint is again built from url.
	 */
	public static final String login = url + "/mobile/login";  //登陆
	public static final String register = url + "/mobile/register";  //注册
	public static final String sendCode = url + "/send/verificationCode";  //发送验证码
	public static final String updatePortrait = url + "/personal/updatePortrait";//修改头像
	public static final String changePasspword = url +"/mobile/changePasspword";//更改密码
	public static final String verificationCode = url +"/send/verificationCode";
}
