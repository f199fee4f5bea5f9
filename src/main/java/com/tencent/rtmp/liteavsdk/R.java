package com.tencent.rtmp.liteavsdk;

public final class R {
    private R() {}

    public static final class id {
        public final static int none=0x7f09041c;
        public final static int fill=0x7f0901dc;
        private id() {}
    }

    public static final class string{
        public final static int N_A=0x7f110000;
        public final static int TrackType_audio=0x7f110001;
        public final static int TrackType_metadata=0x7f110002;
        public final static int TrackType_subtitle=0x7f110003;
        public final static int TrackType_timedtext=0x7f110004;
        public final static int TrackType_unknown=0x7f110005;
        public final static int TrackType_video=0x7f110006;
        public final static int VideoView_ar_16_9_fit_parent=0x7f110007;
        public final static int VideoView_ar_4_3_fit_parent=0x7f110008;
        public final static int VideoView_ar_aspect_fill_parent=0x7f110009;
        public final static int VideoView_ar_aspect_fit_parent=0x7f11000a;
        public final static int VideoView_ar_aspect_wrap_content=0x7f11000b;
        public final static int VideoView_ar_match_parent=0x7f11000c;
        public final static int VideoView_error_button=0x7f11000d;
        public final static int VideoView_error_text_invalid_progressive_playback=0x7f11000e;
        public final static int VideoView_error_text_unknown=0x7f11000f;
        public final static int VideoView_player_AndroidMediaPlayer=0x7f110010;
        public final static int VideoView_player_IjkExoMediaPlayer=0x7f110011;
        public final static int VideoView_player_IjkMediaPlayer=0x7f110012;
        public final static int VideoView_player_none=0x7f110013;
        public final static int VideoView_render_none=0x7f110014;
        public final static int VideoView_render_surface_view=0x7f110015;
        public final static int VideoView_render_texture_view=0x7f110016;
        public final static int a_cache=0x7f110017;
        public final static int app_name=0x7f110038;
        public final static int bit_rate=0x7f1100a3;
        public final static int close=0x7f1100b3;
        public final static int exit=0x7f1100cb;
        public final static int fps=0x7f1100db;
        public final static int ijkplayer_dummy=0x7f110111;
        public final static int load_cost=0x7f11011f;
        public final static int media_information=0x7f110120;
        public final static int mi__selected_audio_track=0x7f11013d;
        public final static int mi__selected_subtitle_track=0x7f11013e;
        public final static int mi__selected_video_track=0x7f11013f;
        public final static int mi_bit_rate=0x7f110140;
        public final static int mi_channels=0x7f110141;
        public final static int mi_codec=0x7f110142;
        public final static int mi_frame_rate=0x7f110143;
        public final static int mi_language=0x7f110144;
        public final static int mi_length=0x7f110145;
        public final static int mi_media=0x7f110146;
        public final static int mi_pixel_format=0x7f110147;
        public final static int mi_player=0x7f110148;
        public final static int mi_profile_level=0x7f110149;
        public final static int mi_resolution=0x7f11014a;
        public final static int mi_sample_rate=0x7f11014b;
        public final static int mi_stream_fmt1=0x7f11014c;
        public final static int mi_type=0x7f11014d;
        public final static int recent=0x7f1101d6;
        public final static int sample=0x7f1101da;
        public final static int seek_cost=0x7f1101dc;
        public final static int seek_load_cost=0x7f1101dd;
        public final static int settings=0x7f1101e1;
        public final static int show_info=0x7f1101e2;
        public final static int tcp_speed=0x7f1101fa;
        public final static int toggle_player=0x7f110206;
        public final static int toggle_ratio=0x7f110207;
        public final static int toggle_render=0x7f110208;
        public final static int tracks=0x7f110209;
        public final static int v_cache=0x7f11035e;
        public final static int vdec=0x7f11035f;




        private string() {}
    }
}
