package com.tencent.pandora.player;

public final class R {

    public static final class attr {
        public static int ad_marker_color = 0x7f010012;
        public static int ad_marker_width = 0x7f01000a;
        public static int auto_show = 0x7f010018;
        public static int bar_height = 0x7f010008;
        public static int buffered_color = 0x7f010010;
        public static int controller_layout_id = 0x7f010000;
        public static int default_artwork = 0x7f010015;
        public static int fastforward_increment = 0x7f010001;
        public static int hide_on_touch = 0x7f010017;
        public static int played_ad_marker_color = 0x7f010013;
        public static int played_color = 0x7f01000e;
        public static int player_layout_id = 0x7f010002;
        public static int repeat_toggle_modes = 0x7f010003;
        public static int resize_mode = 0x7f010004;
        public static int rewind_increment = 0x7f010005;
        public static int scrubber_color = 0x7f01000f;
        public static int scrubber_disabled_size = 0x7f01000c;
        public static int scrubber_dragged_size = 0x7f01000d;
        public static int scrubber_enabled_size = 0x7f01000b;
        public static int show_timeout = 0x7f010006;
        public static int surface_type = 0x7f010007;
        public static int touch_target_height = 0x7f010009;
        public static int unplayed_color = 0x7f010011;
        public static int use_artwork = 0x7f010014;
        public static int use_controller = 0x7f010016;
    }

    public static final class color {
        public static int exo_edit_mode_background_color = 0x7f060000;
    }

    public static final class dimen {
        public static int exo_media_button_height = 0x7f070000;
        public static int exo_media_button_width = 0x7f070001;
    }

    public static final class drawable {
        public static int exo_controls_fastforward = 0x7f020000;
        public static int exo_controls_next = 0x7f020001;
        public static int exo_controls_pause = 0x7f020002;
        public static int exo_controls_play = 0x7f020003;
        public static int exo_controls_previous = 0x7f020004;
        public static int exo_controls_repeat_all = 0x7f020005;
        public static int exo_controls_repeat_off = 0x7f020006;
        public static int exo_controls_repeat_one = 0x7f020007;
        public static int exo_controls_rewind = 0x7f020008;
        public static int exo_edit_mode_logo = 0x7f020009;
    }

    public static final class id {
        public static int all = 0x7f080011;
        public static int exo_artwork = 0x7f080000;
        public static int exo_content_frame = 0x7f080001;
        public static int exo_controller = 0x7f080002;
        public static int exo_controller_placeholder = 0x7f080003;
        public static int exo_duration = 0x7f080004;
        public static int exo_ffwd = 0x7f080005;
        public static int exo_next = 0x7f080006;
        public static int exo_overlay = 0x7f080007;
        public static int exo_pause = 0x7f080008;
        public static int exo_play = 0x7f080009;
        public static int exo_position = 0x7f08000a;
        public static int exo_prev = 0x7f08000b;
        public static int exo_progress = 0x7f08000c;
        public static int exo_repeat_toggle = 0x7f08000d;
        public static int exo_rew = 0x7f08000e;
        public static int exo_shutter = 0x7f08000f;
        public static int exo_subtitles = 0x7f080010;
        public static int fill = 0x7f080014;
        public static int fit = 0x7f080015;
        public static int fixed_height = 0x7f080016;
        public static int fixed_width = 0x7f080017;
        public static int none = 0x7f080012;
        public static int one = 0x7f080013;
        public static int surface_view = 0x7f080018;
        public static int texture_view = 0x7f080019;
    }

    public static final class layout {
        public static int exo_playback_control_view = 0x7f030000;
        public static int exo_simple_player_view = 0x7f030001;
    }

    public static final class string {
        public static int exo_controls_fastforward_description = 0x7f040000;
        public static int exo_controls_next_description = 0x7f040001;
        public static int exo_controls_pause_description = 0x7f040002;
        public static int exo_controls_play_description = 0x7f040003;
        public static int exo_controls_previous_description = 0x7f040004;
        public static int exo_controls_repeat_all_description = 0x7f040005;
        public static int exo_controls_repeat_off_description = 0x7f040006;
        public static int exo_controls_repeat_one_description = 0x7f040007;
        public static int exo_controls_rewind_description = 0x7f040008;
        public static int exo_controls_stop_description = 0x7f040009;
    }

    public static final class style {
        public static int ExoMediaButton = 0x7f050000;
        public static int ExoMediaButton_FastForward = 0x7f050001;
        public static int ExoMediaButton_Next = 0x7f050002;
        public static int ExoMediaButton_Pause = 0x7f050003;
        public static int ExoMediaButton_Play = 0x7f050004;
        public static int ExoMediaButton_Previous = 0x7f050005;
        public static int ExoMediaButton_Rewind = 0x7f050006;
    }

    public static final class styleable {
        public static final int[] AspectRatioFrameLayout = { 0x7f010004 };
        public static int AspectRatioFrameLayout_resize_mode = 0;
        public static final int[] DefaultTimeBar = { 0x7f010008,
                0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
                0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
                0x7f010012, 0x7f010013
        };
        public static int DefaultTimeBar_ad_marker_color = 10;
        public static int DefaultTimeBar_ad_marker_width = 2;
        public static int DefaultTimeBar_bar_height = 0;
        public static int DefaultTimeBar_buffered_color = 8;
        public static int DefaultTimeBar_played_ad_marker_color = 11;
        public static int DefaultTimeBar_played_color = 6;
        public static int DefaultTimeBar_scrubber_color = 7;
        public static int DefaultTimeBar_scrubber_disabled_size = 4;
        public static int DefaultTimeBar_scrubber_dragged_size = 5;
        public static int DefaultTimeBar_scrubber_enabled_size = 3;
        public static int DefaultTimeBar_touch_target_height = 1;
        public static int DefaultTimeBar_unplayed_color = 9;
        public static final int[] PlaybackControlView = { 0x7f010000,
                0x7f010001, 0x7f010003, 0x7f010005, 0x7f010006
        };
        public static int PlaybackControlView_controller_layout_id = 0;
        public static int PlaybackControlView_fastforward_increment = 1;
        public static int PlaybackControlView_repeat_toggle_modes = 2;
        public static int PlaybackControlView_rewind_increment = 3;
        public static int PlaybackControlView_show_timeout = 4;
        public static final int[] SimpleExoPlayerView = { 0x7f010000,
                0x7f010001, 0x7f010002, 0x7f010004, 0x7f010005,
                0x7f010006, 0x7f010007, 0x7f010014, 0x7f010015,
                0x7f010016, 0x7f010017, 0x7f010018
        };
        public static int SimpleExoPlayerView_auto_show = 11;
        public static int SimpleExoPlayerView_controller_layout_id = 0;
        public static int SimpleExoPlayerView_default_artwork = 8;
        public static int SimpleExoPlayerView_fastforward_increment = 1;
        public static int SimpleExoPlayerView_hide_on_touch = 10;
        public static int SimpleExoPlayerView_player_layout_id = 2;
        public static int SimpleExoPlayerView_resize_mode = 3;
        public static int SimpleExoPlayerView_rewind_increment = 4;
        public static int SimpleExoPlayerView_show_timeout = 5;
        public static int SimpleExoPlayerView_surface_type = 6;
        public static int SimpleExoPlayerView_use_artwork = 7;
        public static int SimpleExoPlayerView_use_controller = 9;
    }
}
