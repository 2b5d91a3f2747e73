package androidx.viewpager;

public final class R {
    private R() {}

    public static final class attr {
        public static final int alpha = 2130968623;
        public static final int font = 2130969101;
        public static final int fontProviderAuthority = 2130969103;
        public static final int fontProviderCerts = 2130969104;
        public static final int fontProviderFetchStrategy = 2130969106;
        public static final int fontProviderFetchTimeout = 2130969107;
        public static final int fontProviderPackage = 2130969108;
        public static final int fontProviderQuery = 2130969109;
        public static final int fontStyle = 2130969111;
        public static final int fontVariationSettings = 2130969112;
        public static final int fontWeight = 2130969113;
        public static final int ttcIndex = 2130969899;

        private attr() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100423;
        public static final int notification_icon_bg_color = 2131100424;
        public static final int ripple_material_light = 2131100450;
        public static final int secondary_text_default_material_light = 2131100453;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165307;
        public static final int compat_button_inset_vertical_material = 2131165308;
        public static final int compat_button_padding_horizontal_material = 2131165309;
        public static final int compat_button_padding_vertical_material = 2131165310;
        public static final int compat_control_corner_material = 2131165311;
        public static final int compat_notification_large_icon_max_height = 2131165312;
        public static final int compat_notification_large_icon_max_width = 2131165313;
        public static final int notification_action_icon_size = 2131166051;
        public static final int notification_action_text_size = 2131166052;
        public static final int notification_big_circle_margin = 2131166053;
        public static final int notification_content_margin_start = 2131166054;
        public static final int notification_large_icon_height = 2131166055;
        public static final int notification_large_icon_width = 2131166056;
        public static final int notification_main_column_padding_top = 2131166057;
        public static final int notification_media_narrow_margin = 2131166058;
        public static final int notification_right_icon_size = 2131166060;
        public static final int notification_right_side_padding_top = 2131166061;
        public static final int notification_small_icon_background_padding = 2131166062;
        public static final int notification_small_icon_size_as_large = 2131166063;
        public static final int notification_subtext_size = 2131166064;
        public static final int notification_top_pad = 2131166065;
        public static final int notification_top_pad_large_text = 2131166066;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231193;
        public static final int notification_bg = 2131231194;
        public static final int notification_bg_low = 2131231195;
        public static final int notification_bg_low_normal = 2131231196;
        public static final int notification_bg_low_pressed = 2131231197;
        public static final int notification_bg_normal = 2131231198;
        public static final int notification_bg_normal_pressed = 2131231199;
        public static final int notification_icon_background = 2131231200;
        public static final int notification_template_icon_bg = 2131231203;
        public static final int notification_template_icon_low_bg = 2131231204;
        public static final int notification_tile_bg = 2131231205;
        public static final int notify_panel_notification_icon_bg = 2131231207;

        private drawable() {}
    }

    public static final class id {
        public static final int action_container = 2131296520;
        public static final int action_divider = 2131296522;
        public static final int action_image = 2131296523;
        public static final int action_text = 2131296529;
        public static final int actions = 2131296530;
        public static final int async = 2131296551;
        public static final int blocking = 2131296567;
        public static final int chronometer = 2131296635;
        public static final int forever = 2131296795;
        public static final int icon = 2131296834;
        public static final int icon_group = 2131296835;
        public static final int info = 2131296849;
        public static final int italic = 2131296861;
        public static final int line1 = 2131296876;
        public static final int line3 = 2131296877;
        public static final int normal = 2131297034;
        public static final int notification_background = 2131297036;
        public static final int notification_main_column = 2131297045;
        public static final int notification_main_column_container = 2131297046;
        public static final int right_icon = 2131297145;
        public static final int right_side = 2131297146;
        public static final int tag_transition_group = 2131297271;
        public static final int tag_unhandled_key_event_manager = 2131297272;
        public static final int tag_unhandled_key_listeners = 2131297273;
        public static final int text = 2131297277;
        public static final int text2 = 2131297279;
        public static final int time = 2131297296;
        public static final int title = 2131297297;

        private id() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361880;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 2131493099;
        public static final int notification_action_tombstone = 2131493100;
        public static final int notification_template_custom_big = 2131493107;
        public static final int notification_template_icon_group = 2131493108;
        public static final int notification_template_part_chronometer = 2131493112;
        public static final int notification_template_part_time = 2131493113;

        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131821354;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886539;
        public static final int TextAppearance_Compat_Notification_Info = 2131886540;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886542;
        public static final int TextAppearance_Compat_Notification_Time = 2131886545;
        public static final int TextAppearance_Compat_Notification_Title = 2131886547;
        public static final int Widget_Compat_NotificationActionContainer = 2131886916;
        public static final int Widget_Compat_NotificationActionText = 2131886917;

        private style() {}
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968623, 2130969231};
        public static final int[] FontFamily = {2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108,
                2130969109, 2130969110};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969101,
                2130969111, 2130969112, 2130969113, 2130969899};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        private styleable() {}
    }
}
