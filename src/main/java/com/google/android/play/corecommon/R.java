package com.google.android.play.corecommon;

@SuppressWarnings("hiding")
public final class R {
    private R() { }

    public static final class style {
        private style() { }

        public static int Theme_PlayCore_Transparent = 2131886389;
    }
}
