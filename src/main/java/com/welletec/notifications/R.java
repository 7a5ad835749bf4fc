package com.welletec.notifications;

public final class R
{
    private R() {}
    public static final class drawable
    {
        private drawable() {}
        public static final int fatapp_local_notfn_small_icon=0x7F08014B;
    }

    public static final class color
    {
        private color() {}
        public static final int fatapp_local_notfn_color=0x7F0600A6;
    }
}
