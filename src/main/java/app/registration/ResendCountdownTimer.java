package app.registration;

import android.os.CountDownTimer;

/**
 * Counts the seconds down on the resend button, which is disabled meanwhile, and enables it with
 * its own label at the end.
 */
public final class ResendCountdownTimer extends CountDownTimer {
    public static final long DURATION_MS = 60_000L;

    public final RegisterFragment owner;
    public final CharSequence label;

    public ResendCountdownTimer(RegisterFragment owner) {
        super(DURATION_MS, 1000L);
        this.owner = owner;
        this.label = owner.binding.resendCodeButton.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        owner.binding.resendCodeButton.setText(label + " (" + ((millisUntilFinished + 999) / 1000) + "s)");
    }

    @Override
    public void onFinish() {
        owner.binding.resendCodeButton.setText(label);
        owner.binding.resendCodeButton.setEnabled(true);
    }
}
