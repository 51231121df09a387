package vn.jalvania.sdk.auth.callback;

import vn.jalvania.sdk.auth.entities.response.UserInfo;

/**
 * Cancellation is reported apart from failure, which goes to inherited onError.
 */
public interface OnUserInfoCallback extends JalvaNiaIdBaseCallback {
    /**
     * Callback khi thông tin người dùng được trả về.
     *
     * @param userInfo Đối tượng chứa thông tin người dùng
     */
    void onUserInfoReceived(UserInfo userInfo);

    /**
     * Callback khi luồng lấy thông tin bị hủy.
     */
    void onUserInfoCancelled();
}
