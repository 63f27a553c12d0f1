package com.melsalia.slidepageindicator;

public final class R {

    public static final class attr {
        public static final int indicator_spacing = 2130968761;
        public static final int indicator_type = 2130968762;
    }

    public static final class drawable {
        public static final int circle_indicator_solid = 2131230891;
        public static final int circle_indicator_stroke = 2131230892;
    }

    public static final class id {
        public static final int circle = 2131296396;
        public static final int fraction = 2131296492;
    }

    public static final class string {
        public static final int app_name = 2131558450;
    }

    public static final class styleable {
        public static final int[] CirclePageIndicator = {R.attr.indicator_spacing, R.attr.indicator_type};
        public static final int CirclePageIndicator_indicator_spacing = 0;
        public static final int CirclePageIndicator_indicator_type = 1;
    }
}
