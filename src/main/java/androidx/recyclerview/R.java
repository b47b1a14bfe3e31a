package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static int fastScrollEnabled = 2130968740;
        public static int fastScrollHorizontalThumbDrawable = 2130968741;
        public static int fastScrollHorizontalTrackDrawable = 2130968742;
        public static int fastScrollVerticalThumbDrawable = 2130968743;
        public static int fastScrollVerticalTrackDrawable = 2130968744;
        public static int layoutManager = 2130968851;
        public static int recyclerViewStyle = 2130968952;
        public static int reverseLayout = 2130968961;
        public static int spanCount = 2130969009;
        public static int stackFromEnd = 2130969015;
    }

    public static final class dimen {
        private dimen() {}
        public static int fastscroll_default_thickness = 2131165303;
        public static int fastscroll_margin = 2131165304;
        public static int fastscroll_minimum_range = 2131165305;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165313;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165314;
        public static int item_touch_helper_swipe_escape_velocity = 2131165315;
    }

    public static final class id {
        private id() {}
        public static int item_touch_helper_previous_elevation = 2131427581;
    }

    public static final class styleable {
        private styleable() {}
        public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130968740, 2130968741, 2130968742,
                2130968743, 2130968744, 2130968851, 2130968961, 2130969009, 2130969015};
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_orientation;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
    }
}
