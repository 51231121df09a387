package app.registration;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import ui.binding.InputFormBinding;
import util2.Utils;
import vn.jalvania.sdk.auth.R;

/**
 * ForgotPasswordFragment là một Fragment cho phép người dùng nhập thông tin định danh (số điện thoại hoặc email)
 * để bắt đầu quá trình khôi phục mật khẩu.
 * <p>
 * Chức năng:
 * <ul>
 *   <li>Nhận tham số "identifier" truyền vào Fragment qua Bundle.</li>
 *   <li>Hiển thị nút quay lại để quay về SignInWithAccountFragment.</li>
 *   <li>Có nút "Tiếp tục" để chuyển sang màn hình nhập OTP.</li>
 *   <li>Validate đầu vào theo quy tắc:
 *     <ul>
 *       <li>Nếu chứa "@" thì bắt buộc phải là email hợp lệ.</li>
 *       <li>Ngược lại, kiểm tra số điện thoại hợp lệ.</li>
 *     </ul>
 *   </li>
 *   <li>Hiển thị lỗi phù hợp khi người dùng nhập sai định dạng.</li>
 *   <li>Sử dụng View Binding để truy cập các view trong layout.</li>
 * </ul>
 * <p>
 * Fragment này được sử dụng trong AuthDialogFragment, cho phép chuyển đổi giữa các màn hình xác thực.
 */

public class ForgotPasswordFragment extends LocaleFragment {

//_________________________________Constants__________________________________//

    public static final String TAG = ForgotPasswordFragment.class.getName();

//________________________________Constructor_________________________________//

    public ForgotPasswordFragment() {
    }

//_____________________________UI Components__________________________________//

    public InputFormBinding binding;

//___________________________________Method___________________________________//

    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        // Every view the layout requires must be present, otherwise report the missing id
        int id;
        LinearLayout buttonBack;
        TextView buttonContinue;
        EditText inputField;
        TextInputLayout inputLayout;
        if (ViewBindings.findChildViewById(view, id = R.id.btn_back) != null
                && (buttonBack = ViewBindings.findChildViewById(view, id = R.id.button_back)) != null
                && (buttonContinue = ViewBindings.findChildViewById(view, id = R.id.button_continue)) != null
                && (inputField = ViewBindings.findChildViewById(view, id = R.id.edit_text_phone_number)) != null
                && (inputLayout = ViewBindings.findChildViewById(view, id = R.id.layout_phone_email)) != null
                && ViewBindings.findChildViewById(view, id = R.id.title_forgot_password) != null) {
            binding = new InputFormBinding((ConstraintLayout) view, buttonBack, buttonContinue, inputField, inputLayout);

            Bundle args = getArguments();
            if (args != null) {
                String incomingId = args.getString("identifier", "");
                binding.inputField.setText(incomingId);
            }

            setupListeners();

            binding.inputField.addTextChangedListener(new UsernameWatcher(this));

            return binding.root;
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void setupListeners() {
        binding.buttonBack.setOnClickListener(v -> {
            AuthDialogFragment host = (AuthDialogFragment) getParentFragment();
            if (host != null) {
                host.showFragment(new SignInWithAccountFragment(), SignInWithAccountFragment.TAG,false);
            }
        });

        binding.buttonContinue.setOnClickListener(this::onSubmitClicked);
    }

    public final void onSubmitClicked(View v) {
        String identifier = binding.inputField.getText()
                .toString()
                .trim();

        // Kiểm tra rỗng
        if (identifier.isEmpty()) {
            String err = getContext().getString(R.string.error_username_required);
            Fragment parent = getParentFragment();

            if (parent instanceof AuthDialogFragment) {
                ((AuthDialogFragment) parent).showErrorDialog(err);
            }
            return;
        }

        boolean isEmail = identifier.contains("@");

        if (isEmail) {
            if (!Utils.isValidEmail(identifier)) {
                String err = getContext().getString(R.string.error_email_invalid);
                Fragment parent = getParentFragment();

                if (parent instanceof AuthDialogFragment) {
                    ((AuthDialogFragment) parent).showErrorDialog(err);
                }
                return;
            }
        } else {
            if (!Utils.isValidPhone(identifier)) {
                String err = getContext().getString(R.string.error_phone_invalid);
                Fragment parent = getParentFragment();

                if (parent instanceof AuthDialogFragment) {
                    ((AuthDialogFragment) parent).showErrorDialog(err);
                }
                return;
            }
        }

        AuthDialogFragment host = (AuthDialogFragment) getParentFragment();
        if (host != null) {
            ConfirmOtpFragment otpFragment = new ConfirmOtpFragment();
            Bundle bundle = new Bundle();
            bundle.putString("identifier", identifier);
            otpFragment.setArguments(bundle);
            host.showFragment(otpFragment, ConfirmOtpFragment.TAG,true);
        }
    }
}
