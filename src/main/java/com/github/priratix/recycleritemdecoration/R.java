package com.github.priratix.recycleritemdecoration;

public final class R {
    public static final class attr {
        public static final int layoutManager = 0x7f010090;
        public static final int reverseLayout = 0x7f010092;
        public static final int spanCount = 0x7f010091;
        public static final int stackFromEnd = 0x7f010093;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f080065;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f0e0010;
    }
    public static final class string {
        public static final int app_name = 0x7f07005b;
    }
    public static final class styleable {
        public static final int RecyclerView_android_orientation = 0x00000000;
        public static final int RecyclerView_layoutManager = 0x00000001;
        public static final int RecyclerView_reverseLayout = 0x00000003;
        public static final int RecyclerView_spanCount = 0x00000002;
        public static final int RecyclerView_stackFromEnd = 0x00000004;
        public static final int[] RecyclerView = {
            0x010100c4, 0x7f010090, 0x7f010091, 0x7f010092,
            0x7f010093
        };
    }
}
