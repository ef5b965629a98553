package com.aldalin.wristtale.wechat;

/**
 * How one WeChat sign-in ended: a non-null code means success; otherwise errorCode
 * (WECHAT_AUTH_DENIED, WECHAT_AUTH_CANCELLED or WECHAT_AUTH_FAILED) and errorMessage say why.
 */
public final class StoredWeChatAuthResult {
    private final String code;
    private final String errorCode;
    private final String errorMessage;

    /**
     * The three values are not checked against each other. The store writes them as given and
     * reads them back as given, and a null value comes back as null.
     */
    public StoredWeChatAuthResult(String code, String errorCode, String errorMessage) {
        this.code = code;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getCode() {
        return code;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
