/*
 * Maps WebAuthn DOMException names, held in key, to user-facing Traditional Chinese messages, held
 * in description. fromKey does a linear, case-sensitive match over all constants and falls back to
 * OTHER.
 */
package com.pribevan.mars.fido2;

public enum UjWebAuthDomErrorType {
    ABORT_ERROR("AbortError", "操作已取消"),
    NOT_ALLOWED_ERROR("NotAllowedError", "使用者拒絕或逾時"),
    TIMEOUT_ERROR("TimeoutError", "流程逾時未完成（系統 UI超時）"),
    INVALID_STATE_ERROR("InvalidStateError", "Passkey 已存在"),
    NOT_FOUND_ERROR("NotFoundError", "找不到Passkey"),
    SECURITY_ERROR("SecurityError", "安全設定不符，請確認應用或網域綁定"),
    NETWORK_ERROR("NetworkError", "網路異常，請稍後再試"),
    NOT_SUPPORTED_ERROR("NotSupportedError", "目前裝置不支援Passkey"),
    DATA_ERROR("DataError", "憑證資料錯誤"),
    ENCODING_ERROR("EncodingError", "資料編碼錯誤"),
    CONSTRAINT_ERROR("ConstraintError", "不符合建立／登入條件"),
    INVALID_ACCESS_ERROR("InvalidAccessError", "操作不被允許"),
    NOT_READABLE_ERROR("NotReadableError", "無法存取裝置，請檢查連線"),
    UNKNOWN_ERROR("UnknownError", "建立／登入失敗（未知原因"),
    OPERATION_ERROR("OperationError", "驗證失敗，請重試"),
    CONSTRAINT_NOT_SATISFIED_ERROR("ConstraintNotSatisfiedError", "裝置不支援指定演算法"),
    TYPE_ERROR("TypeError", "內部參數錯誤"),
    QUOTA_EXCEEDED_ERROR("QuotaExceededError", "裝置儲存空間不足"),
    OTHER("Other", "未知錯誤");

    public final String key;
    public final String description;

    UjWebAuthDomErrorType(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public static UjWebAuthDomErrorType fromKey(String key) {
        // equals is case-sensitive, so "aborterror" yields OTHER, and a null key matches nothing
        // and also yields OTHER.
        for (UjWebAuthDomErrorType error : values()) {
            if (error.key.equals(key)) {
                return error;
            }
        }
        return OTHER; // 若無對應錯誤 key，預設回傳 OTHER
    }
}
