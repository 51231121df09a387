/*
 * Runs an OTP countdown that ticks once per second. Each run decrements the one-element counter it
 * shares with the caller, shows the new value, and reposts itself on the verify text view while
 * the count is above zero. At zero it enables the confirm button only if the entered OTP
 * validates.
 */
package app.registration;

public final class CountdownRunnable implements Runnable {
    public final ConfirmOtpFragment owner;
    public final int[] remaining;

    public CountdownRunnable(ConfirmOtpFragment owner, int[] remaining) {
        this.owner = owner;
        this.remaining = remaining;
    }

    @Override
    public void run() {
        remaining[0]--;

        // The decrement comes first, so a detached fragment still uses up a tick, but nothing is
        // reposted and the countdown stops.
        if (owner.getActivity() == null) return;

        owner.getActivity().runOnUiThread(() -> owner.updateOtpDescription(remaining[0]));

        if (remaining[0] > 0) {
            owner.binding.verifyOtpText.postDelayed(this, 1000);
        } else {
            owner.getActivity().runOnUiThread(() -> {
                String otp = owner.binding.edtOtp.getText().toString().trim();
                boolean valid = owner.validateOtp(otp);
                owner.binding.confirmOtpButton.setEnabled(valid);
            });
        }
    }
}
