/*
 * Hosts the registration pages as child fragments inside its own dialog window, adding
 * MainFragment on a fresh creation and swapping pages through showFragment. It owns a loading
 * dialog and the latest error dialog, and sizes its window in onStart by orientation and screen
 * size class. sendOtp applies a 10-second cooldown through lastOtpRequestTime and runs the request
 * on the single-thread executor. The parsed reply returns to the main thread through runIfActive,
 * where handleOtpResponse either runs onSuccess or turns the error into text via getErrorMessage
 * and shows it. onDestroy tears down both dialogs and shuts the executor, and dismissAll empties
 * the child back stack before closing the fragment.
 */
package app.registration;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import app.storage.SecureStorage;
import ui.binding.LoadingDialogBinding;
import ui.binding.StatusBinding;
import ui.dialog.ErrorDialog;
import ui.dialog.LoadingDialog;
import ui.dialog.SuccessDialog;
import vn.jalvania.sdk.auth.R;
import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;

/**
 * Fragment chính đảm nhận quản lý các page trong hệ thống đăng ký
 */
public class AuthDialogFragment extends DialogFragment {

    /**
     * The fully qualified class name, used as the log tag and as the tag other code can look this
     * fragment up by.
     */
    public static final String TAG = AuthDialogFragment.class.getName();
    /**
     * Runs OTP requests one at a time, in the order they were submitted. After onDestroy shuts it
     * down it accepts no new tasks.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Created in onCreate and set to null in onDestroy, so every user null-checks it first.
     */
    public LoadingDialog loadingDialog;
    /**
     * Holds whatever showErrorDialog built last, which may be null. onDestroy dismisses and clears
     * it.
     */
    public ErrorDialog errorDialog;

    // Thời điểm gửi yêu cầu OTP gần nhất, dùng cho cooldown
    public long lastOtpRequestTime = 0;

