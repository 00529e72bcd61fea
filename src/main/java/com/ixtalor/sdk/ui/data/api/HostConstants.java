package com.ixtalor.sdk.ui.data.api;

/**
 * 接口地址，由 {@link #initUrl(String)} 根据服务器地址生成；
 * 设置 JVM 系统属性 xtsdk.host 时以其替换初始化参数中的服务器地址
 */
public class HostConstants {

    public static String login, phoneLogin, register, getGenerateUsername, manySendCode, forgetCode, forgetPasswordNew,
            setPassword, changePassword, changeNickName, bindPhone, changeMobileFirst, changeMobile, modPaycode,
            modPayPasswordNew, userVerified, getUserPi, getUserIndulgeNew, real_report, uploadPortrait,
            getSubList, loginLayer, userPlayLogin, userPlayRegister, userPlayCrt, userPlayDel, userPlayTransfer,
            getGameNotice, getRedBall, getMessageList, getMessageDet, getSysActivity, getSysActivityDet, getFeedBack,
            getFeedBackDet, subOpinion, getQuestionType, getQuestion, getQuestionContent, getGameCount, preferential,
            getCoupon, getGiftList, getGiftCode, getActivityList, getActivityContent, getTransactionBannerDetil,
            getMyGiftTotal, getMyGiftList, getMyCouponNumber, getMyCoupon, getMyVoucherNumber, getMyVoucher,
            getWalletUserInfo, getParkingList, rechargeParking, getRechargeOrderStatus, getWelfare, getPayList,
            checkPayPassword, queryOrderPayResult, getSpendOrder, getSpendOrderDetail, operateOrder,
            getRebateApplyList, getGameAccountRechargeAmount, rebateApply,
            getSdkConfig, checkToken, upRole, logout, getSdkUpdate, uploadImage, getCustomerService,
            createGameOrder, payGameOrder;

    /**
     * 悬浮球H5菜单页，与接口同样由 xtsdk.host 替换其服务器地址
     */
    public static String ballMenu;

    public static void initUrl(String ipAddress) {
        String host = System.getProperty("xtsdk.host", ipAddress).replaceAll("/+$", "");
        String api = host + "/api/";
        ballMenu = System.getProperty("xtsdk.host", "https://h5.sdk-menu.example").replaceAll("/+$", "")
                + "/html/ball.html";
        login = api + "login";
        phoneLogin = api + "phoneLogin";
        register = api + "register";
        getGenerateUsername = api + "getGenerateUsername";
        manySendCode = api + "manySendCode";
        forgetCode = api + "forgetCode";
        forgetPasswordNew = api + "forgetPasswordNew";
        setPassword = api + "setPassword";
        changePassword = api + "changePassword";
        changeNickName = api + "changeNickName";
        bindPhone = api + "bindPhone";
        changeMobileFirst = api + "changeMobileFirst";
        changeMobile = api + "changeMobile";
        modPaycode = api + "modPaycode";
        modPayPasswordNew = api + "modPayPasswordNew";
        userVerified = api + "userVerified";
        getUserPi = api + "getUserPi";
        getUserIndulgeNew = api + "getUserIndulgeNew";
        real_report = api + "real_report";
        uploadPortrait = api + "uploadPortrait";
        getSubList = api + "getSubList";
        loginLayer = api + "loginLayer";
        userPlayLogin = api + "userPlayLogin";
        userPlayRegister = api + "userPlayRegister";
        userPlayCrt = api + "userPlayCrt";
        userPlayDel = api + "userPlayDel";
        userPlayTransfer = api + "userPlayTransfer";
        getGameNotice = api + "getGameNotice";
        getRedBall = api + "getRedBall";
        getMessageList = api + "getMessageList";
        getMessageDet = api + "getMessageDet";
        getSysActivity = api + "getSysActivity";
        getSysActivityDet = api + "getSysActivityDet";
        getFeedBack = api + "getFeedBack";
        getFeedBackDet = api + "getFeedBackDet";
        subOpinion = api + "subOpinion";
        getQuestionType = api + "getQuestionType";
        getQuestion = api + "getQuestion";
        getQuestionContent = api + "getQuestionContent";
        getGameCount = api + "getGameCount";
        preferential = api + "preferential";
        getCoupon = api + "getCoupon";
        getGiftList = api + "getGiftList";
        getGiftCode = api + "getGiftCode";
        getActivityList = api + "getActivityList";
        getActivityContent = api + "getActivityContent";
        getTransactionBannerDetil = api + "getTransactionBannerDetil";
        getMyGiftTotal = api + "getMyGiftTotal";
        getMyGiftList = api + "getMyGiftList";
        getMyCouponNumber = api + "getMyCouponNumber";
        getMyCoupon = api + "getMyCoupon";
        getMyVoucherNumber = api + "getMyVoucherNumber";
        getMyVoucher = api + "getMyVoucher";
        getWalletUserInfo = api + "getWalletUserInfo";
        getParkingList = api + "getParkingList";
        rechargeParking = api + "rechargeParking";
        getRechargeOrderStatus = api + "getRechargeOrderStatus";
        getWelfare = api + "getWelfare";
        getPayList = api + "getPayList";
        checkPayPassword = api + "checkPayPassword";
        queryOrderPayResult = api + "queryOrderPayResult";
        getSpendOrder = api + "getSpendOrder";
        getSpendOrderDetail = api + "getSpendOrderDetail";
        operateOrder = api + "operateOrder";
        getRebateApplyList = api + "getRebateApplyList";
        getGameAccountRechargeAmount = api + "getGameAccountRechargeAmount";
        rebateApply = api + "rebateApply";
        // SDK配置、自动登录校验token、角色上报、退出登录、检查更新、上传文件
        getSdkConfig = api + "getSdkConfig";
        checkToken = api + "checkToken";
        upRole = api + "upRole";
        logout = api + "logout";
        getSdkUpdate = api + "getSdkUpdate";
        uploadImage = api + "uploadImage";
        getCustomerService = api + "getCustomerService";
        // 游戏内购：创建订单、合并支付
        createGameOrder = api + "createGameOrder";
        payGameOrder = api + "payGameOrder";
    }
}
