package com.ixtetor.ui;

public final class R {

    public static final class anim {
        public static final int slide_in_from_bottom = 2130968592;
        public static final int slide_in_from_top = 2130968593;
        public static final int slide_out_to_bottom = 2130968594;
        public static final int slide_out_to_top = 2130968595;
    }

    public static final class attr {
        public static final int fontName = 2130772093;
        public static final int navFontName = 2130772094;
        public static final int ptrAdapterViewBackground = 2130772090;
        public static final int ptrAnimationStyle = 2130772086;
        public static final int ptrDrawable = 2130772080;
        public static final int ptrDrawableBottom = 2130772092;
        public static final int ptrDrawableEnd = 2130772082;
        public static final int ptrDrawableStart = 2130772081;
        public static final int ptrDrawableTop = 2130772091;
        public static final int ptrHeaderBackground = 2130772075;
        public static final int ptrHeaderSubTextColor = 2130772077;
        public static final int ptrHeaderTextAppearance = 2130772084;
        public static final int ptrHeaderTextColor = 2130772076;
        public static final int ptrListViewExtrasEnabled = 2130772088;
        public static final int ptrMode = 2130772078;
        public static final int ptrOverScroll = 2130772083;
        public static final int ptrRefreshableViewBackground = 2130772074;
        public static final int ptrRotateDrawableWhilePulling = 2130772089;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130772087;
        public static final int ptrShowIndicator = 2130772079;
        public static final int ptrSubHeaderTextAppearance = 2130772085;
    }

    public static final class color {
        public static final int base_end_color_default = 2131165189;
        public static final int base_end_color_pressed = 2131165191;
        public static final int base_start_color_default = 2131165188;
        public static final int base_start_color_pressed = 2131165190;
        public static final int color_black = 2131165197;
        public static final int color_black_light = 2131165202;
        public static final int color_blue_sky = 2131165200;
        public static final int color_gray = 2131165199;
        public static final int color_gray_light = 2131165201;
        public static final int color_white = 2131165198;
        public static final int navigation_bar_end = 2131165196;
        public static final int navigation_bar_start = 2131165195;
        public static final int navigation_bar_title = 2131165194;
        public static final int radio_colors = 2131165256;
        public static final int rounded_container_border = 2131165187;
        public static final int text_color_default = 2131165192;
        public static final int text_color_pressed = 2131165193;
        public static final int text_color_selector = 2131165258;
    }

    public static final class dimen {
        public static final int header_footer_left_right_padding = 2131230739;
        public static final int header_footer_top_bottom_padding = 2131230740;
        public static final int index_list_font = 2131230742;
        public static final int indicator_corner_radius = 2131230737;
        public static final int indicator_internal_padding = 2131230738;
        public static final int indicator_right_padding = 2131230736;
        public static final int navbar_text_size = 2131230741;
    }

    public static final class drawable {
        public static final int back_pressed = 2130837596;
        public static final int background_overly_alpha = 2130837597;
        public static final int background_view_rounded_bottom = 2130837598;
        public static final int background_view_rounded_container = 2130837599;
        public static final int background_view_rounded_middle = 2130837600;
        public static final int background_view_rounded_single = 2130837601;
        public static final int background_view_rounded_top = 2130837602;
        public static final int balloon_disclosure = 2130837603;
        public static final int balloon_overlay_bg_selector = 2130837604;
        public static final int balloon_overlay_close = 2130837605;
        public static final int balloon_overlay_focused = 2130837606;
        public static final int balloon_overlay_unfocused = 2130837607;
        public static final int btn_common_back_normal = 2130837610;
        public static final int btn_common_back_pressed = 2130837611;
        public static final int btn_settings = 2130837640;
        public static final int btn_settings_pressed = 2130837642;
        public static final int button_text_color = 2130837646;
        public static final int chevron = 2130837649;
        public static final int chevron_default = 2130837650;
        public static final int chevron_default2 = 2130837651;
        public static final int chevron_default_down = 2130837652;
        public static final int chevron_white = 2130837653;
        public static final int chevron_white_down = 2130837654;
        public static final int default_ptr_flip = 2130837670;
        public static final int default_ptr_rotate = 2130837671;
        public static final int ic_map_index_selected = 2130837700;
        public static final int ic_pulltorefresh_arrow = 2130837711;
        public static final int icon = 2130837747;
        public static final int indicator_arrow = 2130837751;
        public static final int indicator_bg_bottom = 2130837752;
        public static final int indicator_bg_top = 2130837753;
        public static final int left_button = 2130837757;
        public static final int listview_bottom = 2130837763;
        public static final int listview_filter_popup_char = 2130837764;
        public static final int listview_middle = 2130837765;
        public static final int listview_single = 2130837766;
        public static final int listview_top = 2130837767;
        public static final int navigation_bar_background = 2130837786;
        public static final int pull_to_refresh_header_background = 2130837789;
        public static final int right_button = 2130837790;
        public static final int rounded_rectangle_shape = 2130837791;
        public static final int segment_button = 2130837792;
        public static final int segment_grey = 2130837793;
        public static final int segment_grey_focus = 2130837794;
        public static final int segment_grey_press = 2130837795;
        public static final int segment_radio_grey_left = 2130837796;
        public static final int segment_radio_grey_left_focus = 2130837797;
        public static final int segment_radio_grey_left_press = 2130837798;
        public static final int segment_radio_grey_middle = 2130837799;
        public static final int segment_radio_grey_middle_focus = 2130837800;
        public static final int segment_radio_grey_middle_press = 2130837801;
        public static final int segment_radio_grey_right = 2130837802;
        public static final int segment_radio_grey_right_focus = 2130837803;
        public static final int segment_radio_grey_right_press = 2130837804;
        public static final int segment_radio_left = 2130837805;
        public static final int segment_radio_middle = 2130837806;
        public static final int segment_radio_right = 2130837807;
        public static final int segment_radio_white_left = 2130837808;
        public static final int segment_radio_white_left_focus = 2130837809;
        public static final int segment_radio_white_left_press = 2130837810;
        public static final int segment_radio_white_middle = 2130837811;
        public static final int segment_radio_white_middle_focus = 2130837812;
        public static final int segment_radio_white_middle_press = 2130837813;
        public static final int segment_radio_white_right = 2130837814;
        public static final int segment_radio_white_right_focus = 2130837815;
        public static final int segment_radio_white_right_press = 2130837816;
        public static final int segment_white = 2130837817;
        public static final int segment_white_focus = 2130837818;
        public static final int shape_fog = 2130837820;
        public static final int top_bar = 2130837825;
    }