    /**
     * Kiểm tra activity context có còn hợp lệ không trước khi thử hiển thị dialog hoặc cập nhật UI
     */
    public final void runIfActive(Runnable task) {
        // Cheap early exit on the caller's thread. The same check is repeated inside the post
        // because the fragment can detach or the activity can finish before the main looper runs
        // the task.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Posting to the main looper lets callers on the executor thread touch UI. If the second
        // check fails, the task is dropped, along with any onComplete inside it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                task.run();
            }
        });
    }

    /**
     * Chuyển mã lỗi và mã trạng thái từ server thành thông báo hiển thị cho user
     */
    public final String getErrorMessage(int statusCode, String errorCode, String errorMessage) {
        // A known errorCode wins over the status code. For example, status 400 with
        // "USER_ALREADY_EXISTS" yields the user-exists string, not the server text.
        switch (errorCode) {
            case "USER_ALREADY_EXISTS":
                return getString(R.string.error_user_already_exists);
            case "INVALID_EMAIL_FORMAT":
                return getString(R.string.error_invalid_email_format);
            case "INVALID_PHONE_FORMAT":
                return getString(R.string.error_invalid_phone_format);
            case "OTP_SEND_LIMIT_EXCEEDED":
                return getString(R.string.error_otp_send_limit_exceeded);
        }

        switch (statusCode) {
            case 400:
                // For 400 the server's own text is preferred, and the generic invalid-info string
                // is used only when it is empty.
                return errorMessage.isEmpty() ? getString(R.string.error_invalid_info) : errorMessage;
            case 429:
                return getString(R.string.error_too_many_requests);
            case 500:
            case 502:
            case 503:
            case 504:
                return getString(R.string.error_server_error);
            // 0 is the default handleOtpResponse reads when statusCode is absent. So a reply like
            // {"success":false} with no other fields maps to the no-connection message.
            case 0:
                return getString(R.string.error_no_connection);
        }

        // Any other status, such as 404, shows the server text if there is any, and otherwise the
        // generic OTP failure string.
        if (!errorMessage.isEmpty()) {
            return errorMessage;
        }

        return getString(R.string.error_otp_send_failed);
    }

    /**
     * Xử lý phản hồi từ API gửi OTP
     */
    public final void handleOtpResponse(boolean success, @Nullable Runnable onSuccess,
                                   JSONObject jsonResponse, @Nullable Runnable onComplete) {
        // On success only onSuccess runs and onComplete does not. Callers that reset UI in
        // onComplete get that call only on failure.
        if (success) {
            if (onSuccess != null) {
                onSuccess.run();
            }
        } else {
            try {
                // The opt getters never throw for missing keys: an absent status gives 0, and
                // absent codes or messages give "".
                int statusCode = jsonResponse.optInt("statusCode", 0);
                String errorCode = jsonResponse.optString("errorCode", "");
                String error = jsonResponse.optString("error", "");

                String errorMessage = getErrorMessage(statusCode, errorCode, error);
                showErrorDialog(errorMessage);
            } catch (Exception e) {
                Logger.error(TAG, "Error handling OTP failure", e);
                showErrorDialog(getString(R.string.error_otp_send_failed));
            }

            // Runs after the error dialog is shown, whichever branch above was taken.
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Khởi tạo SecureStorage
        try {
            // The check goes through a flag on SecureStorage itself, so initialisation happens at
            // most once across fragment instances. A failure is only logged, and creation carries
            // on.
            if (!SecureStorage.initialized) {
                SecureStorage.initialize(getActivity());
                Logger.debug(TAG, "SecureStorage initialized successfully");
            }
        } catch (Exception e) {
            Logger.error(TAG, "Failed to initialize SecureStorage", e);
        }

        // Must exist before setLoadingMessage or hideLoading have any effect.
        loadingDialog = new LoadingDialog(getActivity());
        // Back presses and outside touches will not close the dialog, so it leaves only through
        // code such as dismissAll.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogStyle);

        // Hiển thị fragment đầu tiên
        FragmentManager fragmentManager = getChildFragmentManager();
        // On recreation the child manager restores its own back stack, so adding MainFragment
        // again would place a second copy on top.
        if (savedInstanceState == null && fragmentManager.getBackStackEntryCount() == 0) {
            // Added to the back stack, so the first page is itself a back-stack entry that
            // dismissAll later pops.
            showFragment(new MainFragment(), MainFragment.TAG, true);
        }
    }

    /**
     * Both sets the text and shows the dialog. A repeat call while it is showing only changes the
     * text, because show is skipped when isShowing is true.
     */
    public final void setLoadingMessage(String message) {
        if (loadingDialog != null && loadingDialog.activityRef.get() != null && !loadingDialog.destroyed) {
            LoadingDialog dialog = loadingDialog;

            // Cập nhật nội dung thông báo
            if (dialog.destroyed) {
                Logger.warn("LoadingDialog", "LoadingDialog is destroyed, cannot set message");
            } else {
                try {
                    LoadingDialogBinding binding = dialog.binding;
                    if (binding != null) {
                        binding.messageText.setText(message);
                        Logger.debug("LoadingDialog", "LoadingDialog message set: " + message);
                    }
                } catch (Exception e) {
                    Logger.error("LoadingDialog", "Error setting LoadingDialog message", e);
                }
            }

            // Hiển thị loading dialog
            if (dialog.destroyed) {
                Logger.warn("LoadingDialog", "LoadingDialog is destroyed, cannot show");
            } else if (dialog.activityRef.get() == null) {
                Logger.warn("LoadingDialog", "Context is null, cannot show LoadingDialog");
            } else {
                try {
                    Dialog loading = dialog.dialog;
                    if (loading != null && !loading.isShowing()) {
                        dialog.dialog.show();
                        Logger.debug("LoadingDialog", "LoadingDialog shown successfully");
                    }
                } catch (Exception e) {
                    Logger.error("LoadingDialog", "Error showing LoadingDialog", e);
                }
            }
        }
    }

    /**
     * Dismisses but keeps the object, so a later setLoadingMessage can show it again.
     */
    public final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dùng để hủy các dialog
     */
    @Override
    public final void onDestroy() {
        // Setting destroyed first turns any later setLoadingMessage call into a no-op before the
        // view references are dropped.
        if (loadingDialog != null) {
            LoadingDialog dialog = loadingDialog;
            Logger.debug("LoadingDialog", "Destroying LoadingDialog");
            dialog.destroyed = true;
            dialog.dismiss();
            if (dialog.dialog != null) {
                dialog.dialog = null;
            }
            if (dialog.binding != null) {
                dialog.binding = null;
            }
            Logger.debug("LoadingDialog", "LoadingDialog destroyed successfully");
            loadingDialog = null;
        }

        // A failed dismiss is ignored so that clear and the null assignment still run.
        if (errorDialog != null) {
            if (errorDialog.dialog != null && errorDialog.dialog.isShowing()) {
                try {
                    errorDialog.dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
            errorDialog.clear();
            errorDialog = null;
        }
        // The OTP thread goes with the dialog; a request already queued still finishes.
        executor.shutdown();
        // Runs after the dialogs are released and the executor is shut down.
        super.onDestroy();
    }

    /**
     * Chỉnh kích thước cho phù hợp tùy theo thiết bị hiển thị
     */
    @Override
    public final void onStart() {
        // getDialog is null when the fragment is not shown as a dialog, and then no sizing is
        // done.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) return;

        Window window = dialog.getWindow();
        if (window == null) return;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = window.getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        int orientation = getActivity().getResources().getConfiguration().orientation;
        boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
        // Counts both the large and xlarge size classes as tablet.
        boolean isTablet = (getActivity().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        float widthRatio;
        float heightRatio;

        // Phone portrait at 1080x2340 gives 972x936. Tablet landscape at 1920x1200 gives 768x600.
        if (isTablet) {
            widthRatio = isPortrait ? 0.5f : 0.4f;
            heightRatio = isPortrait ? 0.4f : 0.5f;
        } else {
            widthRatio = isPortrait ? 0.9f : 0.4f;
            heightRatio = isPortrait ? 0.4f : 0.9f;
        }

        int width = (int) (displayMetrics.widthPixels * widthRatio);
        int height;
        // Short tablet screens use 0.7 of the height instead. For example, 960x540 in landscape
        // gives 378 rather than 270.
        if (isTablet && displayMetrics.heightPixels <= 540) {
            height = (int) (displayMetrics.heightPixels * 0.7f);
        } else {
            height = (int) (displayMetrics.heightPixels * heightRatio);
        }

        // Both values are raw pixels taken from the display metrics.
        window.setLayout(width, height);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout must contain R.id.fragment_container, the target of every showFragment
        // transaction.
        return inflater.inflate(R.layout.fragment_authenticaton, container, false);
    }

    /**
     * Custom widget ui cho errordialog
     */
    public final void showErrorDialog(String message) {
        // Closes any visible error dialog so only one is on screen at a time.
        if (errorDialog != null && errorDialog.dialog != null && errorDialog.dialog.isShowing()) {
            try {
                errorDialog.dialog.dismiss();
            } catch (Exception ignored) {
            }
        }

        Context context = getActivity();
        ErrorDialog newErrorDialog;
        // With no activity nothing is shown, the message is lost, and errorDialog ends up null.
        if (context == null) {
            newErrorDialog = null;
        } else {
            newErrorDialog = new ErrorDialog(context, message);
        }

        // Shows the dialog only if it was built and its context reference is still alive.
        // Background and width are applied after show.
        if (newErrorDialog != null && newErrorDialog.dialog != null && newErrorDialog.contextRef.get() != null
                && !newErrorDialog.dialog.isShowing()) {
            try {
                newErrorDialog.dialog.show();
                Window window = newErrorDialog.dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(R.drawable.dialog_border);
                    Context dialogContext = newErrorDialog.contextRef.get();
                    if (dialogContext != null && newErrorDialog.dialog != null) {
                        Window dialogWindow = newErrorDialog.dialog.getWindow();
                        if (dialogWindow != null) {
                            // Độ rộng dialog theo hướng màn hình
                            try {
                                int widthPixels = dialogContext.getResources().getDisplayMetrics().widthPixels;
                                boolean isPortrait = dialogContext.getResources().getConfiguration().orientation
                                        == Configuration.ORIENTATION_PORTRAIT;
                                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                                if (params != null) {
                                    // 90% of the width in portrait and 35% in landscape. For
                                    // example, 1080 px gives 972, and 2340 px gives 819.
                                    params.width = isPortrait ? (int) (widthPixels * 0.9) : (int) (widthPixels * 0.35);
                                    dialogWindow.setAttributes(params);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // If showing fails, clear releases the dialog's resources, but it is still stored
                // in errorDialog below.
                newErrorDialog.clear();
            }
        }

        // Always replaces the field, even with null or a dialog that failed to show.
        errorDialog = newErrorDialog;
    }

    /**
     * Custom widget ui cho successdialog
     */
    public final void showActionDialog(String message, Runnable onActionCompleted) {
        // With no live activity, nothing is shown and onActionCompleted is not invoked here.
        if (getActivity() == null || getActivity().isFinishing()) return;

        Context context = getActivity();
        SuccessDialog actionDialog = context == null ? null : new SuccessDialog(context, message, onActionCompleted);

        // This dialog is not kept in a field, so onDestroy does not dismiss it.
        if (actionDialog != null && actionDialog.dialog != null && actionDialog.contextRef.get() != null
                && !actionDialog.dialog.isShowing()) {
            try {
                actionDialog.dialog.show();
                Context dialogContext = actionDialog.contextRef.get();
                if (dialogContext != null && actionDialog.dialog != null) {
                    Window window = actionDialog.dialog.getWindow();
                    if (window != null) {
                        // Độ rộng dialog theo hướng màn hình
                        try {
                            int widthPixels = dialogContext.getResources().getDisplayMetrics().widthPixels;
                            boolean isPortrait = dialogContext.getResources().getConfiguration().orientation
                                    == Configuration.ORIENTATION_PORTRAIT;
                            WindowManager.LayoutParams params = window.getAttributes();
                            if (params != null) {
                                // Uses the same width rule as the error dialog: 90% in portrait,
                                // 35% in landscape.
                                params.width = isPortrait ? (int) (widthPixels * 0.9) : (int) (widthPixels * 0.35);
                                window.setAttributes(params);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception e) {
                // On failure, the OK click listener and the dismiss listener are cleared and the
                // references dropped, so the half-built dialog holds no callbacks.
                StatusBinding actionBinding = actionDialog.binding;
                if (actionBinding != null) {
                    actionBinding.buttonOk.setOnClickListener(null);
                    actionDialog.binding = null;
                }
                if (actionDialog.dialog != null) {
                    actionDialog.dialog.setOnDismissListener(null);
                    actionDialog.dialog = null;
                }
            }
        }
    }

    /**
     * Can be called from any thread.
     */
    public final void dismissAll() {
        if (getActivity() == null) {
            return;
        }

        // Off the main thread, it re-posts itself and returns. The activity check above runs on
        // both passes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::dismissAll);
            return;
        }

        // Re-checked on the main thread, since the fragment may have been removed while the post
        // was queued.
        if (!isAdded() || isRemoving() || isDetached()) {
            return;
        }

        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable ignored) {
        }

        try {
            FragmentManager childFm = getChildFragmentManager();
            if (childFm != null) {
                // Pending transactions are flushed first so the inclusive pop with a null name
                // sees every entry and empties the stack. They are flushed again so the pop
                // finishes immediately.
                childFm.executePendingTransactions();
                childFm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                childFm.executePendingTransactions();
            }
        } catch (Throwable ignored) {
        }

        try {
            // Allowing state loss lets this work even after the activity saved its state. Each
            // step has its own try so a failure does not stop the next one.
            dismissAllowingStateLoss();

            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                // Runs the removal now instead of on a later frame.
                fm.executePendingTransactions();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Request server gửi OTP bảo mật về cho user với cooldown
     */
    public final void sendOtp(String contact, @Nullable Runnable onSuccess, @Nullable Runnable onComplete) {
        // Check cooldown - chống spam (10 giây)
        long currentTime = System.currentTimeMillis();
        // On the first call lastOtpRequestTime is 0, so the gap is huge and the request passes.
        long timeSinceLastRequest = currentTime - lastOtpRequestTime;
        if (timeSinceLastRequest < 10000) {
            // Integer division truncates. For example, 3,500 ms since the last request gives
            // (10000 - 3500) / 1000 = 6 seconds.
            long waitTime = (10000 - timeSinceLastRequest) / 1000;
            // Posted straight to the main looper, not through runIfActive. onComplete runs after
            // the message is shown.
            new Handler(Looper.getMainLooper()).post(() -> {
                showErrorDialog("Vui lòng đợi " + waitTime + " giây trước khi gửi lại.");
                if (onComplete != null) {
                    onComplete.run();
                }
            });
            return;
        }
        // The timestamp is stored before the request runs, so a failed request still starts the
        // cooldown.
        lastOtpRequestTime = currentTime;

        executor.execute(() -> {
            try {
                // This block runs on the executor thread, so the network call stays off the main
                // thread.
                boolean isDebug = JalvaNiaIdController.shared().isDebug();
                String response = JalvaNiaIdAuthentication.requestOtpRegister(contact, isDebug);
                JSONObject jsonResponse = new JSONObject(response);
                // A missing "success" key counts as failure.
                boolean success = jsonResponse.optBoolean("success", false);

                // If the fragment is gone by the time this runs on the main thread, neither
                // callback fires.
                runIfActive(() -> handleOtpResponse(success, onSuccess, jsonResponse, onComplete));
            } catch (JSONException e) {
                Logger.error(TAG, "Error parsing OTP response", e);
                // Error paths go through runIfActive as well, and onComplete runs after the
                // dialog is shown.
                runIfActive(() -> {
                    showErrorDialog(getString(R.string.error_parse_response));
                    if (onComplete != null) {
                        onComplete.run();
                    }
                });
            } catch (Exception e) {
                Logger.error(TAG, "Error sending OTP", e);
                runIfActive(() -> {
                    showErrorDialog(getString(R.string.error_otp_send_failed));
                    if (onComplete != null) {
                        onComplete.run();
                    }
                });
            }
        });
    }

    /**
     * Chia các trang định danh ra thành từng fragment riêng biệt
     */
    public final void showFragment(LocaleFragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Sets the enter, exit, pop-enter and pop-exit animations, all fades.
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                android.R.animator.fade_in, android.R.animator.fade_out);

        // Replace removes whatever page is in the container before adding the new one.
        transaction.replace(R.id.fragment_container, fragment, tag);
        if (addToBackStack) {
            // The back-stack entry is named after the tag.
            transaction.addToBackStack(tag);
        }
        // commit is asynchronous, so the page appears on a later main-thread pass, not during this
        // call.
        transaction.commit();
    }
}
