// Stand-in for Pangle's AdSlot: the ad request (slot id and accepted sizes).
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private String codeId;

    private AdSlot() {
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /** In dp; the stand-in has no ad to size. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        /** In px; the stand-in has no ad to size. */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