    public static final class id {
        public static final int balloon_close = 2131361900;
        public static final int balloon_disclosure = 2131361899;
        public static final int balloon_inner_layout = 2131361896;
        public static final int balloon_item_snippet = 2131361898;
        public static final int balloon_item_title = 2131361897;
        public static final int balloon_main_layout = 2131361895;
        public static final int button_add = 2131362081;
        public static final int button_call = 2131362082;
        public static final int button_camera = 2131362083;
        public static final int button_one = 2131362077;
        public static final int button_three = 2131362079;
        public static final int button_two = 2131362078;
        public static final int buttonsContainer = 2131361991;
        public static final int chevron = 2131361993;
        public static final int disabled = 2131361817;
        public static final int fl_inner = 2131362071;
        public static final int flip = 2131361823;
        public static final int icon = 2131361844;
        public static final int image = 2131361841;
        public static final int itemContainer = 2131361910;
        public static final int itemCount = 2131361992;
        public static final int listTextView = 2131361999;
        public static final int listView = 2131361903;
        public static final int list_index = 2131361997;
        public static final int nav_bar = 2131361870;
        public static final int nav_bar_activity_content = 2131362067;
        public static final int nav_content = 2131362068;
        public static final int pull_refresh_list = 2131361894;
        public static final int pull_to_refresh_image = 2131362072;
        public static final int pull_to_refresh_progress = 2131362073;
        public static final int pull_to_refresh_sub_text = 2131362075;
        public static final int pull_to_refresh_text = 2131362074;
        public static final int row_title = 2131361998;
        public static final int rotate = 2131361824;
        public static final int scrollView = 2131361871;
        public static final int search_list_view = 2131361996;
        public static final int search_query = 2131361994;
        public static final int section_list_view = 2131361995;
        public static final int segment_img = 2131362080;
        public static final int segment_text = 2131362076;
        public static final int subtitle = 2131361911;
        public static final int tableView = 2131361909;
        public static final int title = 2131361845;
        public static final int both = 2131361816;
        public static final int manualOnly = 2131361818;
        public static final int pullDownFromTop = 2131361819;
        public static final int pullFromEnd = 2131361820;
        public static final int pullFromStart = 2131361821;
        public static final int pullUpFromBottom = 2131361822;
        public static final int viewsContainer = 2131361990;
    }

    public static final class layout {
        public static final int activity_ptr_list = 2130903069;
        public static final int balloon_overlay = 2130903070;
        public static final int corner_listview = 2130903072;
        public static final int list_container = 2130903110;
        public static final int list_item_bottom = 2130903111;
        public static final int list_item_middle = 2130903112;
        public static final int list_item_single = 2130903113;
        public static final int list_item_top = 2130903114;
        public static final int listview_filter = 2130903115;
        public static final int listview_filter_row = 2130903116;
        public static final int listview_filter_section_view = 2130903117;
        public static final int main = 2130903120;
        public static final int navigation_bar_activity = 2130903135;
        public static final int popup_char = 2130903137;
        public static final int pull_to_refresh_header_horizontal = 2130903138;
        public static final int pull_to_refresh_header_vertical = 2130903139;
        public static final int segmented = 2130903142;
        public static final int uitableview_activity = 2130903154;
    }

    public static final class string {
        public static final int common_back = 2131427343;
        public static final int pay_pull_down_loading = 2131427344;
        public static final int pay_pull_down_refresh = 2131427345;
        public static final int pay_pull_down_release = 2131427346;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131427347;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131427349;
        public static final int pull_to_refresh_from_bottom_release_label = 2131427348;
        public static final int search_hint = 2131427350;
    }

    public static final class style {
        public static final int UITableView = 2131492991;
        public static final int content_left_image = 2131493001;
        public static final int content_page_large_count_text = 2131493000;
        public static final int content_page_large_text = 2131492998;
        public static final int content_page_small_text = 2131492999;
        public static final int corner_listview = 2131493002;
        public static final int list_container = 2131492992;
        public static final int list_item_bottom = 2131492995;
        public static final int list_item_chevron = 2131492997;
        public static final int list_item_middle = 2131492994;
        public static final int list_item_single = 2131492996;
        public static final int list_item_top = 2131492993;
    }

    public static final class styleable {
        public static final int ACNNavBar_navFontName = 0;
        public static final int ACNText_fontName = 0;
        public static final int CompoundButton_android_button = 0;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] ACNNavBar = {2130772094};
        public static final int[] ACNText = {2130772093};
        public static final int[] CompoundButton = {16843015};
        public static final int[] PullToRefresh = {2130772074, 2130772075, 2130772076, 2130772077, 2130772078, 2130772079,
                2130772080, 2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087,
                2130772088, 2130772089, 2130772090, 2130772091, 2130772092};
    }
}
