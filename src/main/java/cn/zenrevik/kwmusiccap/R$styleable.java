/*
 * Pairs attribute arrays with index constants. Each int[] at the end lists the attribute ids for
 * one group, and each int named Group_attr is the position of that attribute in the array with the
 * same Group prefix. A value is read by that position, so an array and its indices must always
 * change together.
 */
package cn.zenrevik.kwmusiccap;

public final class R$styleable {
    /**
     * Indices 0 to 6 cover all seven entries of the CoordinatorLayout_Layout array;
     * android_layout_gravity at 0 reads its first element, 16842931.
     */
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    public static final int CoordinatorLayout_Layout_layout_anchor = 2;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 4;
    public static final int CoordinatorLayout_Layout_layout_behavior = 1;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 6;
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static final int CoordinatorLayout_Layout_layout_keyline = 3;
    /**
     * These two index the two-element CoordinatorLayout array, which is a separate group from
     * CoordinatorLayout_Layout despite the shared prefix.
     */
    public static final int CoordinatorLayout_keylines = 0;
    public static final int CoordinatorLayout_statusBarBackground = 1;
    /**
     * The android_ entries take positions 0 to 2 and the unprefixed font, fontStyle and fontWeight
     * take 3 to 5, so similar names point at different ids.
     */
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_font = 4;
    public static final int FontFamilyFont_fontStyle = 3;
    public static final int FontFamilyFont_fontWeight = 5;
    /**
     * FontFamily indices 0 to 5 map one-to-one onto its six entries, in an order unlike the names'
     * alphabetical order; fontProviderCerts is 3 and reads 2130771980.
     */
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 3;
    public static final int FontFamily_fontProviderFetchStrategy = 4;
    public static final int FontFamily_fontProviderFetchTimeout = 5;
    public static final int FontFamily_fontProviderPackage = 1;
    public static final int FontFamily_fontProviderQuery = 2;
    /**
     * value precedes fontFile in the array: value is 0 and reads 2130771986, fontFile is 1 and
     * reads 2130771987.
     */
    public static final int IconFontTextView_fontFile = 1;
    public static final int IconFontTextView_value = 0;
    /**
     * IndicatorSeekBar is the largest group: 39 entries addressed by indices 0 through 38, each
     * used exactly once. isb_max at 0 reads 2130771988, and isb_tick_texts_typeface at 38 reads
     * the last element, 2130772026.
     */
    public static final int IndicatorSeekBar_isb_clear_default_padding = 8;
    public static final int IndicatorSeekBar_isb_indicator_color = 11;
    public static final int IndicatorSeekBar_isb_indicator_content_layout = 14;
    public static final int IndicatorSeekBar_isb_indicator_text_color = 12;
    public static final int IndicatorSeekBar_isb_indicator_text_size = 13;
    public static final int IndicatorSeekBar_isb_indicator_top_content_layout = 15;
    public static final int IndicatorSeekBar_isb_max = 0;
    public static final int IndicatorSeekBar_isb_min = 1;
    public static final int IndicatorSeekBar_isb_only_thumb_draggable = 9;
    public static final int IndicatorSeekBar_isb_progress = 2;
    public static final int IndicatorSeekBar_isb_progress_value_float = 3;
    public static final int IndicatorSeekBar_isb_r2l = 5;
    public static final int IndicatorSeekBar_isb_seek_smoothly = 4;
    public static final int IndicatorSeekBar_isb_show_indicator = 10;
    public static final int IndicatorSeekBar_isb_show_thumb_text = 24;
    public static final int IndicatorSeekBar_isb_show_tick_marks_type = 33;
    public static final int IndicatorSeekBar_isb_show_tick_texts = 34;
    public static final int IndicatorSeekBar_isb_thumb_color = 26;
    public static final int IndicatorSeekBar_isb_thumb_drawable = 27;
    public static final int IndicatorSeekBar_isb_thumb_size = 25;
    public static final int IndicatorSeekBar_isb_thumb_text_color = 23;
    public static final int IndicatorSeekBar_isb_tick_marks_color = 28;
    public static final int IndicatorSeekBar_isb_tick_marks_drawable = 30;
    public static final int IndicatorSeekBar_isb_tick_marks_ends_hide = 31;
    public static final int IndicatorSeekBar_isb_tick_marks_size = 29;
    public static final int IndicatorSeekBar_isb_tick_marks_swept_hide = 32;
    public static final int IndicatorSeekBar_isb_tick_texts_array = 37;
    public static final int IndicatorSeekBar_isb_tick_texts_color = 35;
    public static final int IndicatorSeekBar_isb_tick_texts_size = 36;
    public static final int IndicatorSeekBar_isb_tick_texts_typeface = 38;
    public static final int IndicatorSeekBar_isb_ticks_count = 6;
    public static final int IndicatorSeekBar_isb_track_background_color = 17;
    public static final int IndicatorSeekBar_isb_track_background_size = 16;
    public static final int IndicatorSeekBar_isb_track_progress_color = 19;
    public static final int IndicatorSeekBar_isb_track_progress_size = 18;
    public static final int IndicatorSeekBar_isb_track_rounded_corners = 20;
    public static final int IndicatorSeekBar_isb_track_secondary_progress_color = 21;
    public static final int IndicatorSeekBar_isb_track_secondary_progress_size = 22;
    public static final int IndicatorSeekBar_isb_user_seekable = 7;
    /**
     * LoadingView has a single attribute, so its only valid index is 0.
     */
    public static final int LoadingView_loadingViewColor = 0;
    /**
     * Indices 0 to 11 cover twelve entries; mrl_rippleColor at 0 reads 2130772028 and
     * mrl_rippleRoundedCorners at 11 reads 2130772039.
     */
    public static final int MaterialRippleLayout_mrl_rippleAlpha = 3;
    public static final int MaterialRippleLayout_mrl_rippleBackground = 7;
    public static final int MaterialRippleLayout_mrl_rippleColor = 0;
    public static final int MaterialRippleLayout_mrl_rippleDelayClick = 8;
    public static final int MaterialRippleLayout_mrl_rippleDimension = 1;
    public static final int MaterialRippleLayout_mrl_rippleDuration = 4;
    public static final int MaterialRippleLayout_mrl_rippleFadeDuration = 5;
    public static final int MaterialRippleLayout_mrl_rippleHover = 6;
    public static final int MaterialRippleLayout_mrl_rippleInAdapter = 10;
    public static final int MaterialRippleLayout_mrl_rippleOverlay = 2;
    public static final int MaterialRippleLayout_mrl_ripplePersistent = 9;
    public static final int MaterialRippleLayout_mrl_rippleRoundedCorners = 11;
    /**
     * RoundImageView indices 0 to 5 fill its six-element array, with out_border_thickness first at
     * 0.
     */
    public static final int RoundImageView_border_inside_color = 2;
    public static final int RoundImageView_border_outside_color = 3;
    public static final int RoundImageView_border_outside_color_default = 4;
    public static final int RoundImageView_border_outside_color_touch_down = 5;
    public static final int RoundImageView_border_thickness = 1;
    public static final int RoundImageView_out_border_thickness = 0;
    /**
     * max is 5 and reads the sixth element, 2130772051; style is the last index, 7, of eight.
     */
    public static final int RoundProgressBar_max = 5;
    public static final int RoundProgressBar_roundColor = 0;
    public static final int RoundProgressBar_roundProgressColor = 1;
    public static final int RoundProgressBar_roundWidth = 2;
    public static final int RoundProgressBar_style = 7;
    public static final int RoundProgressBar_textColor = 3;
    public static final int RoundProgressBar_textIsDisplayable = 6;
    public static final int RoundProgressBar_textSize = 4;
    /**
     * labels_view's eleven indices run 0 to 10: selectType at 0 reads 2130772054 and
     * labelBackground at 10 reads 2130772064.
     */
    public static final int labels_view_labelBackground = 10;
    public static final int labels_view_labelTextColor = 2;
    public static final int labels_view_labelTextPaddingBottom = 7;
    public static final int labels_view_labelTextPaddingLeft = 4;
    public static final int labels_view_labelTextPaddingRight = 6;
    public static final int labels_view_labelTextPaddingTop = 5;
    public static final int labels_view_labelTextSize = 3;
    public static final int labels_view_lineMargin = 8;
    public static final int labels_view_maxSelect = 1;
    public static final int labels_view_selectType = 0;
    public static final int labels_view_wordMargin = 9;
    /**
     * Each array is in ascending numeric order, and its element order must be kept because the
     * constants above refer to positions, not ids.
     */
    public static final int[] CoordinatorLayout = {2130771969, 2130771970};
    public static final int[] CoordinatorLayout_Layout = {16842931, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976};
    public static final int[] FontFamily = {2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982};
    /**
     * The first three ids are read through android_font 0, android_fontWeight 1 and
     * android_fontStyle 2.
     */
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130771983, 2130771984, 2130771985};
    public static final int[] IconFontTextView = {2130771986, 2130771987};
    /**
     * Inserting an id mid-array shifts every later attribute, so isb_show_thumb_text (24, now
     * 2130772012) would read its neighbour's id.
     */
    public static final int[] IndicatorSeekBar = {2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026};
    /**
     * Each array length matches its group's count of index constants: 1, 12, 6, 8 and 11 here.
     */
    public static final int[] LoadingView = {2130772027};
    public static final int[] MaterialRippleLayout = {2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039};
    public static final int[] RoundImageView = {2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045};
    public static final int[] RoundProgressBar = {2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052, 2130772053};
    public static final int[] labels_view = {2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064};
}
