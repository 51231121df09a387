/*
 * Carries the auth dialog's two screen fractions, copied from a Builder into final fields so a
 * built size cannot change afterwards.
 */
package vn.jalvania.sdk.auth.entities.enums;

/**
 * The auth dialog's size as fractions of the screen's width and height.
 */
public final class DialogSize {
    public final float widthPercent;
    public final float heightPercent;

    private DialogSize(Builder builder) {
        this.widthPercent = builder.widthPercent;
        this.heightPercent = builder.heightPercent;
    }

    public static final class Builder {
        private float widthPercent;
        private float heightPercent;

        /**
         * Sets both fractions in one call; until it is called each stays 0f, so build() alone
         * yields a size of 0 by 0.
         */
        public Builder percent(float width, float height) {
            this.widthPercent = width;
            this.heightPercent = height;
            return this;
        }

        public DialogSize build() {
            return new DialogSize(this);
        }
    }
}
