package com.rd.pageindicatorview;

public final class R {
    public R() {
    }

    public static final class attr {
        public static final int piv_animationDuration = 2130903358;
        public static final int piv_animationType = 2130903359;
        public static final int piv_autoVisibility = 2130903360;
        public static final int piv_count = 2130903361;
        public static final int piv_dynamicCount = 2130903362;
        public static final int piv_interactiveAnimation = 2130903363;
        public static final int piv_orientation = 2130903364;
        public static final int piv_padding = 2130903365;
        public static final int piv_radius = 2130903366;
        public static final int piv_rtl_mode = 2130903367;
        public static final int piv_scaleFactor = 2130903368;
        public static final int piv_select = 2130903369;
        public static final int piv_selectedColor = 2130903370;
        public static final int piv_strokeWidth = 2130903371;
        public static final int piv_unselectedColor = 2130903372;
        public static final int piv_viewPager = 2130903373;

        public attr() {
        }
    }

    public static final class id {
        public static final int auto = 2131230867;
        public static final int color = 2131230973;
        public static final int drop = 2131231048;
        public static final int fill = 2131231285;
        public static final int horizontal = 2131231301;
        public static final int none = 2131231373;
        public static final int off = 2131231378;
        public static final int on = 2131231379;
        public static final int scale = 2131231411;
        public static final int slide = 2131231438;
        public static final int swap = 2131231457;
        public static final int thinWorm = 2131231475;
        public static final int vertical = 2131231504;
        public static final int worm = 2131231510;

        public id() {
        }
    }

    public static final class styleable {
        public static final int[] PageIndicatorView = new int[]{2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364, 2130903365, 2130903366, 2130903367, 2130903368, 2130903369, 2130903370, 2130903371, 2130903372, 2130903373};
        public static final int PageIndicatorView_piv_animationDuration = 0;
        public static final int PageIndicatorView_piv_animationType = 1;
        public static final int PageIndicatorView_piv_autoVisibility = 2;
        public static final int PageIndicatorView_piv_count = 3;
        public static final int PageIndicatorView_piv_dynamicCount = 4;
        public static final int PageIndicatorView_piv_interactiveAnimation = 5;
        public static final int PageIndicatorView_piv_orientation = 6;
        public static final int PageIndicatorView_piv_padding = 7;
        public static final int PageIndicatorView_piv_radius = 8;
        public static final int PageIndicatorView_piv_rtl_mode = 9;
        public static final int PageIndicatorView_piv_scaleFactor = 10;
        public static final int PageIndicatorView_piv_select = 11;
        public static final int PageIndicatorView_piv_selectedColor = 12;
        public static final int PageIndicatorView_piv_strokeWidth = 13;
        public static final int PageIndicatorView_piv_unselectedColor = 14;
        public static final int PageIndicatorView_piv_viewPager = 15;

        public styleable() {
        }
    }
}
