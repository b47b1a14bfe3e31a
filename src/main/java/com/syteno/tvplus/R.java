package com.syteno.tvplus;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int default_background = 2131099692;
        public static int background_gradient_start = 2131099679;
        public static int background_gradient_end = 2131099678;
        public static int search_opaque = 2131099789;
        public static int selected_background = 2131099794;
        public static int fastlane_background = 2131099707;
    }

    public static final class drawable {
        private drawable() {}
        public static int item_channel_selector = 2131230892;
        public static int banner = 2131230805;
        public static int app_icon_your_company = 2131230804;
        public static int movie = 2131230943;
        public static int tv_banner = 2131230958;
        public static int default_background = 2131230806;
    }

    public static final class id {
        private id() {}
        public static int loadingSpinner = 2131427621;
        public static int lvChannels = 2131427623;
        public static int tvItemName = 2131427753;
        public static int tvItemNumber = 2131427754;
        public static int ivItemLogo = 2131427582;
        public static int itemRoot = 2131427580;
        public static int playerView = 2131427671;
        public static int categoryContainer = 2131427426;
        public static int sidebarContainer = 2131427709;
        public static int hsvCategories = 2131427567;
        public static int rootContainer = 2131427680;
        public static int notificationBanner = 2131427648;
        public static int tvNotification = 2131427755;
        public static int numberOverlay = 2131427652;
        public static int tvNumberInput = 2131427756;
        public static int tvVoiceBadge = 2131427757;
        public static int osdChannelGroup = 2131427656;
        public static int osdChannelInfo = 2131427657;
        public static int osdStatus = 2131427661;
        public static int osdChannelName = 2131427659;
        public static int osdChannelLogo = 2131427658;
        public static int osdChannelNumber = 2131427660;
        public static int details_fragment = 2131427456;
    }

    public static final class layout {
        private layout() {}
        public static int item_channel = 2131558441;
        public static int activity_main = 2131558429;
        public static int activity_details = 2131558428;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131820584;
        public static int accessibility_desc = 2131820583;
    }

    public static final class style {
        private style() {}
        public static int Theme_AppVTTV = 2131886416;
    }

    public static final class xml {
        private xml() {}
        public static int accessibility_service_config = 2132082688;
    }
}
