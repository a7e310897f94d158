package com.b2b.contlog;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131034145;
        public static int purple_200 = 2131034869;
        public static int purple_500 = 2131034870;
        public static int purple_700 = 2131034871;
        public static int teal_200 = 2131034884;
        public static int teal_700 = 2131034885;
        public static int white = 2131034890;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int access = 2131165304;
        public static int b2b_logo = 2131165307;
        public static int dialing_number = 2131165321;
        public static int ic_launcher_background = 2131165336;
        public static int ic_launcher_foreground = 2131165337;
        public static int idlogin = 2131165346;
        public static int mail = 2131165358;
        public static int qr_code = 2131165420;
    }

    public static final class id {
        private id() {
        }

        public static int backOnLogin = 2131230808;
        public static int check_button = 2131230835;
        public static int codeInsert = 2131230845;
        public static int contlogWebView = 2131230857;
        public static int end = 2131230904;
        public static int imageView = 2131230950;
        public static int invoice = 2131230957;
        public static int phone = 2131231083;
        public static int phoneMailInsert = 2131231084;
        public static int placeholder = 2131231086;
        public static int progressBar2 = 2131231091;
        public static int scanner_view = 2131231109;
        public static int start = 2131231156;
        public static int tabLayout = 2131231167;
        public static int textInfo = 2131231185;
        public static int viewAuth = 2131231223;
        public static int viewIdInfo = 2131231224;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_id = 2131427356;
        public static int activity_info_login = 2131427357;
        public static int activity_load = 2131427358;
        public static int activity_sms_code = 2131427359;
        public static int content_main = 2131427360;
        public static int fragment_phone = 2131427377;
        public static int fragment_qr_code = 2131427378;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131689500;
        public static int hello_blank_fragment = 2131689529;
        public static int title_activity_info_login = 2131689713;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Contlog_b2b = 2131755556;
    }

    public static final class xml {
        private xml() {
        }

        public static int activity_auth_scene = 2131886080;
        public static int backup_rules = 2131886081;
        public static int data_extraction_rules = 2131886082;
        public static int network_security_config = 2131886083;
    }
}
