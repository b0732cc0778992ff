package com.ralbelix.appstore;

public final class R {
    private R() {}

    public static final class color {
        public static final int black = 2131034145;
        public static final int black_overlay = 2131034146;
        public static final int buttoncolor = 2131034155;
        public static final int default_badge_background_color = 2131034161;
        public static final int default_badge_text_color = 2131034162;
        public static final int default_inactive_color = 2131034163;
        public static final int default_inactive_shape_color = 2131034164;
        public static final int default_shape_inactive_color = 2131034165;
        public static final int et_bg_color = 2131034210;
        public static final int green = 2131034213;
        public static final int grey = 2131034214;
        public static final int greywhite = 2131034215;
        public static final int ic_launcher_background = 2131034218;
        public static final int light_blue_600 = 2131034219;
        public static final int light_blue_900 = 2131034220;
        public static final int light_blue_A200 = 2131034221;
        public static final int light_blue_A400 = 2131034222;
        public static final int purple_200 = 2131034706;
        public static final int purple_500 = 2131034707;
        public static final int purple_700 = 2131034708;
        public static final int red = 2131034710;
        public static final int red_inactive = 2131034711;
        public static final int search_active = 2131034714;
        public static final int search_inactive = 2131034715;
        public static final int teal_200 = 2131034726;
        public static final int teal_700 = 2131034727;
        public static final int white = 2131034733;
        public static final int whitegrey = 2131034734;

        private color() {}
    }

    public static final class drawable {
        public static final int banner = 2131165272;
        public static final int ic_cancel = 2131165286;
        public static final int ic_download = 2131165288;
        public static final int ic_launcher_background = 2131165290;
        public static final int ic_launcher_foreground = 2131165291;
        public static final int ic_search = 2131165299;
        public static final int item_selector = 2131165300;
        public static final int normal = 2131165330;
        public static final int selcted = 2131165343;
        public static final int splash = 2131165344;
        public static final int splash0 = 2131165345;
        public static final int tag = 2131165346;

        private drawable() {}
    }

    public static final class id {
        public static final int appImageView = 2131230800;
        public static final int appTItle = 2131230801;
        public static final int app_id = 2131230802;
        public static final int app_market = 2131230803;
        public static final int dialogProgress = 2131230877;
        public static final int dialogTItle = 2131230878;
        public static final int dialog_cancelBtn = 2131230880;
        public static final int dialog_downloadBtn = 2131230881;
        public static final int dialog_id = 2131230882;
        public static final int dialog_image = 2131230883;
        public static final int dialog_market = 2131230884;
        public static final int downloadedBtn = 2131230892;
        public static final int downloadedTxt = 2131230893;
        public static final int listViewMain = 2131230981;
        public static final int progress_circular = 2131231078;
        public static final int progress_layout = 2131231080;
        public static final int recyclerViewMain = 2131231084;
        public static final int rootLayout = 2131231090;
        public static final int search_layout = 2131231109;
        public static final int search_user = 2131231113;
        public static final int songImageView = 2131231132;
        public static final int swiperefresh = 2131231157;
        public static final int totalTxt = 2131231199;

        private id() {}
    }

    public static final class layout {
        public static final int activity_apps = 2131427356;
        public static final int activity_main = 2131427357;
        public static final int activity_splash = 2131427358;
        public static final int download_dialoge = 2131427375;
        public static final int single_app_item = 2131427433;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_foreground = 2131558401;
        public static final int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int apps_url = 2131689501;

        private string() {}
    }

    public static final class style {
        public static final int Theme_AppStore = 2131755534;
        public static final int Theme_AppStoreSplash = 2131755535;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;
        public static final int file_paths = 2131886082;

        private xml() {}
    }
}
