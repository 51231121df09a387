package app.registration;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import java.util.Locale;

import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.Language;

/**
 * Fragment thay đổi ngôn ngữ hiển thị tùy theo cấu hình ngôn ngữ của SDK
 */
public class LocaleFragment extends Fragment {

    public Context localizedContext;

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Falls back to English when the controller or its config is missing.
        Language language = Language.ENGLISH;
        if (JalvaNiaIdController.shared() != null && JalvaNiaIdController.shared().getConfig() != null) {
            language = JalvaNiaIdController.shared().getConfig().getLanguage();
        }

        Locale locale = new Locale(language.getCode());
        // Changes the process-wide default locale, which affects formatting outside this fragment
        // too.
        Locale.setDefault(locale);

        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);

        // Only this fragment's getContext returns the localized context. The activity's resources
        // are unchanged.
        localizedContext = context.createConfigurationContext(config);
    }

    @Override
    public final Context getContext() {
        // Before onAttach has run, this returns the framework context.
        return localizedContext != null ? localizedContext : super.getContext();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Layouts are inflated in the localized context, so their text is in the SDK's language.
        return super.onGetLayoutInflater(savedInstanceState).cloneInContext(getContext());
    }
}
