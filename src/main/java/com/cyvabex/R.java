package com.cyvabex;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f060021;
        public static int deep_blue_background = 0x7f06003f;
        public static int exo_white = 0x7f060072;
        public static int exo_white_opacity_70 = 0x7f060073;
        public static int ic_banner_background = 0x7f060078;
        public static int tv_banner_background = 0x7f06031d;
        public static int vod_buffered_color = 0x7f060320;
        public static int vod_played_color = 0x7f060321;
        public static int vod_unplayed_color = 0x7f060322;
    }

    public static final class drawable {
        private drawable() {}

        public static int balonsoccer = 0x7f080079;
        public static int cancha = 0x7f080082;
        public static int ic_launcher_background = 0x7f0800f6;
        public static int ic_launcher_foreground = 0x7f0800f7;
        public static int placeholder_image = 0x7f080148;
        public static int splash_background = 0x7f080149;
    }

    public static final class id {
        private id() {}

        public static int splashVideoView = 0x7f0a01c4;
    }

    public static final class layout {
        private layout() {}

        public static int activity_splash = 0x7f0d001c;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_banner = 0x7f0f0000;
        public static int ic_banner_foreground = 0x7f0f0001;
        public static int ic_launcher = 0x7f0f0002;
        public static int ic_launcher_foreground = 0x7f0f0003;
        public static int ic_launcher_round = 0x7f0f0004;
        public static int tv_banner = 0x7f0f0005;
    }

    public static final class raw {
        private raw() {}

        public static int intro_video = 0x7f110001;
        public static int loading_anim = 0x7f110002;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f12001c;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120031;
        public static int details_cast = 0x7f120047;
        public static int details_director = 0x7f120048;
        public static int details_genre = 0x7f120049;
        public static int details_mark_as_favorite = 0x7f12004a;
        public static int details_play = 0x7f12004b;
        public static int details_rating = 0x7f12004c;
        public static int details_you_might_also_like = 0x7f12004d;
        public static int gcm_defaultSenderId = 0x7f12008d;
        public static int google_api_key = 0x7f12008e;
        public static int google_app_id = 0x7f12008f;
        public static int google_crash_reporting_api_key = 0x7f120090;
        public static int google_storage_bucket = 0x7f120091;
        public static int project_id = 0x7f12013c;
    }

    public static final class style {
        private style() {}

        public static int Theme_App_Splash = 0x7f130233;
        public static int Theme_CyvaBex = 0x7f130250;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 0x7f150002;
        public static int provider_paths = 0x7f150003;
        public static int remote_config_defaults = 0x7f150004;
    }
}
