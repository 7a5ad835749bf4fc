/*
 * Groups int constants into nested classes named id, layout and string so that other code can
 * refer to each value by name; the string entries mostly come in title, caption and button triples
 * that together make up one alert dialog.
 */
package com.welletec.android.config;

public final class ProductR {
    /**
     * The two view constants pair with the two layout constants below by name: the splash screen
     * and the plain text input.
     */
    public static class id {
        public static final int    SplashScreen                  = 2131361814;
        public static final int    plain_text_input_edittext     = 2131362551;
    }
    public static class layout {
        public static final int    welletec_splash_view           = 2131558473;
        public static final int    plain_text_input_layout       = 2131558624;
    }
    /**
     * Each dialog needs all three constants from its triple, so adding a new alert means adding
     * three entries here.
     */
    public static class string {
        public static final int    app_name                      = 2131951648;
        public static final int    autohaptic_warning_button     = 2131951661;
        public static final int    autohaptic_warning_caption    = 2131951662;
        public static final int    autohaptic_warning_title      = 2131951663;
        public static final int    facebook_login_error_button   = 2131951805;
        public static final int    facebook_login_error_caption  = 2131951806;
        public static final int    facebook_login_error_title    = 2131951807;
        public static final int    lack_of_audio_resources_button= 2131951844;
        public static final int    lack_of_audio_resources_caption= 2131951845;
        public static final int    lack_of_audio_resources_title = 2131951846;
        public static final int    no_external_storage_button    = 2131951999;
        public static final int    no_external_storage_caption   = 2131952000;
        public static final int    no_external_storage_title     = 2131952001;
        /**
         * These three constants differ only by the kind of content being sent: image, text or
         * unknown.
         */
        public static final int    send_image_to                 = 2131952032;
        public static final int    send_text_to                  = 2131952033;
        public static final int    send_unknown_to               = 2131952034;
        public static final int    signin_other_error            = 2131952037;
    }
}
