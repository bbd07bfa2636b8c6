package ir.brarorel.app;

public final class R {
    private R() {}

    @SuppressWarnings("all")
    public static final class color {
        public static int launcher_background = 2131034222;

        private color() {}
    }

    @SuppressWarnings("all")
    public static final class drawable {
        public static int avatar_artist = 2131165303;
        public static int avatar_cozy = 2131165304;
        public static int avatar_gent = 2131165305;
        public static int avatar_golden = 2131165306;
        public static int avatar_lady = 2131165307;
        public static int avatar_moon = 2131165308;
        public static int avatar_rain = 2131165309;
        public static int avatar_reader = 2131165310;
        public static int avatar_spring = 2131165311;
        public static int avatar_star = 2131165312;
        public static int avatar_sunny = 2131165313;
        public static int avatar_traveler = 2131165314;
        public static int ic_launcher_foreground = 2131165361;
        public static int ic_launcher_monochrome = 2131165362;
        public static int ic_notification = 2131165370;
        public static int snbl_logo = 2131165445;
        public static int sonbi_allocation = 2131165446;
        public static int sonbi_comparison = 2131165447;
        public static int sonbi_plan = 2131165448;
        public static int sonbi_welcome = 2131165449;

        private drawable() {}
    }

    @SuppressWarnings("all")
    public static final class font {
        public static int yekan_bakh_black = 2131230720;
        public static int yekan_bakh_bold = 2131230721;
        public static int yekan_bakh_extrabold = 2131230722;
        public static int yekan_bakh_regular = 2131230723;
        public static int yekan_bakh_semibold = 2131230724;

        private font() {}
    }

    @SuppressWarnings("all")
    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    @SuppressWarnings("all")
    public static final class style {
        public static int Theme_SNBL = 2131821175;

        private style() {}
    }

    @SuppressWarnings("all")
    public static final class xml {
        public static int data_extraction_rules = 2131951616;

        private xml() {}
    }
}
