package com.fennolor.paddownloader;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int gradient_bg = 0x7f06008b;
        public static final int paddownloader_background = 0x7f0600e5;
    }

    public static final class id {
        private id() {}

        public static final int btn_action = 0x7f070038;
        public static final int Layout = 0x7f070004;
        public static final int text_title = 0x7f070146;
        public static final int progress_download = 0x7f07010a;
        public static final int text_progress = 0x7f070144;
        public static final int text_state = 0x7f070145;
        public static final int iv_background = 0x7f0700b3;
        public static final int statusGroup = 0x7f070134;
        public static final int buttonActionGroup = 0x7f07005e;
        public static final int gradientBackgroundGroup = 0x7f07009d;
        public static final int gradientBg = 0x7f07009e;
        public static final int infoGroup = 0x7f0700af;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f09001c;
    }

    public static final class style {
        private style() {}

        public static final int Theme_PlayCore_Transparent = 0x7f0b0116;
    }

    public static final class string {
        private string() {}

        public static final int pad_downloader_alert_dialog_btn_exit = 0x7f0a0046;
        public static final int pad_downloader_alert_dialog_btn_retry = 0x7f0a0047;
        public static final int pad_downloader_alert_dialog_message = 0x7f0a0048;
        public static final int pad_downloader_alert_dialog_title = 0x7f0a0049;
        public static final int pad_downloader_complete = 0x7f0a004a;
        public static final int pad_downloader_downloading = 0x7f0a004b;
        public static final int pad_downloader_pause = 0x7f0a004c;
        public static final int pad_downloader_retry = 0x7f0a004d;
        public static final int pad_downloader_startgame = 0x7f0a004e;
        public static final int pad_downloader_title = 0x7f0a004f;
        public static final int pad_downloader_wait = 0x7f0a0050;
    }
}
