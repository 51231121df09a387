package app.registration;

public final class CountdownRunnable implements Runnable {
    public final OtpFragment owner;
    public final int[] remaining;

    public CountdownRunnable(OtpFragment owner, int[] remaining) {
        this.owner = owner;
        this.remaining = remaining;
    }

    @Override
    public void run() {
        remaining[0]--;

        if (owner.getActivity() == null) return;

        owner.getActivity().runOnUiThread(() -> owner.updateOtpDescription(remaining[0]));

        if (remaining[0] > 0) {
            owner.binding.countdownView.postDelayed(this, 1000);
        } else {
            owner.getActivity().runOnUiThread(() -> {
                String otp = owner.binding.otpInput.getText().toString().trim();
                boolean valid = owner.validateOtp(otp);
                owner.binding.submitButton.setEnabled(valid);
            });
        }
    }
}
