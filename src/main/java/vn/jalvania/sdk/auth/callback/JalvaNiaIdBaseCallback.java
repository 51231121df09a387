package vn.jalvania.sdk.auth.callback;

import vn.jalvania.sdk.auth.exceptions.JalvaNiaIdException;

/**
 * Every callback interface shown extends this, so each must implement onError.
 */
public interface JalvaNiaIdBaseCallback {

    /**
     * Callback khi xảy ra lỗi.
     *
     * @param ex Đối tượng exception
     */
    void onError(JalvaNiaIdException ex);

}
