/*
 * Named int constants for the app's style and theme resources. Each is a static final int, so code
 * that uses one gets the value compiled into its own class, and a changed value only takes effect
 * once that code is rebuilt.
 */
package cn.zenrevik.kwmusiccap;

public final class R$style {
    /**
     * The 28 values are all distinct and form one unbroken run of consecutive integers, so no two
     * names share a value.
     */
    public static final int AppBaseTheme = 2131361802;
    public static final int AppTheme = 2131361803;
    public static final int ArtistStyle = 2131361804;
    public static final int KuwoMvSeekBar = 2131361805;
    public static final int KuwoProgressBar = 2131361806;
    public static final int KuwoSeekBar = 2131361807;
    public static final int KwDialog = 2131361808;
    public static final int SongNameStyle = 2131361809;
    public static final int TextAppearance_Compat_Notification = 2131361792;
    public static final int TextAppearance_Compat_Notification_Info = 2131361793;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131361794;
    /**
     * Names are in alphabetical order but values are not; these two Line2 entries sit apart in
     * value from their neighbours, so a value can't be inferred from position.
     */
    public static final int TextAppearance_Compat_Notification_Line2 = 2131361810;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131361811;
    public static final int TextAppearance_Compat_Notification_Media = 2131361795;
    public static final int TextAppearance_Compat_Notification_Time = 2131361796;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131361797;
    public static final int TextAppearance_Compat_Notification_Title = 2131361798;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131361799;
    public static final int TextMainTitleStyle = 2131361812;
    public static final int TextStyle1 = 2131361813;
    public static final int TextStyle2 = 2131361814;
    public static final int TextStyle3 = 2131361815;
    public static final int TextStyle4 = 2131361816;
    public static final int TimeStyle = 2131361817;
    public static final int WelcomeTheme = 2131361818;
    public static final int Widget_Compat_NotificationActionContainer = 2131361800;
    public static final int Widget_Compat_NotificationActionText = 2131361801;
    public static final int Widget_Support_CoordinatorLayout = 2131361819;
}
