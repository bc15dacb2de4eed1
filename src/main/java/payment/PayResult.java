package payment;

public enum PayResult {
    Success,        // App支付成功
    Processing,     // App支付待处理
    Failure,        // App支付失败
    /**
     * Also used by Google Play when the user already owns the item.
     */
    None,            // 什么都不发生，比如微信发现没有安装
}
