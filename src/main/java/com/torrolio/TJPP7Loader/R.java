package com.torrolio.TJPP7Loader;

public final class R {
    public static final class array {
        public static final int skusArray=0x7f090000;
        public static final int skusConsumableArray=0x7f090001;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f070000;
        public static final int ga_debug=0x7f070002;
        public static final int ga_reportUncaughtExceptions=0x7f070001;
    }
    public static final class drawable {
        public static final int banner=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int ouya_icon=0x7f020002;
    }
    public static final class integer {
        public static final int StageHeight4KUHD=0x7f080001;
        public static final int StageHeightFullHD=0x7f080003;
        public static final int StageHeightHD=0x7f080005;
        public static final int StageHeightqHD=0x7f080007;
        public static final int StageWidth4KUHD=0x7f080000;
        public static final int StageWidthFullHD=0x7f080002;
        public static final int StageWidthHD=0x7f080004;
        public static final int StageWidthqHD=0x7f080006;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int developerintro=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f060004;
        public static final int assets_download_description=0x7f060009;
        public static final int assets_download_error_button_quit=0x7f06000e;
        public static final int assets_download_error_message=0x7f06000c;
        public static final int assets_download_error_message_size=0x7f06000d;
        public static final int assets_download_error_title=0x7f06000b;
        public static final int assets_download_paused=0x7f06000a;
        public static final int assets_download_title=0x7f060008;
        public static final int assets_extraction_description=0x7f060010;
        public static final int assets_extraction_error_button_quit=0x7f060014;
        public static final int assets_extraction_error_message=0x7f060012;
        public static final int assets_extraction_error_message_size=0x7f060013;
        public static final int assets_extraction_error_title=0x7f060011;
        public static final int assets_extraction_title=0x7f06000f;
        public static final int assets_manifest_url=0x7f060007;
        public static final int controller_connection_error_button_ok=0x7f060017;
        public static final int controller_connection_error_message=0x7f060016;
        public static final int controller_connection_error_title=0x7f060015;
        public static final int flash_error_button_email=0x7f060029;
        public static final int flash_error_button_quit=0x7f06002a;
        public static final int flash_error_email=0x7f06002b;
        public static final int flash_error_message=0x7f060028;
        public static final int flash_error_title=0x7f060027;
        public static final int ga_sampleFrequency=0x7f060001;
        public static final int ga_trackingId=0x7f060000;
        public static final int google_license_key=0x7f060002;
        public static final int google_license_salt=0x7f060003;
        public static final int internet_connection_error_button_back_to_login=0x7f060021;
        public static final int internet_connection_error_button_cancel=0x7f06001c;
        public static final int internet_connection_error_button_ok=0x7f06001b;
        public static final int internet_connection_error_button_quit=0x7f06001d;
        public static final int internet_connection_error_button_restart=0x7f06001f;
        public static final int internet_connection_error_button_retry=0x7f06001e;
        public static final int internet_connection_error_button_wifi_settings=0x7f060020;
        public static final int internet_connection_error_message=0x7f060019;
        public static final int internet_connection_error_message_restart=0x7f06001a;
        public static final int internet_connection_error_title=0x7f060018;
        public static final int licenseSku=0x7f060006;
        public static final int license_file=0x7f06002f;
        public static final int license_url=0x7f06002e;
        public static final int licenser=0x7f06002d;
        public static final int pause_screen_name=0x7f06002c;
        public static final int permission_request_button_ok=0x7f060023;
        public static final int permission_request_button_quit=0x7f060024;
        public static final int permission_request_title=0x7f060022;
        public static final int permission_storage_reason=0x7f060025;
        public static final int permission_storage_settings=0x7f060026;
        public static final int swf_launcher_name=0x7f060005;
    }
    public static final class xml {
        public static final int whisperplay=0x7f040000;
    }
}
