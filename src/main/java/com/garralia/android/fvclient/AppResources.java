/*
 * Holds integer resource identifiers laid out as an Android R class, with one nested holder per
 * resource kind: animations, colors, dimensions, drawables, view ids, layouts, menus, strings,
 * styles and more, so callers name a resource by field rather than by raw number. No methods
 * exist; every member is a static field, and the outer class and each holder have a private
 * no-argument constructor, so none is ever instantiated. Scalar ids in one holder do not collide
 * with those in another, because each holder's values sit above every value of the holder listed
 * before it. The styleable holder ties the attr ids together: each of its int arrays lists attr
 * values in ascending order, and its companion int fields give positions in those arrays.
 */
package com.garralia.android.fvclient;

/**
 * Serves only as a namespace, so a value is reached through two levels of names. For example,
 * AppResources.color.colorRed reads 2131099727 and AppResources.layout.fragment_home reads
 * 2131492919. Each nested holder is a separate class that Java initializes on its own first use.
 * Touching AppResources.string therefore does not load the large dimen holder.
 */
public final class AppResources {
    /**
     * The private constructor leaves no way to create an instance from outside the class. Nothing
     * needs one, since every member, nested holders included, is static.
     */
    private AppResources() {}

    /**
     * Seven animation ids. Values rise with the alphabetical order of the names but are not
     * contiguous: anim_ios_progress is 2130771980 and grow_fade_in_from_bottom is 2130771998, a
     * gap of 18. No id can be derived from a neighbour by adding an offset; use the field itself.
     */
    public static final class anim {
        /**
         * Like every field in this class, this one is static but not final. It is therefore not a
         * compile-time constant: each use reads the field at run time instead of having the number
         * inlined, Java rejects it as a switch case label or an annotation value, and any
         * assignment to it changes what every later reader sees.
         */
        public static int anim_ios_progress = 2130771980;
        public static int grow_fade_in_from_bottom = 2130771998;
        public static int shrink_fade_out_from_bottom = 2130772016;
        /**
         * shrink_fade_out_from_bottom (2130772016) and the four slide_* ids form one unbroken run
         * up to 2130772020. Within the slide_* group, the order is left before right because of
         * the alphabetical naming, not because of any pairing of in and out.
         */
        public static int slide_in_left = 2130772017;
        public static int slide_in_right = 2130772018;
        public static int slide_out_left = 2130772019;
        public static int slide_out_right = 2130772020;

        private anim() {}
    }

    /**
     * Two animator ids, 2130837504 and 2130837505, kept apart from the anim holder. Both sit above
     * the largest anim value, 2130772020, so a value found at run time can belong to only one of
     * the two holders.
     */
    public static final class animator {
        public static int animator_circle_indicator_scale_with_alpha = 2130837504;
        public static int animator_fv_connect_button_background_scale = 2130837505;

        private animator() {}
    }

    /**
     * Twenty-six array ids whose suffixes run from a to z, in one contiguous block from 2130903040
     * to 2130903065. The letter's position matches the offset from group_a; for example,
     * smssdk_country_group_c is 2130903040 + 2 = 2130903042. Nothing in the code enforces that
     * order, so lookups should still name the field.
     */
    public static final class array {
        public static int smssdk_country_group_a = 2130903040;
        public static int smssdk_country_group_b = 2130903041;
        public static int smssdk_country_group_c = 2130903042;
        public static int smssdk_country_group_d = 2130903043;
        public static int smssdk_country_group_e = 2130903044;
        public static int smssdk_country_group_f = 2130903045;
        public static int smssdk_country_group_g = 2130903046;
        public static int smssdk_country_group_h = 2130903047;
        public static int smssdk_country_group_i = 2130903048;
        public static int smssdk_country_group_j = 2130903049;
        public static int smssdk_country_group_k = 2130903050;
        public static int smssdk_country_group_l = 2130903051;
        public static int smssdk_country_group_m = 2130903052;
        public static int smssdk_country_group_n = 2130903053;
        public static int smssdk_country_group_o = 2130903054;
        public static int smssdk_country_group_p = 2130903055;
        public static int smssdk_country_group_q = 2130903056;
        public static int smssdk_country_group_r = 2130903057;
        public static int smssdk_country_group_s = 2130903058;
        public static int smssdk_country_group_t = 2130903059;
        public static int smssdk_country_group_u = 2130903060;
        public static int smssdk_country_group_v = 2130903061;
        public static int smssdk_country_group_w = 2130903062;
        public static int smssdk_country_group_x = 2130903063;
        public static int smssdk_country_group_y = 2130903064;
        public static int smssdk_country_group_z = 2130903065;

        private array() {}
    }

    /**
     * Thirty-one attribute ids, each of which appears in exactly one styleable array below. The
     * names are ordered by character code, not case-insensitively, which is why Vertical_spacing
     * comes first: uppercase V (0x56) precedes every lowercase letter. Values rise in that same
     * order, from 2130968578 to 2130969613, with gaps between the families.
     */
    public static final class attr {
        /**
         * Starts with an uppercase letter, unlike its partner horizontal_spacing, and must be
         * referenced with that exact case. Its value, 2130968578, is the smallest attr id, so it
         * takes index 0 in the FVFlowLayout styleable array, ahead of horizontal_spacing at index
         * 1.
         */
        public static int Vertical_spacing = 2130968578;
        /**
         * Listed in the ConfigItemView styleable array at index 0. Its value, 2130968653, is the
         * lowest of that array's six entries.
         */
        public static int backgroundColor = 2130968653;
        /**
         * The nine ci_* ids run without a gap from 2130968789 (ci_animator) to 2130968797
         * (ci_width). They appear in exactly this order in the CircleIndicator styleable array, so
         * each one's offset from ci_animator equals its index there; ci_gravity, for example, is
         * 2130968789 + 4 and sits at index 4.
         */
        public static int ci_animator = 2130968789;
        public static int ci_animator_reverse = 2130968790;
        public static int ci_drawable = 2130968791;
        public static int ci_drawable_unselected = 2130968792;
        public static int ci_gravity = 2130968793;
        public static int ci_height = 2130968794;
        public static int ci_margin = 2130968795;
        public static int ci_orientation = 2130968796;
        public static int ci_width = 2130968797;
        /**
         * Value 2130969150, larger than Vertical_spacing. This is why it takes index 1 in the
         * FVFlowLayout array despite sorting after V by name.
         */
        public static int horizontal_spacing = 2130969150;
        /**
         * itemDescription (2130969185) and itemName (2130969194) are nine apart. They take indexes
         * 1 and 2 in ConfigItemView, so the array index cannot be computed from the value
         * difference.
         */
        public static int itemDescription = 2130969185;
        public static int itemName = 2130969194;
        /**
         * popBackground is 2130969512, but the other four pop* ids start at 2130969515, leaving a
         * gap of three. In the SpinnerEditText array, popBackground is index 0 and popMoreWidth is
         * index 1 even though their values differ by 3.
         */
        public static int popBackground = 2130969512;
        public static int popMoreWidth = 2130969515;
        public static int popShowChildNum = 2130969516;
        public static int popTextColor = 2130969517;
        public static int popTextSize = 2130969518;
        /**
         * Three consecutive ids, 2130969532 to 2130969534. They fill the CircularProgressView
         * array in the same order, so progColor, progWidth and progress take indexes 0, 1 and 2.
         */
        public static int progColor = 2130969532;
        public static int progWidth = 2130969533;
        public static int progress = 2130969534;
        /**
         * The six seg_* ids run unbroken from 2130969578 to 2130969583. The SegmentView array
         * lists them in this order; seg_text_size, for example, is 2130969578 + 5, at index 5.
         */
        public static int seg_left_bg = 2130969578;
        public static int seg_left_text = 2130969579;
        public static int seg_right_bg = 2130969580;
        public static int seg_right_text = 2130969581;
        public static int seg_text_color_list = 2130969582;
        public static int seg_text_size = 2130969583;
        /**
         * showHint (2130969609) is three below showRightIndicator (2130969612), which is directly
         * followed by showSwitch (2130969613). These three close out the ConfigItemView array at
         * indexes 3, 4 and 5.
         */
        public static int showHint = 2130969609;
        public static int showRightIndicator = 2130969612;
        public static int showSwitch = 2130969613;

        private attr() {}
    }

    /**
     * Fifty-two color ids. The first 46, colorAccent through color_server_red, form one contiguous
     * block from 2131099693 to 2131099738. After a gap come ic_launcher_background at 2131099798
     * and five selector_color_* ids from 2131100438 to 2131100442.
     */
    public static final class color {
        public static int colorAccent = 2131099693;
        public static int colorAnnounceBackground = 2131099694;
        public static int colorBgTutorial = 2131099695;
        public static int colorBlack = 2131099696;
        public static int colorBlackTwentyPercentOpacity = 2131099697;
        public static int colorBlue = 2131099698;
        public static int colorButtonDarkBlue = 2131099699;
        public static int colorButtonDisabledBlue = 2131099700;
        public static int colorButtonLightBlue = 2131099701;
        public static int colorButtonPressedBlue = 2131099702;
        public static int colorCircleIndicatorBlue = 2131099703;
        public static int colorCircleIndicatorGray = 2131099704;
        public static int colorConnectErrorText = 2131099705;
        public static int colorDarkGray = 2131099706;
        public static int colorGray = 2131099707;
        public static int colorGreen = 2131099708;
        public static int colorLightGrayDivider = 2131099709;
        public static int colorMainBackground = 2131099710;
        public static int colorMarkImportant = 2131099711;
        public static int colorMarkInfo = 2131099712;
        public static int colorMarkNotice = 2131099713;
        public static int colorMarkWarning = 2131099714;
        public static int colorMessageTimeBackground = 2131099715;
        public static int colorMoreDarkGray = 2131099716;
        public static int colorOrange = 2131099717;
        public static int colorPremiumBgStart = 2131099718;
        public static int colorPremiumMessage = 2131099719;
        public static int colorPremiumPositiveButtonBgNormalEnd = 2131099720;
        public static int colorPremiumPositiveButtonBgNormalStart = 2131099721;
        public static int colorPremiumPositiveButtonBgPressedEnd = 2131099722;
        public static int colorPremiumPositiveButtonBgPressedStart = 2131099723;
        public static int colorPremiumPositiveButtonText = 2131099724;
        /**
         * colorPrimary (2131099725) and colorPrimaryDark (2131099726) sit next to each other only
         * because of alphabetical order. Their adjacency says nothing about how the two relate.
         */
        public static int colorPrimary = 2131099725;
        public static int colorPrimaryDark = 2131099726;
        public static int colorRed = 2131099727;
        public static int colorRedPrompt = 2131099728;
        public static int colorSelectableItemBackground = 2131099729;
        public static int colorSolidGray = 2131099730;
        public static int colorTab = 2131099731;
        public static int colorTextGray = 2131099732;
        public static int colorThirdPartySignInButtonBgNormal = 2131099733;
        public static int colorThirdPartySignInButtonBgPressed = 2131099734;
        public static int colorTransparent = 2131099735;
        /**
         * colorWhite (2131099736) precedes colorWhiteTwentyPercentOpacity (2131099737) because a
         * name sorts before any longer name it is a prefix of. The same rule places colorBlack
         * directly before colorBlackTwentyPercentOpacity.
         */
        public static int colorWhite = 2131099736;
        public static int colorWhiteTwentyPercentOpacity = 2131099737;
        /**
         * Sorts after every camel-case colorX name because underscore (0x5F) has a higher
         * character code than any uppercase letter, for example W at 0x57. Its value, 2131099738,
         * closes the contiguous block.
         */
        public static int color_server_red = 2131099738;
        /**
         * Jumps 60 above color_server_red. The values between the two do not belong to any field
         * in this class.
         */
        public static int ic_launcher_background = 2131099798;
        /**
         * The five selector_color_* ids run unbroken from 2131100438 to 2131100442 and are the
         * largest color values. Drawable has separate selector_* entries whose values lie in a
         * different band, so a color selector id cannot be used where a drawable id is expected.
         */
        public static int selector_color_get_verification_code = 2131100438;
        public static int selector_color_item_flex_box_marks = 2131100439;
        public static int selector_color_tab = 2131100440;
        public static int selector_color_text_login_segment = 2131100441;
        public static int selector_color_text_servers_segment = 2131100442;

        private color() {}
    }

    /**
     * Holds one named dimension plus a run of 1280 px-prefixed entries. Together they are by far
     * the largest holder. Because it is initialized separately, its fields are only set up when
     * dimen is first accessed.
     */
    public static final class dimen {
        /**
         * 2131165281 lies 670 below the start of the px run. It is the only dimen value outside
         * that run, so code that walks the px range by value never reaches it.
         */
        public static int design_bottom_navigation_active_text_size = 2131165281;
        /**
         * The 1280 px entries, px1 through px1280, take the consecutive values 2131165951 to
         * 2131167230 in string order of their names, not numeric order. That gives px1 =
         * 2131165951, px10 = 2131165952, px100 = 2131165953 and px1000 = 2131165954. The suffix
         * number cannot be turned into an id by arithmetic, so refer to the field.
         */
        public static int px1 = 2131165951;
        /**
         * Second in the run. Everything beginning with px1, a total of 1 + 10 + 100 + 281 = 392
         * names, comes before px2.
         */
        public static int px10 = 2131165952;
        public static int px100 = 2131165953;
        /**
         * The four-digit names stop at px1280, so the px1xxx group holds 281 names (px1000 to
         * px1280). The same count explains where px129 and px2 land.
         */
        public static int px1000 = 2131165954;
        public static int px1001 = 2131165955;
        public static int px1002 = 2131165956;
        public static int px1003 = 2131165957;
        public static int px1004 = 2131165958;
        public static int px1005 = 2131165959;
        public static int px1006 = 2131165960;
        public static int px1007 = 2131165961;
        public static int px1008 = 2131165962;
        public static int px1009 = 2131165963;
        public static int px101 = 2131165964;
        public static int px1010 = 2131165965;
        public static int px1011 = 2131165966;
        public static int px1012 = 2131165967;
        public static int px1013 = 2131165968;
        public static int px1014 = 2131165969;
        public static int px1015 = 2131165970;
        public static int px1016 = 2131165971;
        public static int px1017 = 2131165972;
        public static int px1018 = 2131165973;
        public static int px1019 = 2131165974;
        public static int px102 = 2131165975;
        public static int px1020 = 2131165976;
        public static int px1021 = 2131165977;
        public static int px1022 = 2131165978;
        public static int px1023 = 2131165979;
        public static int px1024 = 2131165980;
        public static int px1025 = 2131165981;
        public static int px1026 = 2131165982;
        public static int px1027 = 2131165983;
        public static int px1028 = 2131165984;
        public static int px1029 = 2131165985;
        public static int px103 = 2131165986;
        public static int px1030 = 2131165987;
        public static int px1031 = 2131165988;
        public static int px1032 = 2131165989;
        public static int px1033 = 2131165990;
        public static int px1034 = 2131165991;
        public static int px1035 = 2131165992;
        public static int px1036 = 2131165993;
        public static int px1037 = 2131165994;
        public static int px1038 = 2131165995;
        public static int px1039 = 2131165996;
        public static int px104 = 2131165997;
        public static int px1040 = 2131165998;
        public static int px1041 = 2131165999;
        public static int px1042 = 2131166000;
        public static int px1043 = 2131166001;
        public static int px1044 = 2131166002;
        public static int px1045 = 2131166003;
        public static int px1046 = 2131166004;
        public static int px1047 = 2131166005;
        public static int px1048 = 2131166006;
        public static int px1049 = 2131166007;
        public static int px105 = 2131166008;
        public static int px1050 = 2131166009;
        public static int px1051 = 2131166010;
        public static int px1052 = 2131166011;
        public static int px1053 = 2131166012;
        public static int px1054 = 2131166013;
        public static int px1055 = 2131166014;
        public static int px1056 = 2131166015;
        public static int px1057 = 2131166016;
        public static int px1058 = 2131166017;
        public static int px1059 = 2131166018;
        public static int px106 = 2131166019;
        public static int px1060 = 2131166020;
        public static int px1061 = 2131166021;
        public static int px1062 = 2131166022;
        public static int px1063 = 2131166023;
        public static int px1064 = 2131166024;
        public static int px1065 = 2131166025;
        public static int px1066 = 2131166026;
        public static int px1067 = 2131166027;
        public static int px1068 = 2131166028;
        public static int px1069 = 2131166029;
        public static int px107 = 2131166030;
        public static int px1070 = 2131166031;
        public static int px1071 = 2131166032;
        public static int px1072 = 2131166033;
        public static int px1073 = 2131166034;
        public static int px1074 = 2131166035;
        public static int px1075 = 2131166036;
        public static int px1076 = 2131166037;
        public static int px1077 = 2131166038;
        public static int px1078 = 2131166039;
        public static int px1079 = 2131166040;
        public static int px108 = 2131166041;
        public static int px1080 = 2131166042;
        public static int px1081 = 2131166043;
        public static int px1082 = 2131166044;
        public static int px1083 = 2131166045;
        public static int px1084 = 2131166046;
        public static int px1085 = 2131166047;
        public static int px1086 = 2131166048;
        public static int px1087 = 2131166049;
        public static int px1088 = 2131166050;
        public static int px1089 = 2131166051;
        public static int px109 = 2131166052;
        public static int px1090 = 2131166053;
        public static int px1091 = 2131166054;
        public static int px1092 = 2131166055;
        public static int px1093 = 2131166056;
        public static int px1094 = 2131166057;
        public static int px1095 = 2131166058;
        public static int px1096 = 2131166059;
        public static int px1097 = 2131166060;
        public static int px1098 = 2131166061;
        public static int px1099 = 2131166062;
        public static int px11 = 2131166063;
        public static int px110 = 2131166064;
        public static int px1100 = 2131166065;
        public static int px1101 = 2131166066;
        public static int px1102 = 2131166067;
        public static int px1103 = 2131166068;
        public static int px1104 = 2131166069;
        public static int px1105 = 2131166070;
        public static int px1106 = 2131166071;
        public static int px1107 = 2131166072;
        public static int px1108 = 2131166073;
        public static int px1109 = 2131166074;
        public static int px111 = 2131166075;
        public static int px1110 = 2131166076;
        public static int px1111 = 2131166077;
        public static int px1112 = 2131166078;
        public static int px1113 = 2131166079;
        public static int px1114 = 2131166080;
        public static int px1115 = 2131166081;
        public static int px1116 = 2131166082;
        public static int px1117 = 2131166083;
        public static int px1118 = 2131166084;
        public static int px1119 = 2131166085;
        public static int px112 = 2131166086;
        public static int px1120 = 2131166087;
        public static int px1121 = 2131166088;
        public static int px1122 = 2131166089;
        public static int px1123 = 2131166090;
        public static int px1124 = 2131166091;
        public static int px1125 = 2131166092;
        public static int px1126 = 2131166093;
        public static int px1127 = 2131166094;
        public static int px1128 = 2131166095;
        public static int px1129 = 2131166096;
        public static int px113 = 2131166097;
        public static int px1130 = 2131166098;
        public static int px1131 = 2131166099;
        public static int px1132 = 2131166100;
        public static int px1133 = 2131166101;
        public static int px1134 = 2131166102;
        public static int px1135 = 2131166103;
        public static int px1136 = 2131166104;
        public static int px1137 = 2131166105;
        public static int px1138 = 2131166106;
        public static int px1139 = 2131166107;
        public static int px114 = 2131166108;
        public static int px1140 = 2131166109;
        public static int px1141 = 2131166110;
        public static int px1142 = 2131166111;
        public static int px1143 = 2131166112;
        public static int px1144 = 2131166113;
        public static int px1145 = 2131166114;
        public static int px1146 = 2131166115;
        public static int px1147 = 2131166116;
        public static int px1148 = 2131166117;
        public static int px1149 = 2131166118;
        public static int px115 = 2131166119;
        public static int px1150 = 2131166120;
        public static int px1151 = 2131166121;
        public static int px1152 = 2131166122;
        public static int px1153 = 2131166123;
        public static int px1154 = 2131166124;
        public static int px1155 = 2131166125;
        public static int px1156 = 2131166126;
        public static int px1157 = 2131166127;
        public static int px1158 = 2131166128;
        public static int px1159 = 2131166129;
        public static int px116 = 2131166130;
        public static int px1160 = 2131166131;
        public static int px1161 = 2131166132;
        public static int px1162 = 2131166133;
        public static int px1163 = 2131166134;
        public static int px1164 = 2131166135;
        public static int px1165 = 2131166136;
        public static int px1166 = 2131166137;
        public static int px1167 = 2131166138;
        public static int px1168 = 2131166139;
        public static int px1169 = 2131166140;
        public static int px117 = 2131166141;
        public static int px1170 = 2131166142;
        public static int px1171 = 2131166143;
        public static int px1172 = 2131166144;
        public static int px1173 = 2131166145;
        public static int px1174 = 2131166146;
        public static int px1175 = 2131166147;
        public static int px1176 = 2131166148;
        public static int px1177 = 2131166149;
        public static int px1178 = 2131166150;
        public static int px1179 = 2131166151;
        public static int px118 = 2131166152;
        public static int px1180 = 2131166153;
        public static int px1181 = 2131166154;
        public static int px1182 = 2131166155;
        public static int px1183 = 2131166156;
        public static int px1184 = 2131166157;
        public static int px1185 = 2131166158;
        public static int px1186 = 2131166159;
        public static int px1187 = 2131166160;
        public static int px1188 = 2131166161;
        public static int px1189 = 2131166162;
        public static int px119 = 2131166163;
        public static int px1190 = 2131166164;
        public static int px1191 = 2131166165;
        public static int px1192 = 2131166166;
        public static int px1193 = 2131166167;
        public static int px1194 = 2131166168;
        public static int px1195 = 2131166169;
        public static int px1196 = 2131166170;
        public static int px1197 = 2131166171;
        public static int px1198 = 2131166172;
        public static int px1199 = 2131166173;
        public static int px12 = 2131166174;
        public static int px120 = 2131166175;
        public static int px1200 = 2131166176;
        public static int px1201 = 2131166177;
        public static int px1202 = 2131166178;
        public static int px1203 = 2131166179;
        public static int px1204 = 2131166180;
        public static int px1205 = 2131166181;
        public static int px1206 = 2131166182;
        public static int px1207 = 2131166183;
        public static int px1208 = 2131166184;
        public static int px1209 = 2131166185;
        public static int px121 = 2131166186;
        public static int px1210 = 2131166187;
        public static int px1211 = 2131166188;
        public static int px1212 = 2131166189;
        public static int px1213 = 2131166190;
        public static int px1214 = 2131166191;
        public static int px1215 = 2131166192;
        public static int px1216 = 2131166193;
        public static int px1217 = 2131166194;
        public static int px1218 = 2131166195;
        public static int px1219 = 2131166196;
        public static int px122 = 2131166197;
        public static int px1220 = 2131166198;
        public static int px1221 = 2131166199;
        public static int px1222 = 2131166200;
        public static int px1223 = 2131166201;
        public static int px1224 = 2131166202;
        public static int px1225 = 2131166203;
        public static int px1226 = 2131166204;
        public static int px1227 = 2131166205;
        public static int px1228 = 2131166206;
        public static int px1229 = 2131166207;
        public static int px123 = 2131166208;
        public static int px1230 = 2131166209;
        public static int px1231 = 2131166210;
        public static int px1232 = 2131166211;
        public static int px1233 = 2131166212;
        public static int px1234 = 2131166213;
        public static int px1235 = 2131166214;
        public static int px1236 = 2131166215;
        public static int px1237 = 2131166216;
        public static int px1238 = 2131166217;
        public static int px1239 = 2131166218;
        public static int px124 = 2131166219;
        public static int px1240 = 2131166220;
        public static int px1241 = 2131166221;
        public static int px1242 = 2131166222;
        public static int px1243 = 2131166223;
        public static int px1244 = 2131166224;
        public static int px1245 = 2131166225;
        public static int px1246 = 2131166226;
        public static int px1247 = 2131166227;
        public static int px1248 = 2131166228;
        public static int px1249 = 2131166229;
        public static int px125 = 2131166230;
        public static int px1250 = 2131166231;
        public static int px1251 = 2131166232;
        public static int px1252 = 2131166233;
        public static int px1253 = 2131166234;
        public static int px1254 = 2131166235;
        public static int px1255 = 2131166236;
        public static int px1256 = 2131166237;
        public static int px1257 = 2131166238;
        public static int px1258 = 2131166239;
        public static int px1259 = 2131166240;
        public static int px126 = 2131166241;
        public static int px1260 = 2131166242;
        public static int px1261 = 2131166243;
        public static int px1262 = 2131166244;
        public static int px1263 = 2131166245;
        public static int px1264 = 2131166246;
        public static int px1265 = 2131166247;
        public static int px1266 = 2131166248;
        public static int px1267 = 2131166249;
        public static int px1268 = 2131166250;
        public static int px1269 = 2131166251;
        public static int px127 = 2131166252;
        public static int px1270 = 2131166253;
        public static int px1271 = 2131166254;
        public static int px1272 = 2131166255;
        public static int px1273 = 2131166256;
        public static int px1274 = 2131166257;
        public static int px1275 = 2131166258;
        public static int px1276 = 2131166259;
        public static int px1277 = 2131166260;
        public static int px1278 = 2131166261;
        public static int px1279 = 2131166262;
        /**
         * px128 (2131166263) is followed by px1280 (2131166264). That is the largest suffix, since
         * no px1281 to px1289 exist.
         */
        public static int px128 = 2131166263;
        public static int px1280 = 2131166264;
        /**
         * px129 (2131166265) follows px1280 directly because px1281 and later are absent. Its
         * value is exactly one more than px1280's.
         */
        public static int px129 = 2131166265;
        public static int px13 = 2131166266;
        public static int px130 = 2131166267;
        public static int px131 = 2131166268;
        public static int px132 = 2131166269;
        public static int px133 = 2131166270;
        public static int px134 = 2131166271;
        public static int px135 = 2131166272;
        public static int px136 = 2131166273;
        public static int px137 = 2131166274;
        public static int px138 = 2131166275;
        public static int px139 = 2131166276;
        public static int px14 = 2131166277;
        public static int px140 = 2131166278;
        public static int px141 = 2131166279;
        public static int px142 = 2131166280;
        public static int px143 = 2131166281;
        public static int px144 = 2131166282;
        public static int px145 = 2131166283;
        public static int px146 = 2131166284;
        public static int px147 = 2131166285;
        public static int px148 = 2131166286;
        public static int px149 = 2131166287;
        public static int px15 = 2131166288;
        public static int px150 = 2131166289;
        public static int px151 = 2131166290;
        public static int px152 = 2131166291;
        public static int px153 = 2131166292;
        public static int px154 = 2131166293;
        public static int px155 = 2131166294;
        public static int px156 = 2131166295;
        public static int px157 = 2131166296;
        public static int px158 = 2131166297;
        public static int px159 = 2131166298;
        public static int px16 = 2131166299;
        public static int px160 = 2131166300;
        public static int px161 = 2131166301;
        public static int px162 = 2131166302;
        public static int px163 = 2131166303;
        public static int px164 = 2131166304;
        public static int px165 = 2131166305;
        public static int px166 = 2131166306;
        public static int px167 = 2131166307;
        public static int px168 = 2131166308;
        public static int px169 = 2131166309;
        public static int px17 = 2131166310;
        public static int px170 = 2131166311;
        public static int px171 = 2131166312;
        public static int px172 = 2131166313;
        public static int px173 = 2131166314;
        public static int px174 = 2131166315;
        public static int px175 = 2131166316;
        public static int px176 = 2131166317;
        public static int px177 = 2131166318;
        public static int px178 = 2131166319;
        public static int px179 = 2131166320;
        public static int px18 = 2131166321;
        public static int px180 = 2131166322;
        public static int px181 = 2131166323;
        public static int px182 = 2131166324;
        public static int px183 = 2131166325;
        public static int px184 = 2131166326;
        public static int px185 = 2131166327;
        public static int px186 = 2131166328;
        public static int px187 = 2131166329;
        public static int px188 = 2131166330;
        public static int px189 = 2131166331;
        public static int px19 = 2131166332;
        public static int px190 = 2131166333;
        public static int px191 = 2131166334;
        public static int px192 = 2131166335;
        public static int px193 = 2131166336;
        public static int px194 = 2131166337;
        public static int px195 = 2131166338;
        public static int px196 = 2131166339;
        public static int px197 = 2131166340;
        public static int px198 = 2131166341;
        public static int px199 = 2131166342;
        /**
         * px2 is 2131166343, which is 392 above px1 and immediately after px199 at 2131166342. It
         * confirms that the number in a name does not predict the id: px2 - px1 = 392, not 1.
         */
        public static int px2 = 2131166343;
        public static int px20 = 2131166344;
        public static int px200 = 2131166345;
        public static int px201 = 2131166346;
        public static int px202 = 2131166347;
        public static int px203 = 2131166348;
        public static int px204 = 2131166349;
        public static int px205 = 2131166350;
        public static int px206 = 2131166351;
        public static int px207 = 2131166352;
        public static int px208 = 2131166353;
        public static int px209 = 2131166354;
        public static int px21 = 2131166355;
        public static int px210 = 2131166356;
        public static int px211 = 2131166357;
        public static int px212 = 2131166358;
        public static int px213 = 2131166359;
        public static int px214 = 2131166360;
        public static int px215 = 2131166361;
        public static int px216 = 2131166362;
        public static int px217 = 2131166363;
        public static int px218 = 2131166364;
        public static int px219 = 2131166365;
        public static int px22 = 2131166366;
        public static int px220 = 2131166367;
        public static int px221 = 2131166368;
        public static int px222 = 2131166369;
        public static int px223 = 2131166370;
        public static int px224 = 2131166371;
        public static int px225 = 2131166372;
        public static int px226 = 2131166373;
        public static int px227 = 2131166374;
        public static int px228 = 2131166375;
        public static int px229 = 2131166376;
        public static int px23 = 2131166377;
        public static int px230 = 2131166378;
        public static int px231 = 2131166379;
        public static int px232 = 2131166380;
        public static int px233 = 2131166381;
        public static int px234 = 2131166382;
        public static int px235 = 2131166383;
        public static int px236 = 2131166384;
        public static int px237 = 2131166385;
        public static int px238 = 2131166386;
        public static int px239 = 2131166387;
        public static int px24 = 2131166388;
        public static int px240 = 2131166389;
        public static int px241 = 2131166390;
        public static int px242 = 2131166391;
        public static int px243 = 2131166392;
        public static int px244 = 2131166393;
        public static int px245 = 2131166394;
        public static int px246 = 2131166395;
        public static int px247 = 2131166396;
        public static int px248 = 2131166397;
        public static int px249 = 2131166398;
        public static int px25 = 2131166399;
        public static int px250 = 2131166400;
        public static int px251 = 2131166401;
        public static int px252 = 2131166402;
        public static int px253 = 2131166403;
        public static int px254 = 2131166404;
        public static int px255 = 2131166405;
        public static int px256 = 2131166406;
        public static int px257 = 2131166407;
        public static int px258 = 2131166408;
        public static int px259 = 2131166409;
        public static int px26 = 2131166410;
        public static int px260 = 2131166411;
        public static int px261 = 2131166412;
        public static int px262 = 2131166413;
        public static int px263 = 2131166414;
        public static int px264 = 2131166415;
        public static int px265 = 2131166416;
        public static int px266 = 2131166417;
        public static int px267 = 2131166418;
        public static int px268 = 2131166419;
        public static int px269 = 2131166420;
        public static int px27 = 2131166421;
        public static int px270 = 2131166422;
        public static int px271 = 2131166423;
        public static int px272 = 2131166424;
        public static int px273 = 2131166425;
        public static int px274 = 2131166426;
        public static int px275 = 2131166427;
        public static int px276 = 2131166428;
        public static int px277 = 2131166429;
        public static int px278 = 2131166430;
        public static int px279 = 2131166431;
        public static int px28 = 2131166432;
        public static int px280 = 2131166433;
        public static int px281 = 2131166434;
        public static int px282 = 2131166435;
        public static int px283 = 2131166436;
        public static int px284 = 2131166437;
        public static int px285 = 2131166438;
        public static int px286 = 2131166439;
        public static int px287 = 2131166440;
        public static int px288 = 2131166441;
        public static int px289 = 2131166442;
        public static int px29 = 2131166443;
        public static int px290 = 2131166444;
        public static int px291 = 2131166445;
        public static int px292 = 2131166446;
        public static int px293 = 2131166447;
        public static int px294 = 2131166448;
        public static int px295 = 2131166449;
        public static int px296 = 2131166450;
        public static int px297 = 2131166451;
        public static int px298 = 2131166452;
        public static int px299 = 2131166453;
        /**
         * px3 is 2131166454, which is 111 above px2. That covers px2 itself plus the 10 px2x and
         * 100 px2xx names, since no four-digit name begins with 2.
         */
        public static int px3 = 2131166454;
        public static int px30 = 2131166455;
        public static int px300 = 2131166456;
        public static int px301 = 2131166457;
        public static int px302 = 2131166458;
        public static int px303 = 2131166459;
        public static int px304 = 2131166460;
        public static int px305 = 2131166461;
        public static int px306 = 2131166462;
        public static int px307 = 2131166463;
        public static int px308 = 2131166464;
        public static int px309 = 2131166465;
        public static int px31 = 2131166466;
        public static int px310 = 2131166467;
        public static int px311 = 2131166468;
        public static int px312 = 2131166469;
        public static int px313 = 2131166470;
        public static int px314 = 2131166471;
        public static int px315 = 2131166472;
        public static int px316 = 2131166473;
        public static int px317 = 2131166474;
        public static int px318 = 2131166475;
        public static int px319 = 2131166476;
        public static int px32 = 2131166477;
        public static int px320 = 2131166478;
        public static int px321 = 2131166479;
        public static int px322 = 2131166480;
        public static int px323 = 2131166481;
        public static int px324 = 2131166482;
        public static int px325 = 2131166483;
        public static int px326 = 2131166484;
        public static int px327 = 2131166485;
        public static int px328 = 2131166486;
        public static int px329 = 2131166487;
        public static int px33 = 2131166488;
        public static int px330 = 2131166489;
        public static int px331 = 2131166490;
        public static int px332 = 2131166491;
        public static int px333 = 2131166492;
        public static int px334 = 2131166493;
        public static int px335 = 2131166494;
        public static int px336 = 2131166495;
        public static int px337 = 2131166496;
        public static int px338 = 2131166497;
        public static int px339 = 2131166498;
        public static int px34 = 2131166499;
        public static int px340 = 2131166500;
        public static int px341 = 2131166501;
        public static int px342 = 2131166502;
        public static int px343 = 2131166503;
        public static int px344 = 2131166504;
        public static int px345 = 2131166505;
        public static int px346 = 2131166506;
        public static int px347 = 2131166507;
        public static int px348 = 2131166508;
        public static int px349 = 2131166509;
        public static int px35 = 2131166510;
        public static int px350 = 2131166511;
        public static int px351 = 2131166512;
        public static int px352 = 2131166513;
        public static int px353 = 2131166514;
        public static int px354 = 2131166515;
        public static int px355 = 2131166516;
        public static int px356 = 2131166517;
        public static int px357 = 2131166518;
        public static int px358 = 2131166519;
        public static int px359 = 2131166520;
        public static int px36 = 2131166521;
        public static int px360 = 2131166522;
        public static int px361 = 2131166523;
        public static int px362 = 2131166524;
        public static int px363 = 2131166525;
        public static int px364 = 2131166526;
        public static int px365 = 2131166527;
        public static int px366 = 2131166528;
        public static int px367 = 2131166529;
        public static int px368 = 2131166530;
        public static int px369 = 2131166531;
        public static int px37 = 2131166532;
        public static int px370 = 2131166533;
        public static int px371 = 2131166534;
        public static int px372 = 2131166535;
        public static int px373 = 2131166536;
        public static int px374 = 2131166537;
        public static int px375 = 2131166538;
        public static int px376 = 2131166539;
        public static int px377 = 2131166540;
        public static int px378 = 2131166541;
        public static int px379 = 2131166542;
        public static int px38 = 2131166543;
        public static int px380 = 2131166544;
        public static int px381 = 2131166545;
        public static int px382 = 2131166546;
        public static int px383 = 2131166547;
        public static int px384 = 2131166548;
        public static int px385 = 2131166549;
        public static int px386 = 2131166550;
        public static int px387 = 2131166551;
        public static int px388 = 2131166552;
        public static int px389 = 2131166553;
        public static int px39 = 2131166554;
        public static int px390 = 2131166555;
        public static int px391 = 2131166556;
        public static int px392 = 2131166557;
        public static int px393 = 2131166558;
        public static int px394 = 2131166559;
        public static int px395 = 2131166560;
        public static int px396 = 2131166561;
        public static int px397 = 2131166562;
        public static int px398 = 2131166563;
        public static int px399 = 2131166564;
        public static int px4 = 2131166565;
        public static int px40 = 2131166566;
        public static int px400 = 2131166567;
        public static int px401 = 2131166568;
        public static int px402 = 2131166569;
        public static int px403 = 2131166570;
        public static int px404 = 2131166571;
        public static int px405 = 2131166572;
        public static int px406 = 2131166573;
        public static int px407 = 2131166574;
        public static int px408 = 2131166575;
        public static int px409 = 2131166576;
        public static int px41 = 2131166577;
        public static int px410 = 2131166578;
        public static int px411 = 2131166579;
        public static int px412 = 2131166580;
        public static int px413 = 2131166581;
        public static int px414 = 2131166582;
        public static int px415 = 2131166583;
        public static int px416 = 2131166584;
        public static int px417 = 2131166585;
        public static int px418 = 2131166586;
        public static int px419 = 2131166587;
        public static int px42 = 2131166588;
        public static int px420 = 2131166589;
        public static int px421 = 2131166590;
        public static int px422 = 2131166591;
        public static int px423 = 2131166592;
        public static int px424 = 2131166593;
        public static int px425 = 2131166594;
        public static int px426 = 2131166595;
        public static int px427 = 2131166596;
        public static int px428 = 2131166597;
        public static int px429 = 2131166598;
        public static int px43 = 2131166599;
        public static int px430 = 2131166600;
        public static int px431 = 2131166601;
        public static int px432 = 2131166602;
        public static int px433 = 2131166603;
        public static int px434 = 2131166604;
        public static int px435 = 2131166605;
        public static int px436 = 2131166606;
        public static int px437 = 2131166607;
        public static int px438 = 2131166608;
        public static int px439 = 2131166609;
        public static int px44 = 2131166610;
        public static int px440 = 2131166611;
        public static int px441 = 2131166612;
        public static int px442 = 2131166613;
        public static int px443 = 2131166614;
        public static int px444 = 2131166615;
        public static int px445 = 2131166616;
        public static int px446 = 2131166617;
        public static int px447 = 2131166618;
        public static int px448 = 2131166619;
        public static int px449 = 2131166620;
        public static int px45 = 2131166621;
        public static int px450 = 2131166622;
        public static int px451 = 2131166623;
        public static int px452 = 2131166624;
        public static int px453 = 2131166625;
        public static int px454 = 2131166626;
        public static int px455 = 2131166627;
        public static int px456 = 2131166628;
        public static int px457 = 2131166629;
        public static int px458 = 2131166630;
        public static int px459 = 2131166631;
        public static int px46 = 2131166632;
        public static int px460 = 2131166633;
        public static int px461 = 2131166634;
        public static int px462 = 2131166635;
        public static int px463 = 2131166636;
        public static int px464 = 2131166637;
        public static int px465 = 2131166638;
        public static int px466 = 2131166639;
        public static int px467 = 2131166640;
        public static int px468 = 2131166641;
        public static int px469 = 2131166642;
        public static int px47 = 2131166643;
        public static int px470 = 2131166644;
        public static int px471 = 2131166645;
        public static int px472 = 2131166646;
        public static int px473 = 2131166647;
        public static int px474 = 2131166648;
        public static int px475 = 2131166649;
        public static int px476 = 2131166650;
        public static int px477 = 2131166651;
        public static int px478 = 2131166652;
        public static int px479 = 2131166653;
        public static int px48 = 2131166654;
        public static int px480 = 2131166655;
        public static int px481 = 2131166656;
        public static int px482 = 2131166657;
        public static int px483 = 2131166658;
        public static int px484 = 2131166659;
        public static int px485 = 2131166660;
        public static int px486 = 2131166661;
        public static int px487 = 2131166662;
        public static int px488 = 2131166663;
        public static int px489 = 2131166664;
        public static int px49 = 2131166665;
        public static int px490 = 2131166666;
        public static int px491 = 2131166667;
        public static int px492 = 2131166668;
        public static int px493 = 2131166669;
        public static int px494 = 2131166670;
        public static int px495 = 2131166671;
        public static int px496 = 2131166672;
        public static int px497 = 2131166673;
        public static int px498 = 2131166674;
        public static int px499 = 2131166675;
        public static int px5 = 2131166676;
        public static int px50 = 2131166677;
        public static int px500 = 2131166678;
        public static int px501 = 2131166679;
        public static int px502 = 2131166680;
        public static int px503 = 2131166681;
        public static int px504 = 2131166682;
        public static int px505 = 2131166683;
        public static int px506 = 2131166684;
        public static int px507 = 2131166685;
        public static int px508 = 2131166686;
        public static int px509 = 2131166687;
        public static int px51 = 2131166688;
        public static int px510 = 2131166689;
        public static int px511 = 2131166690;
        public static int px512 = 2131166691;
        public static int px513 = 2131166692;
        public static int px514 = 2131166693;
        public static int px515 = 2131166694;
        public static int px516 = 2131166695;
        public static int px517 = 2131166696;
        public static int px518 = 2131166697;
        public static int px519 = 2131166698;
        public static int px52 = 2131166699;
        public static int px520 = 2131166700;
        public static int px521 = 2131166701;
        public static int px522 = 2131166702;
        public static int px523 = 2131166703;
        public static int px524 = 2131166704;
        public static int px525 = 2131166705;
        public static int px526 = 2131166706;
        public static int px527 = 2131166707;
        public static int px528 = 2131166708;
        public static int px529 = 2131166709;
        public static int px53 = 2131166710;
        public static int px530 = 2131166711;
        public static int px531 = 2131166712;
        public static int px532 = 2131166713;
        public static int px533 = 2131166714;
        public static int px534 = 2131166715;
        public static int px535 = 2131166716;
        public static int px536 = 2131166717;
        public static int px537 = 2131166718;
        public static int px538 = 2131166719;
        public static int px539 = 2131166720;
        public static int px54 = 2131166721;
        public static int px540 = 2131166722;
        public static int px541 = 2131166723;
        public static int px542 = 2131166724;
        public static int px543 = 2131166725;
        public static int px544 = 2131166726;
        public static int px545 = 2131166727;
        public static int px546 = 2131166728;
        public static int px547 = 2131166729;
        public static int px548 = 2131166730;
        public static int px549 = 2131166731;
        public static int px55 = 2131166732;
        public static int px550 = 2131166733;
        public static int px551 = 2131166734;
        public static int px552 = 2131166735;
        public static int px553 = 2131166736;
        public static int px554 = 2131166737;
        public static int px555 = 2131166738;
        public static int px556 = 2131166739;
        public static int px557 = 2131166740;
        public static int px558 = 2131166741;
        public static int px559 = 2131166742;
        public static int px56 = 2131166743;
        public static int px560 = 2131166744;
        public static int px561 = 2131166745;
        public static int px562 = 2131166746;
        public static int px563 = 2131166747;
        public static int px564 = 2131166748;
        public static int px565 = 2131166749;
        public static int px566 = 2131166750;
        public static int px567 = 2131166751;
        public static int px568 = 2131166752;
        public static int px569 = 2131166753;
        public static int px57 = 2131166754;
        public static int px570 = 2131166755;
        public static int px571 = 2131166756;
        public static int px572 = 2131166757;
        public static int px573 = 2131166758;
        public static int px574 = 2131166759;
        public static int px575 = 2131166760;
        public static int px576 = 2131166761;
        public static int px577 = 2131166762;
        public static int px578 = 2131166763;
        public static int px579 = 2131166764;
        public static int px58 = 2131166765;
        public static int px580 = 2131166766;
        public static int px581 = 2131166767;
        public static int px582 = 2131166768;
        public static int px583 = 2131166769;
        public static int px584 = 2131166770;
        public static int px585 = 2131166771;
        public static int px586 = 2131166772;
        public static int px587 = 2131166773;
        public static int px588 = 2131166774;
        public static int px589 = 2131166775;
        public static int px59 = 2131166776;
        public static int px590 = 2131166777;
        public static int px591 = 2131166778;
        public static int px592 = 2131166779;
        public static int px593 = 2131166780;
        public static int px594 = 2131166781;
        public static int px595 = 2131166782;
        public static int px596 = 2131166783;
        public static int px597 = 2131166784;
        public static int px598 = 2131166785;
        public static int px599 = 2131166786;
        public static int px6 = 2131166787;
        public static int px60 = 2131166788;
        public static int px600 = 2131166789;
        public static int px601 = 2131166790;
        public static int px602 = 2131166791;
        public static int px603 = 2131166792;
        public static int px604 = 2131166793;
        public static int px605 = 2131166794;
        public static int px606 = 2131166795;
        public static int px607 = 2131166796;
        public static int px608 = 2131166797;
        public static int px609 = 2131166798;
        public static int px61 = 2131166799;
        public static int px610 = 2131166800;
        public static int px611 = 2131166801;
        public static int px612 = 2131166802;
        public static int px613 = 2131166803;
        public static int px614 = 2131166804;
        public static int px615 = 2131166805;
        public static int px616 = 2131166806;
        public static int px617 = 2131166807;
        public static int px618 = 2131166808;
        public static int px619 = 2131166809;
        public static int px62 = 2131166810;
        public static int px620 = 2131166811;
        public static int px621 = 2131166812;
        public static int px622 = 2131166813;
        public static int px623 = 2131166814;
        public static int px624 = 2131166815;
        public static int px625 = 2131166816;
        public static int px626 = 2131166817;
        public static int px627 = 2131166818;
        public static int px628 = 2131166819;
        public static int px629 = 2131166820;
        public static int px63 = 2131166821;
        public static int px630 = 2131166822;
        public static int px631 = 2131166823;
        public static int px632 = 2131166824;
        public static int px633 = 2131166825;
        public static int px634 = 2131166826;
        public static int px635 = 2131166827;
        public static int px636 = 2131166828;
        public static int px637 = 2131166829;
        public static int px638 = 2131166830;
        public static int px639 = 2131166831;
        public static int px64 = 2131166832;
        public static int px640 = 2131166833;
        public static int px641 = 2131166834;
        public static int px642 = 2131166835;
        public static int px643 = 2131166836;
        public static int px644 = 2131166837;
        public static int px645 = 2131166838;
        public static int px646 = 2131166839;
        public static int px647 = 2131166840;
        public static int px648 = 2131166841;
        public static int px649 = 2131166842;
        public static int px65 = 2131166843;
        public static int px650 = 2131166844;
        public static int px651 = 2131166845;
        public static int px652 = 2131166846;
        public static int px653 = 2131166847;
        public static int px654 = 2131166848;
        public static int px655 = 2131166849;
        public static int px656 = 2131166850;
        public static int px657 = 2131166851;
        public static int px658 = 2131166852;
        public static int px659 = 2131166853;
        public static int px66 = 2131166854;
        public static int px660 = 2131166855;
        public static int px661 = 2131166856;
        public static int px662 = 2131166857;
        public static int px663 = 2131166858;
        public static int px664 = 2131166859;
        public static int px665 = 2131166860;
        public static int px666 = 2131166861;
        public static int px667 = 2131166862;
        public static int px668 = 2131166863;
        public static int px669 = 2131166864;
        public static int px67 = 2131166865;
        public static int px670 = 2131166866;
        public static int px671 = 2131166867;
        public static int px672 = 2131166868;
        public static int px673 = 2131166869;
        public static int px674 = 2131166870;
        public static int px675 = 2131166871;
        public static int px676 = 2131166872;
        public static int px677 = 2131166873;
        public static int px678 = 2131166874;
        public static int px679 = 2131166875;
        public static int px68 = 2131166876;
        public static int px680 = 2131166877;
        public static int px681 = 2131166878;
        public static int px682 = 2131166879;
        public static int px683 = 2131166880;
        public static int px684 = 2131166881;
        public static int px685 = 2131166882;
        public static int px686 = 2131166883;
        public static int px687 = 2131166884;
        public static int px688 = 2131166885;
        public static int px689 = 2131166886;
        public static int px69 = 2131166887;
        public static int px690 = 2131166888;
        public static int px691 = 2131166889;
        public static int px692 = 2131166890;
        public static int px693 = 2131166891;
        public static int px694 = 2131166892;
        public static int px695 = 2131166893;
        public static int px696 = 2131166894;
        public static int px697 = 2131166895;
        public static int px698 = 2131166896;
        public static int px699 = 2131166897;
        public static int px7 = 2131166898;
        public static int px70 = 2131166899;
        public static int px700 = 2131166900;
        public static int px701 = 2131166901;
        public static int px702 = 2131166902;
        public static int px703 = 2131166903;
        public static int px704 = 2131166904;
        public static int px705 = 2131166905;
        public static int px706 = 2131166906;
        public static int px707 = 2131166907;
        public static int px708 = 2131166908;
        public static int px709 = 2131166909;
        public static int px71 = 2131166910;
        public static int px710 = 2131166911;
        public static int px711 = 2131166912;
        public static int px712 = 2131166913;
        public static int px713 = 2131166914;
        public static int px714 = 2131166915;
        public static int px715 = 2131166916;
        public static int px716 = 2131166917;
        public static int px717 = 2131166918;
        public static int px718 = 2131166919;
        public static int px719 = 2131166920;
        public static int px72 = 2131166921;
        public static int px720 = 2131166922;
        public static int px721 = 2131166923;
        public static int px722 = 2131166924;
        public static int px723 = 2131166925;
        public static int px724 = 2131166926;
        public static int px725 = 2131166927;
        public static int px726 = 2131166928;
        public static int px727 = 2131166929;
        public static int px728 = 2131166930;
        public static int px729 = 2131166931;
        public static int px73 = 2131166932;
        public static int px730 = 2131166933;
        public static int px731 = 2131166934;
        public static int px732 = 2131166935;
        public static int px733 = 2131166936;
        public static int px734 = 2131166937;
        public static int px735 = 2131166938;
        public static int px736 = 2131166939;
        public static int px737 = 2131166940;
        public static int px738 = 2131166941;
        public static int px739 = 2131166942;
        public static int px74 = 2131166943;
        public static int px740 = 2131166944;
        public static int px741 = 2131166945;
        public static int px742 = 2131166946;
        public static int px743 = 2131166947;
        public static int px744 = 2131166948;
        public static int px745 = 2131166949;
        public static int px746 = 2131166950;
        public static int px747 = 2131166951;
        public static int px748 = 2131166952;
        public static int px749 = 2131166953;
        public static int px75 = 2131166954;
        public static int px750 = 2131166955;
        public static int px751 = 2131166956;
        public static int px752 = 2131166957;
        public static int px753 = 2131166958;
        public static int px754 = 2131166959;
        public static int px755 = 2131166960;
        public static int px756 = 2131166961;
        public static int px757 = 2131166962;
        public static int px758 = 2131166963;
        public static int px759 = 2131166964;
        public static int px76 = 2131166965;
        public static int px760 = 2131166966;
        public static int px761 = 2131166967;
        public static int px762 = 2131166968;
        public static int px763 = 2131166969;
        public static int px764 = 2131166970;
        public static int px765 = 2131166971;
        public static int px766 = 2131166972;
        public static int px767 = 2131166973;
        public static int px768 = 2131166974;
        public static int px769 = 2131166975;
        public static int px77 = 2131166976;
        public static int px770 = 2131166977;
        public static int px771 = 2131166978;
        public static int px772 = 2131166979;
        public static int px773 = 2131166980;
        public static int px774 = 2131166981;
        public static int px775 = 2131166982;
        public static int px776 = 2131166983;
        public static int px777 = 2131166984;
        public static int px778 = 2131166985;
        public static int px779 = 2131166986;
        public static int px78 = 2131166987;
        public static int px780 = 2131166988;
        public static int px781 = 2131166989;
        public static int px782 = 2131166990;
        public static int px783 = 2131166991;
        public static int px784 = 2131166992;
        public static int px785 = 2131166993;
        public static int px786 = 2131166994;
        public static int px787 = 2131166995;
        public static int px788 = 2131166996;
        public static int px789 = 2131166997;
        public static int px79 = 2131166998;
        public static int px790 = 2131166999;
        public static int px791 = 2131167000;
        public static int px792 = 2131167001;
        public static int px793 = 2131167002;
        public static int px794 = 2131167003;
        public static int px795 = 2131167004;
        public static int px796 = 2131167005;
        public static int px797 = 2131167006;
        public static int px798 = 2131167007;
        public static int px799 = 2131167008;
        /**
         * px8 is 2131167009. Every name from px2 to px9 is followed by exactly 110 longer names,
         * so each single-digit entry is 111 above the one before: 2131166343 + 6 × 111 =
         * 2131167009.
         */
        public static int px8 = 2131167009;
        public static int px80 = 2131167010;
        public static int px800 = 2131167011;
        public static int px801 = 2131167012;
        public static int px802 = 2131167013;
        public static int px803 = 2131167014;
        public static int px804 = 2131167015;
        public static int px805 = 2131167016;
        public static int px806 = 2131167017;
        public static int px807 = 2131167018;
        public static int px808 = 2131167019;
        public static int px809 = 2131167020;
        public static int px81 = 2131167021;
        public static int px810 = 2131167022;
        public static int px811 = 2131167023;
        public static int px812 = 2131167024;
        public static int px813 = 2131167025;
        public static int px814 = 2131167026;
        public static int px815 = 2131167027;
        public static int px816 = 2131167028;
        public static int px817 = 2131167029;
        public static int px818 = 2131167030;
        public static int px819 = 2131167031;
        public static int px82 = 2131167032;
        public static int px820 = 2131167033;
        public static int px821 = 2131167034;
        public static int px822 = 2131167035;
        public static int px823 = 2131167036;
        public static int px824 = 2131167037;
        public static int px825 = 2131167038;
        public static int px826 = 2131167039;
        public static int px827 = 2131167040;
        public static int px828 = 2131167041;
        public static int px829 = 2131167042;
        public static int px83 = 2131167043;
        public static int px830 = 2131167044;
        public static int px831 = 2131167045;
        public static int px832 = 2131167046;
        public static int px833 = 2131167047;
        public static int px834 = 2131167048;
        public static int px835 = 2131167049;
        public static int px836 = 2131167050;
        public static int px837 = 2131167051;
        public static int px838 = 2131167052;
        public static int px839 = 2131167053;
        public static int px84 = 2131167054;
        public static int px840 = 2131167055;
        public static int px841 = 2131167056;
        public static int px842 = 2131167057;
        public static int px843 = 2131167058;
        public static int px844 = 2131167059;
        public static int px845 = 2131167060;
        public static int px846 = 2131167061;
        public static int px847 = 2131167062;
        public static int px848 = 2131167063;
        public static int px849 = 2131167064;
        public static int px85 = 2131167065;
        public static int px850 = 2131167066;
        public static int px851 = 2131167067;
        public static int px852 = 2131167068;
        public static int px853 = 2131167069;
        public static int px854 = 2131167070;
        public static int px855 = 2131167071;
        public static int px856 = 2131167072;
        public static int px857 = 2131167073;
        public static int px858 = 2131167074;
        public static int px859 = 2131167075;
        public static int px86 = 2131167076;
        public static int px860 = 2131167077;
        public static int px861 = 2131167078;
        public static int px862 = 2131167079;
        public static int px863 = 2131167080;
        public static int px864 = 2131167081;
        public static int px865 = 2131167082;
        public static int px866 = 2131167083;
        public static int px867 = 2131167084;
        public static int px868 = 2131167085;
        public static int px869 = 2131167086;
        public static int px87 = 2131167087;
        public static int px870 = 2131167088;
        public static int px871 = 2131167089;
        public static int px872 = 2131167090;
        public static int px873 = 2131167091;
        public static int px874 = 2131167092;
        public static int px875 = 2131167093;
        public static int px876 = 2131167094;
        public static int px877 = 2131167095;
        public static int px878 = 2131167096;
        public static int px879 = 2131167097;
        public static int px88 = 2131167098;
        public static int px880 = 2131167099;
        public static int px881 = 2131167100;
        public static int px882 = 2131167101;
        public static int px883 = 2131167102;
        public static int px884 = 2131167103;
        public static int px885 = 2131167104;
        public static int px886 = 2131167105;
        public static int px887 = 2131167106;
        public static int px888 = 2131167107;
        public static int px889 = 2131167108;
        public static int px89 = 2131167109;
        public static int px890 = 2131167110;
        public static int px891 = 2131167111;
        public static int px892 = 2131167112;
        public static int px893 = 2131167113;
        public static int px894 = 2131167114;
        public static int px895 = 2131167115;
        public static int px896 = 2131167116;
        public static int px897 = 2131167117;
        public static int px898 = 2131167118;
        public static int px899 = 2131167119;
        /**
         * px9 is 2131167120, the last single-digit entry. Its block of 111 names ends the run.
         */
        public static int px9 = 2131167120;
        public static int px90 = 2131167121;
        public static int px900 = 2131167122;
        public static int px901 = 2131167123;
        public static int px902 = 2131167124;
        public static int px903 = 2131167125;
        public static int px904 = 2131167126;
        public static int px905 = 2131167127;
        public static int px906 = 2131167128;
        public static int px907 = 2131167129;
        public static int px908 = 2131167130;
        public static int px909 = 2131167131;
        public static int px91 = 2131167132;
        public static int px910 = 2131167133;
        public static int px911 = 2131167134;
        public static int px912 = 2131167135;
        public static int px913 = 2131167136;
        public static int px914 = 2131167137;
        public static int px915 = 2131167138;
        public static int px916 = 2131167139;
        public static int px917 = 2131167140;
        public static int px918 = 2131167141;
        public static int px919 = 2131167142;
        public static int px92 = 2131167143;
        public static int px920 = 2131167144;
        public static int px921 = 2131167145;
        public static int px922 = 2131167146;
        public static int px923 = 2131167147;
        public static int px924 = 2131167148;
        public static int px925 = 2131167149;
        public static int px926 = 2131167150;
        public static int px927 = 2131167151;
        public static int px928 = 2131167152;
        public static int px929 = 2131167153;
        public static int px93 = 2131167154;
        public static int px930 = 2131167155;
        public static int px931 = 2131167156;
        public static int px932 = 2131167157;
        public static int px933 = 2131167158;
        public static int px934 = 2131167159;
        public static int px935 = 2131167160;
        public static int px936 = 2131167161;
        public static int px937 = 2131167162;
        public static int px938 = 2131167163;
        public static int px939 = 2131167164;
        public static int px94 = 2131167165;
        public static int px940 = 2131167166;
        public static int px941 = 2131167167;
        public static int px942 = 2131167168;
        public static int px943 = 2131167169;
        public static int px944 = 2131167170;
        public static int px945 = 2131167171;
        public static int px946 = 2131167172;
        public static int px947 = 2131167173;
        public static int px948 = 2131167174;
        public static int px949 = 2131167175;
        public static int px95 = 2131167176;
        public static int px950 = 2131167177;
        public static int px951 = 2131167178;
        public static int px952 = 2131167179;
        public static int px953 = 2131167180;
        public static int px954 = 2131167181;
        public static int px955 = 2131167182;
        public static int px956 = 2131167183;
        public static int px957 = 2131167184;
        public static int px958 = 2131167185;
        public static int px959 = 2131167186;
        public static int px96 = 2131167187;
        public static int px960 = 2131167188;
        public static int px961 = 2131167189;
        public static int px962 = 2131167190;
        public static int px963 = 2131167191;
        public static int px964 = 2131167192;
        public static int px965 = 2131167193;
        public static int px966 = 2131167194;
        public static int px967 = 2131167195;
        public static int px968 = 2131167196;
        public static int px969 = 2131167197;
        public static int px97 = 2131167198;
        public static int px970 = 2131167199;
        public static int px971 = 2131167200;
        public static int px972 = 2131167201;
        public static int px973 = 2131167202;
        public static int px974 = 2131167203;
        public static int px975 = 2131167204;
        public static int px976 = 2131167205;
        public static int px977 = 2131167206;
        public static int px978 = 2131167207;
        public static int px979 = 2131167208;
        public static int px98 = 2131167209;
        public static int px980 = 2131167210;
        public static int px981 = 2131167211;
        public static int px982 = 2131167212;
        public static int px983 = 2131167213;
        public static int px984 = 2131167214;
        public static int px985 = 2131167215;
        public static int px986 = 2131167216;
        public static int px987 = 2131167217;
        public static int px988 = 2131167218;
        public static int px989 = 2131167219;
        public static int px99 = 2131167220;
        public static int px990 = 2131167221;
        public static int px991 = 2131167222;
        public static int px992 = 2131167223;
        public static int px993 = 2131167224;
        public static int px994 = 2131167225;
        public static int px995 = 2131167226;
        public static int px996 = 2131167227;
        public static int px997 = 2131167228;
        public static int px998 = 2131167229;
        /**
         * px999 is the final px entry at 2131167230, because 999 sorts last as a string.
         * 2131167230 - 2131165951 + 1 = 1280, which matches the number of px fields.
         */
        public static int px999 = 2131167230;

        private dimen() {}
    }

    /**
     * Drawable ids range from 2131230841 to 2131231195 with several gaps; bg_mine_user_info
     * (2131230843) to button_connected_normal (2131230852), for example, skips eight values. Since
     * the ids are not contiguous, neighbours cannot be reached by offset.
     */
    public static final class drawable {
        public static int bg_home_button_shadow_normal = 2131230841;
        public static int bg_home_button_shadow_pressed = 2131230842;
        public static int bg_mine_user_info = 2131230843;
        /**
         * The four button_* entries run unbroken from 2131230852 to 2131230855. Alphabetical order
         * makes connected precede disconnected, and normal precede pressed, within each state.
         */
        public static int button_connected_normal = 2131230852;
        public static int button_connected_pressed = 2131230853;
        public static int button_disconnected_normal = 2131230854;
        public static int button_disconnected_pressed = 2131230855;
        public static int connection_failed = 2131230875;
        public static int dialog_anti_fraud_button_negative = 2131230881;
        public static int dialog_anti_fraud_button_positive = 2131230882;
        public static int dialog_anti_fraud_content = 2131230883;
        public static int favorite_server_empty = 2131230884;
        public static int ic_about_us = 2131230887;
        public static int ic_add = 2131230888;
        public static int ic_announce_bell = 2131230889;
        public static int ic_announce_close = 2131230890;
        public static int ic_announce_speaker = 2131230891;
        public static int ic_arrow_down = 2131230893;
        public static int ic_arrow_list_indicator_bottom = 2131230894;
        public static int ic_arrow_list_indicator_right = 2131230895;
        public static int ic_arrow_right_gray = 2131230896;
        public static int ic_arrow_right_white = 2131230897;
        public static int ic_arrow_up = 2131230898;
        public static int ic_avatar_mine = 2131230899;
        /**
         * ic_back_normal, ic_back_normal_white, ic_back_pressed and ic_back_pressed_white take
         * 2131230900 to 2131230903. A name sorts before its own _white variant, so normal and
         * pressed are interleaved with their variants.
         */
        public static int ic_back_normal = 2131230900;
        public static int ic_back_normal_white = 2131230901;
        public static int ic_back_pressed = 2131230902;
        public static int ic_back_pressed_white = 2131230903;
        public static int ic_check = 2131230904;
        public static int ic_check_box_circle_checked = 2131230905;
        public static int ic_check_box_circle_normal = 2131230906;
        public static int ic_check_box_square_checked = 2131230907;
        public static int ic_check_box_square_normal = 2131230908;
        public static int ic_clear = 2131230909;
        public static int ic_close_normal = 2131230912;
        public static int ic_close_pressed = 2131230913;
        public static int ic_connection_management = 2131230914;
        public static int ic_contact_support = 2131230915;
        public static int ic_cross_normal = 2131230916;
        public static int ic_cross_pressed = 2131230917;
        /**
         * ic_favorite_normal (2131230918) and ic_favorite_selected (2131230919) are adjacent. The
         * same normal-then-selected pairing recurs for ic_password_* and
         * ic_home_purchase_button_*.
         */
        public static int ic_favorite_normal = 2131230918;
        public static int ic_favorite_selected = 2131230919;
        public static int ic_feedback = 2131230920;
        public static int ic_hide_password = 2131230921;
        public static int ic_home_nav_button_normal = 2131230922;
        public static int ic_home_nav_button_pressed = 2131230923;
        public static int ic_home_purchase_button_normal = 2131230924;
        public static int ic_home_purchase_button_selected = 2131230925;
        public static int ic_home_vpn_mode = 2131230926;
        public static int ic_launcher_foreground = 2131230928;
        public static int ic_membership_free = 2131230932;
        public static int ic_membership_go_purchase = 2131230933;
        public static int ic_membership_vip = 2131230934;
        public static int ic_message_center = 2131230935;
        public static int ic_navigation_contact_support_dot = 2131230940;
        public static int ic_navigation_contact_support_normal = 2131230941;
        public static int ic_net_rx_bytes = 2131230942;
        public static int ic_net_tx_bytes = 2131230943;
        public static int ic_network_lock_state_off = 2131230944;
        public static int ic_network_lock_state_on = 2131230945;
        public static int ic_notification = 2131230946;
        public static int ic_order_record = 2131230947;
        public static int ic_password_normal = 2131230948;
        public static int ic_password_selected = 2131230949;
        public static int ic_popular_marks = 2131230950;
        public static int ic_privacy = 2131230951;
        public static int ic_progress_radius = 2131230952;
        public static int ic_qq = 2131230953;
        public static int ic_refresh_normal = 2131230954;
        public static int ic_refresh_pressed = 2131230955;
        public static int ic_search_hint = 2131230957;
        public static int ic_search_history = 2131230958;
        public static int ic_search_normal = 2131230959;
        public static int ic_search_pressed = 2131230960;
        public static int ic_server_full = 2131230961;
        public static int ic_server_member = 2131230962;
        public static int ic_server_tag_new = 2131230963;
        public static int ic_server_tag_test = 2131230964;
        public static int ic_servers_refresh_disable = 2131230965;
        public static int ic_servers_refresh_enable = 2131230966;
        public static int ic_setting = 2131230967;
        public static int ic_setting_vpn_mode = 2131230968;
        public static int ic_share_black_normal = 2131230969;
        public static int ic_share_black_pressed = 2131230970;
        public static int ic_share_white_normal = 2131230971;
        public static int ic_share_white_pressed = 2131230972;
        public static int ic_show_password = 2131230973;
        public static int ic_support = 2131230974;
        public static int ic_tel = 2131230975;
        public static int ic_triangle = 2131230976;
        public static int ic_use_help = 2131230977;
        public static int ic_using_help = 2131230978;
        public static int ic_widget_error_detail = 2131230979;
        public static int ic_widget_logo = 2131230980;
        public static int ic_widget_state_connected = 2131230981;
        public static int ic_widget_state_disconnected = 2131230982;
        public static int ic_widget_state_network_lock = 2131230983;
        public static int ic_widget_state_not_signed_in = 2131230984;
        public static int ic_wx = 2131230985;
        public static int icon_tutorial_button = 2131230986;
        public static int layer_list_progress_horizontal = 2131230987;
        public static int line_tutorial_step_one_two = 2131230988;
        public static int line_tutorial_step_three = 2131230989;
        public static int list_btn_more = 2131230990;
        public static int list_icon_loca = 2131230991;
        public static int load_failed = 2131230992;
        public static int login_logo = 2131230993;
        public static int logo_about_us = 2131230994;
        public static int logo_sign_up = 2131230995;
        public static int message_empty = 2131231017;
        public static int message_list_bitmap_default = 2131231018;
        public static int mine_banner = 2131231019;
        public static int search_server_empty = 2131231070;
        /**
         * Spelled exactly as declared, and callers must use that spelling for the reference to
         * compile. It sorts between search_server_empty (2131231070) and select_servers
         * (2131231072) by that spelling.
         */
        public static int selecotr_bg_item_flex_box_marks = 2131231071;
        public static int select_servers = 2131231072;
        public static int selector_bg_button_third_party_sign_in = 2131231073;
        public static int selector_bg_button_upgrade_to_premium = 2131231074;
        public static int selector_bg_dialog_button_bottom_left = 2131231075;
        public static int selector_bg_dialog_button_bottom_right = 2131231076;
        public static int selector_bg_home_button_shadow = 2131231077;
        public static int selector_bg_login_segment_left = 2131231078;
        public static int selector_bg_login_segment_right = 2131231079;
        public static int selector_bg_message_card = 2131231080;
        public static int selector_bg_servers_segment_left = 2131231081;
        public static int selector_bg_servers_segment_right = 2131231082;
        /**
         * The selector_* drawables form one run of 18 ids from 2131231083
         * (selector_button_bg_blue) to 2131231100 (selector_list_indicator).
         */
        public static int selector_button_bg_blue = 2131231083;
        public static int selector_button_connected = 2131231084;
        public static int selector_button_disconnected = 2131231085;
        public static int selector_button_get_verification_code = 2131231086;
        public static int selector_button_widget_blue = 2131231087;
        public static int selector_button_widget_white = 2131231088;
        public static int selector_erroredittext_bg_normal = 2131231089;
        public static int selector_ic_back = 2131231090;
        public static int selector_ic_back_white = 2131231091;
        public static int selector_ic_check_box_circle = 2131231092;
        public static int selector_ic_check_box_square = 2131231093;
        public static int selector_ic_close = 2131231094;
        public static int selector_ic_cross = 2131231095;
        public static int selector_ic_phone = 2131231096;
        public static int selector_ic_refresh = 2131231097;
        public static int selector_ic_share_black = 2131231098;
        public static int selector_ic_share_white = 2131231099;
        public static int selector_list_indicator = 2131231100;
        public static int shape_apps_list_divider = 2131231101;
        public static int shape_bg_account_spinner = 2131231102;
        public static int shape_bg_button_expiration_date_countdown = 2131231103;
        public static int shape_bg_button_third_party_sign_in_normal = 2131231104;
        public static int shape_bg_button_third_party_sign_in_pressed = 2131231105;
        public static int shape_bg_button_upgrade_to_premium_normal = 2131231106;
        public static int shape_bg_button_upgrade_to_premium_pressed = 2131231107;
        public static int shape_bg_dialog = 2131231108;
        public static int shape_bg_gradient_blue = 2131231109;
        public static int shape_bg_has_new_version = 2131231110;
        public static int shape_bg_item_flex_box_marks_normal = 2131231111;
        public static int shape_bg_item_flex_box_marks_pressed = 2131231112;
        public static int shape_bg_mark_important = 2131231113;
        public static int shape_bg_mark_info = 2131231114;
        public static int shape_bg_mark_notice = 2131231115;
        public static int shape_bg_mark_warning = 2131231116;
        public static int shape_bg_membership_go_purchase = 2131231117;
        public static int shape_bg_message_card_normal = 2131231118;
        public static int shape_bg_message_card_pressed = 2131231119;
        public static int shape_bg_rounded_rectangle_blue_disabled = 2131231120;
        public static int shape_bg_rounded_rectangle_blue_normal = 2131231121;
        public static int shape_bg_rounded_rectangle_blue_pressed = 2131231122;
        public static int shape_bg_search_edit = 2131231123;
        public static int shape_bg_servers_search = 2131231124;
        public static int shape_bg_toast_letters = 2131231125;
        public static int shape_bg_upgrade_to_premium = 2131231126;
        public static int shape_bg_widget = 2131231127;
        public static int shape_button_get_verification_code_disable = 2131231128;
        public static int shape_button_get_verification_code_enable = 2131231129;
        public static int shape_button_widget_blue_normal = 2131231130;
        public static int shape_button_widget_blue_pressed = 2131231131;
        public static int shape_button_widget_white_normal = 2131231132;
        public static int shape_button_widget_white_pressed = 2131231133;
        public static int shape_circle_indicator_blue = 2131231134;
        public static int shape_circle_indicator_gray = 2131231135;
        public static int shape_erroredittext_bg_error = 2131231136;
        public static int shape_erroredittext_bg_normal = 2131231137;
        public static int shape_erroredittext_bg_normal_focused = 2131231138;
        public static int shape_radius_blue = 2131231139;
        public static int shape_radius_gray = 2131231140;
        public static int shape_radius_green = 2131231141;
        public static int shape_radius_orange = 2131231142;
        public static int shape_radius_red = 2131231143;
        public static int shape_servers_tablayout_divider_vertical = 2131231144;
        public static int splash = 2131231145;
        /**
         * The ssdk_* drawables form a contiguous block of 31 ids from 2131231146 to 2131231176.
         * The block sits between splash and the tab_btn_* entries only because of alphabetical
         * order.
         */
        public static int ssdk_auth_title_back = 2131231146;
        public static int ssdk_back_arr = 2131231147;
        public static int ssdk_checkboxed = 2131231148;
        public static int ssdk_country_back_arrow = 2131231149;
        public static int ssdk_country_cl_divider = 2131231150;
        public static int ssdk_country_clear_search = 2131231151;
        public static int ssdk_country_search_icon = 2131231152;
        public static int ssdk_country_sharesdk_icon = 2131231153;
        public static int ssdk_exception_icon = 2131231154;
        public static int ssdk_identify_icon = 2131231155;
        public static int ssdk_input_bg_focus = 2131231156;
        public static int ssdk_left_back = 2131231157;
        public static int ssdk_load_dot_white = 2131231158;
        public static int ssdk_loading = 2131231159;
        public static int ssdk_logo = 2131231160;
        public static int ssdk_mobile_logo = 2131231161;
        public static int ssdk_oks_classic_check_checked = 2131231162;
        public static int ssdk_oks_classic_check_default = 2131231163;
        public static int ssdk_oks_classic_platform_cell_back = 2131231164;
        public static int ssdk_oks_classic_platfrom_cell_back_nor = 2131231165;
        public static int ssdk_oks_classic_platfrom_cell_back_sel = 2131231166;
        public static int ssdk_oks_classic_progressbar = 2131231167;
        public static int ssdk_oks_classic_qq = 2131231168;
        public static int ssdk_oks_classic_qzone = 2131231169;
        public static int ssdk_oks_classic_sinaweibo = 2131231170;
        public static int ssdk_oks_classic_wechat = 2131231171;
        public static int ssdk_oks_classic_wechatmoments = 2131231172;
        public static int ssdk_oks_ptr_ptr = 2131231173;
        public static int ssdk_title_div = 2131231174;
        public static int ssdk_weibo_common_shadow_top = 2131231175;
        public static int ssdk_weibo_empty_failed = 2131231176;
        /**
         * tab_btn_home, tab_btn_mine and tab_btn_purchase are 2131231177 to 2131231179.
         * tutorial_skip then jumps to 2131231183, leaving three values with no field here.
         */
        public static int tab_btn_home = 2131231177;
        public static int tab_btn_mine = 2131231178;
        public static int tab_btn_purchase = 2131231179;
        public static int tutorial_skip = 2131231183;
        /**
         * tutorial_step_1 and tutorial_step_2 are 2131231184 and 2131231185. Their digit suffixes
         * happen to match value order, because single digits sort numerically.
         */
        public static int tutorial_step_1 = 2131231184;
        public static int tutorial_step_2 = 2131231185;
        public static int upgrade_to_premium_close = 2131231186;
        /**
         * The four upgrade_to_premium_icon* ids run from 2131231187 to 2131231190. Icon n is
         * 2131231186 + n, which holds only because n stays below 10.
         */
        public static int upgrade_to_premium_icon1 = 2131231187;
        public static int upgrade_to_premium_icon2 = 2131231188;
        public static int upgrade_to_premium_icon3 = 2131231189;
        public static int upgrade_to_premium_icon4 = 2131231190;
        public static int upgrade_to_premium_logo = 2131231191;
        public static int upgrade_to_premium_title_end = 2131231192;
        public static int upgrade_to_premium_title_start = 2131231193;
        public static int water_flower = 2131231194;
        public static int widget_preview = 2131231195;

        private drawable() {}
    }

    /**
     * View, destination and action ids, ranging from 2131296275 to 2131297104 with gaps. Several
     * names also exist in other holders with different values: nav_login_graph, nav_main_graph and
     * nav_main_tab_graph also exist in navigation, and menu_close and menu_refresh in menu. The
     * holder named in the reference decides which number is used.
     */
    public static final class id {
        public static int aboutUsFragment = 2131296275;
        public static int accountSecurityFragment = 2131296310;
        /**
         * The action_* ids are not one block. The first three are 2131296314 to 2131296316, the
         * ten action_global_* run from 2131296327 to 2131296336, and the rest are scattered up to
         * 2131296360, so the prefix alone does not bound a value range.
         */
        public static int action_aboutUsFragment_to_privacyFragment = 2131296314;
        public static int action_aboutUsFragment_to_termsFragment = 2131296315;
        public static int action_accountSecurityFragment_to_modifyAccountWebViewFragment = 2131296316;
        public static int action_global_antiFraudFragment = 2131296327;
        public static int action_global_baseMainWebFragment = 2131296328;
        public static int action_global_feedbackFragment = 2131296329;
        public static int action_global_helpFragment = 2131296330;
        public static int action_global_modifyAccountWebViewFragment = 2131296331;
        public static int action_global_preventDisconnectFragment = 2131296332;
        public static int action_global_privacyFragment = 2131296333;
        public static int action_global_serversLevelOneFragment = 2131296334;
        public static int action_global_tabFragment = 2131296335;
        public static int action_global_termsFragment = 2131296336;
        /**
         * Navigation in each direction between the same two destinations has its own id. This one
         * is 2131296338, while action_registerFragment_to_loginFragment is 2131296345, so the two
         * are never interchangeable.
         */
        public static int action_loginFragment_to_registerFragment = 2131296338;
        public static int action_loginFragment_to_resetPasswordFragment = 2131296339;
        public static int action_registerFragment_to_loginFragment = 2131296345;
        public static int action_serversLevelOneFragment_to_searchServersFragment = 2131296346;
        public static int action_serversLevelOneFragment_to_serversFragment = 2131296347;
        public static int action_serversLevelOneFragment_to_serversLevelTwoFragment = 2131296348;
        public static int action_serversLevelTwoFragment_to_serversFragment = 2131296349;
        public static int action_settingsFragment_to_advancedRoutingFragment = 2131296350;
        public static int action_settingsFragment_to_specifyAppsFragment = 2131296351;
        public static int action_specifyAppsFragment_to_selectAppsFragment = 2131296352;
        public static int action_tabFragment_to_aboutUsFragment = 2131296353;
        public static int action_tabFragment_to_accountSecurityFragment = 2131296354;
        public static int action_tabFragment_to_advancedRoutingFragment = 2131296355;
        public static int action_tabFragment_to_invitationFragment = 2131296356;
        public static int action_tabFragment_to_messageCenterFragment = 2131296357;
        public static int action_tabFragment_to_serversLevelOneFragment = 2131296358;
        public static int action_tabFragment_to_settingsFragment = 2131296359;
        public static int action_tabFragment_to_supportFragment = 2131296360;
        public static int advancedRoutingFragment = 2131296367;
        public static int antiFraudFragment = 2131296377;
        public static int appWebViewLayout = 2131296379;
        public static int baseMainWebFragment = 2131296388;
        public static int bottomDivider = 2131296395;
        public static int bottomNav = 2131296396;
        public static int buttonCannotReceiveVerificationCode = 2131296401;
        public static int buttonErrorDetail = 2131296402;
        public static int buttonFeedback = 2131296403;
        public static int buttonGetVerificationCode = 2131296404;
        public static int buttonHaveAccount = 2131296405;
        public static int buttonIcon = 2131296406;
        public static int buttonLogin = 2131296407;
        public static int buttonLogout = 2131296408;
        public static int buttonMiddleDivider = 2131296409;
        public static int buttonNegative = 2131296410;
        public static int buttonOnOff = 2131296411;
        /**
         * buttonPositive is 2131296413 while buttonOnOff is 2131296411. The 2131296412 between
         * them belongs to no field in this holder.
         */
        public static int buttonPositive = 2131296413;
        public static int buttonRegister = 2131296414;
        public static int buttonReset = 2131296415;
        public static int buttonResetPassword = 2131296416;
        public static int buttonSelectServer = 2131296417;
        public static int buttonServerFavorite = 2131296418;
        public static int buttonToggle = 2131296419;
        public static int buttonTopDivider = 2131296420;
        public static int checkBoxAgree = 2131296433;
        public static int checkBoxDoNotRemind = 2131296434;
        /**
         * The seven checkedBt* ids run unbroken from 2131296437 to 2131296443. Alphabetical order
         * interleaves the reconnect options with the TCP and UDP ones.
         */
        public static int checkedBtAuto = 2131296437;
        public static int checkedBtReconnectContinuously = 2131296438;
        public static int checkedBtReconnectOff = 2131296439;
        public static int checkedBtReconnectOnce = 2131296440;
        public static int checkedBtReconnectSameCity = 2131296441;
        public static int checkedBtTCP = 2131296442;
        public static int checkedBtUDP = 2131296443;
        public static int chronometer = 2131296444;
        public static int circularProgressView = 2131296446;
        public static int configItemCheck = 2131296456;
        public static int configItemDescription = 2131296457;
        public static int configItemDot = 2131296458;
        public static int configItemHint = 2131296459;
        public static int configItemLayout = 2131296460;
        public static int configItemRightIndicator = 2131296461;
        public static int configItemSwitchCompat = 2131296462;
        public static int configItemTitle = 2131296463;
        public static int connectLayout = 2131296465;
        public static int dialogCustomDnsServiceCancel = 2131296493;
        public static int dialogCustomDnsServiceDns1 = 2131296494;
        public static int dialogCustomDnsServiceDns2 = 2131296495;
        public static int dialogCustomDnsServiceOk = 2131296496;
        public static int divider = 2131296505;
        public static int dividerCheckForUpdates = 2131296506;
        public static int editText = 2131296521;
        public static int feedbackFragment = 2131296533;
        public static int fvRadioGroup = 2131296552;
        public static int fvWebView = 2131296553;
        public static int helpFragment = 2131296563;
        public static int homeAnnounceTopClose = 2131296566;
        public static int homeAnnounceTopLayout = 2131296567;
        public static int homeAnnounceTopText = 2131296568;
        public static int homeFragment = 2131296570;
        public static int horizontal = 2131296572;
        public static int imageAboutUsDot = 2131296581;
        public static int imageAppIcon = 2131296582;
        public static int imageBack = 2131296583;
        public static int imageBanner = 2131296584;
        public static int imageButtonConnected = 2131296585;
        public static int imageButtonDisconnected = 2131296586;
        public static int imageCaptcha = 2131296587;
        public static int imageCategoryGroupSpeedRefresh = 2131296588;
        public static int imageCheck = 2131296589;
        /**
         * imageContactSupportDot (2131296590), like imageAboutUsDot and imageMessageCenterDot, is
         * a separate id. Each dot view is addressed on its own.
         */
        public static int imageContactSupportDot = 2131296590;
        public static int imageCross = 2131296591;
        public static int imageFlag = 2131296592;
        public static int imageGroupIndicator = 2131296593;
        public static int imageHomeRouteIcon = 2131296594;
        public static int imageLine = 2131296595;
        public static int imageMembershipGoPurchase = 2131296596;
        public static int imageMembershipVip = 2131296597;
        public static int imageMessageCenterDot = 2131296598;
        public static int imageNextLevel = 2131296599;
        public static int imageProgress = 2131296600;
        public static int imageSearchClear = 2131296601;
        public static int imageServerFullOrMember = 2131296602;
        public static int imageServerRowStatusResult = 2131296603;
        public static int imageThumbnail = 2131296604;
        public static int imageVpnModeIcon = 2131296605;
        public static int invitationFragment = 2131296614;
        public static int layoutAboutUs = 2131296623;
        public static int layoutAboutUsText = 2131296624;
        public static int layoutAccountInfo = 2131296625;
        public static int layoutAddApps = 2131296626;
        public static int layoutAgree = 2131296627;
        public static int layoutButton = 2131296628;
        public static int layoutCategoryGroup = 2131296629;
        public static int layoutCheckForUpdates = 2131296630;
        public static int layoutConnect = 2131296631;
        public static int layoutConnectionManagement = 2131296632;
        public static int layoutContactSupport = 2131296633;
        public static int layoutContent = 2131296634;
        public static int layoutDebug = 2131296635;
        public static int layoutDoNotRemind = 2131296636;
        public static int layoutEmpty = 2131296637;
        public static int layoutEnterAccount = 2131296638;
        public static int layoutFavoriteIcon = 2131296639;
        public static int layoutFavoriteServerEmptyTip = 2131296640;
        public static int layoutImplAuto = 2131296641;
        public static int layoutImplTCP = 2131296642;
        public static int layoutImplUDP = 2131296643;
        public static int layoutMain = 2131296644;
        public static int layoutMembershipGoPurchase = 2131296645;
        public static int layoutMessageCenter = 2131296646;
        public static int layoutNetRxBytes = 2131296647;
        public static int layoutNetTxBytes = 2131296648;
        public static int layoutNetworkLockState = 2131296649;
        public static int layoutOrderRecord = 2131296650;
        public static int layoutOtherContact = 2131296651;
        public static int layoutPopularMarks = 2131296652;
        public static int layoutQuickSearch = 2131296653;
        public static int layoutRandomConnection = 2131296654;
        public static int layoutRating = 2131296655;
        public static int layoutReceivedError = 2131296656;
        public static int layoutReconnectContinuously = 2131296657;
        public static int layoutReconnectOff = 2131296658;
        public static int layoutReconnectOnce = 2131296659;
        public static int layoutReconnectSameCity = 2131296660;
        public static int layoutRefreshCaptcha = 2131296661;
        public static int layoutSearch = 2131296662;
        public static int layoutSearchHistory = 2131296663;
        public static int layoutSearchResult = 2131296664;
        public static int layoutSearchResultEmpty = 2131296665;
        public static int layoutSelectServer = 2131296666;
        public static int layoutServerRowStatusResult = 2131296667;
        public static int layoutServerStatus = 2131296668;
        public static int layoutSettings = 2131296669;
        public static int layoutSkip = 2131296670;
        public static int layoutSrvGroupIcon = 2131296671;
        public static int layoutThirdPartySignIn = 2131296672;
        public static int layoutThirdPartySignUp = 2131296673;
        public static int layoutTitle = 2131296674;
        public static int layoutUsingHelp = 2131296675;
        public static int layoutVerificationCode = 2131296676;
        public static int layoutVpnMode = 2131296677;
        public static int listSelectApps = 2131296686;
        public static int listServers = 2131296687;
        public static int listSpecifiedApps = 2131296688;
        public static int listViewAll = 2131296689;
        public static int listViewFavorite = 2131296690;
        public static int listViewRecently = 2131296691;
        public static int loginContent = 2131296694;
        public static int loginFragment = 2131296695;
        public static int mainContent = 2131296698;
        public static int menuAllowRating = 2131296724;
        public static int menuAutomaticReconnection = 2131296725;
        public static int menuCustomDns = 2131296726;
        public static int menuNetworkLock = 2131296727;
        public static int menuPreventDisconnect = 2131296728;
        public static int menuRouting = 2131296729;
        public static int menuSpecifyApps = 2131296730;
        public static int menuVpnMode = 2131296731;
        /**
         * This view id, 2131296732, shares its name with menu.menu_close, 2131623937. Passing one
         * where the other is expected compiles but refers to a different resource kind.
         */
        public static int menu_close = 2131296732;
        public static int menu_refresh = 2131296733;
        public static int menu_share = 2131296734;
        public static int messageCenterFragment = 2131296736;
        public static int messageListRecyclerView = 2131296737;
        public static int mineFragment = 2131296739;
        public static int modifyAccountWebViewFragment = 2131296741;
        /**
         * View or destination id 2131296775, distinct from navigation.nav_login_graph at
         * 2131755008 even though the name is identical. The same split applies to nav_main_graph
         * and nav_main_tab_graph.
         */
        public static int nav_login_graph = 2131296775;
        public static int nav_main_graph = 2131296776;
        public static int nav_main_tab_graph = 2131296777;
        public static int negativeButton = 2131296785;
        public static int optionIssue = 2131296801;
        public static int optionOther = 2131296802;
        public static int optionOtherContact = 2131296803;
        public static int optionSuggestion = 2131296804;
        public static int optionUseBoundEmailPhoneNumber = 2131296805;
        public static int otherLayout = 2131296806;
        public static int positiveButton = 2131296824;
        public static int preventDisconnectFragment = 2131296827;
        public static int privacyFragment = 2131296828;
        public static int progressBar = 2131296829;
        public static int progressFavorite = 2131296830;
        public static int progressIndicator = 2131296831;
        public static int purchaseFragment = 2131296834;
        public static int radioGroupFeedbackContact = 2131296836;
        public static int radioGroupFeedbackType = 2131296837;
        public static int recyclerViewPopularMarks = 2131296840;
        public static int recyclerViewSearchHistory = 2131296841;
        public static int refreshFooter = 2131296842;
        public static int refreshHeader = 2131296843;
        public static int registerFragment = 2131296844;
        public static int resetPasswordFragment = 2131296845;
        public static int searchServersFragment = 2131296866;
        public static int selectAppsFragment = 2131296891;
        public static int serverRowStatusLayout = 2131296895;
        public static int serversFragment = 2131296896;
        public static int serversLevelOneFragment = 2131296897;
        public static int serversLevelTwoFragment = 2131296898;
        public static int serversSearchResultList = 2131296899;
        public static int serversTabLayout = 2131296900;
        public static int serversViewPager = 2131296901;
        public static int settingsFragment = 2131296902;
        public static int shape = 2131296903;
        public static int smartRefreshLayout = 2131296916;
        public static int specifyAppsFragment = 2131296927;
        public static int ssdk_sina_web_title_id = 2131296942;
        public static int ssdk_sms_id_clCountry = 2131296943;
        public static int ssdk_sms_id_et_put_identify = 2131296944;
        public static int ssdk_sms_id_ivSearch = 2131296945;
        public static int ssdk_sms_id_iv_clear = 2131296946;
        public static int ssdk_sms_id_llSearch = 2131296947;
        public static int ssdk_sms_id_llTitle = 2131296948;
        public static int ssdk_sms_id_ll_back = 2131296949;
        public static int ssdk_sms_id_tv_title = 2131296950;
        public static int statusBarView = 2131296958;
        public static int supportFragment = 2131296963;
        public static int switchNetworkLockHome = 2131296965;
        public static int tabContent = 2131296966;
        public static int tabFragment = 2131296967;
        /**
         * tag_holder (2131296973) and tag_item (2131296974) are adjacent, but tag_server_group is
         * 2131296979. The values between them are not fields in this holder.
         */
        public static int tag_holder = 2131296973;
        public static int tag_item = 2131296974;
        public static int tag_server_group = 2131296979;
        public static int termsFragment = 2131296985;
        public static int text = 2131296986;
        public static int textAccount = 2131296988;
        public static int textAccountInvalid = 2131296989;
        public static int textAccountName = 2131296990;
        public static int textAntiFraud = 2131296991;
        public static int textAppName = 2131296992;
        public static int textButton = 2131296993;
        public static int textCancel = 2131296994;
        public static int textCaptcha = 2131296995;
        public static int textCategoryGroup = 2131296996;
        public static int textCategoryTitle = 2131296997;
        public static int textCheckForUpdates = 2131296998;
        public static int textContent = 2131296999;
        public static int textCurrentServerTitle = 2131297000;
        public static int textDeviceCount = 2131297001;
        public static int textExpirationCountdown = 2131297003;
        public static int textExpirationDate = 2131297004;
        public static int textFeedbackContent = 2131297005;
        public static int textFeedbackContentSize = 2131297006;
        public static int textForgotPassword = 2131297007;
        public static int textFormatErrorDns1 = 2131297008;
        public static int textFormatErrorDns2 = 2131297009;
        public static int textGoPurchase = 2131297010;
        public static int textHint = 2131297011;
        public static int textMemberShipStatus = 2131297012;
        public static int textMessage = 2131297013;
        public static int textMessageContent = 2131297014;
        public static int textNetRxBytes = 2131297015;
        public static int textNetTxBytes = 2131297016;
        public static int textNewVersion = 2131297017;
        public static int textOtherContact = 2131297018;
        public static int textPassword = 2131297019;
        public static int textPasswordInvalid = 2131297020;
        public static int textPrivacyPolicy = 2131297021;
        public static int textPrivacyUrlAndTerms = 2131297022;
        public static int textProvince = 2131297023;
        public static int textProvinceAbbreviation = 2131297024;
        public static int textReceivedError = 2131297025;
        public static int textRecord = 2131297026;
        public static int textRefresh = 2131297027;
        public static int textRefreshCaptcha = 2131297028;
        public static int textRegister = 2131297029;
        public static int textSearchKeyword = 2131297030;
        public static int textSelectedServer = 2131297031;
        public static int textSelectedServerBriefResult = 2131297032;
        public static int textSelectedServerFull = 2131297033;
        public static int textServerNumber = 2131297034;
        public static int textServerRowComment = 2131297035;
        /**
         * textServerRowMark0 to textServerRowMark2 take 2131297036 to 2131297038. Each suffix
         * equals the offset from Mark0 here, but reading them by name keeps callers correct if the
         * values ever move.
         */
        public static int textServerRowMark0 = 2131297036;
        public static int textServerRowMark1 = 2131297037;
        public static int textServerRowMark2 = 2131297038;
        public static int textServerRowStatusResult = 2131297039;
        public static int textServerRowText = 2131297040;
        public static int textServerRowTitle = 2131297041;
        public static int textSpecifyAppsHint = 2131297044;
        public static int textState = 2131297046;
        public static int textStatusContent = 2131297047;
        public static int textSuspensionBar = 2131297048;
        public static int textTermsOfService = 2131297049;
        public static int textTime = 2131297050;
        public static int textTitle = 2131297051;
        public static int textTitleAccount = 2131297052;
        public static int textTitleLogin = 2131297053;
        public static int textTitleRegister = 2131297054;
        public static int textVerificationCode = 2131297056;
        public static int textVersionName = 2131297057;
        public static int textVpnMode = 2131297058;
        public static int toolbar = 2131297073;
        public static int toolbarTitle = 2131297074;
        public static int transition_skip = 2131297084;
        public static int transition_step = 2131297085;
        public static int tv = 2131297088;
        public static int vertical = 2131297094;
        public static int webView = 2131297104;

        private id() {}
    }

    /**
     * Layout ids fall into runs by prefix: activity_* from 2131492892 to 2131492895, dialog_* from
     * 2131492912, fragment_* to 2131492931, item_* and layout_* up to 2131492939, and view_* from
     * 2131493003 to 2131493024. The values between these runs are unused in this holder.
     */
    public static final class layout {
        public static int activity_login = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_payment_result_submit = 2131492894;
        public static int activity_webview = 2131492895;
        public static int dialog_anti_fraud = 2131492912;
        public static int dialog_custom_dns_servers = 2131492913;
        public static int dialog_edittext = 2131492914;
        public static int dialog_prevent_disconnect = 2131492915;
        public static int dialog_upgrade_to_premium = 2131492916;
        public static int fragment_about_us = 2131492917;
        public static int fragment_feedback = 2131492918;
        public static int fragment_home = 2131492919;
        public static int fragment_login = 2131492920;
        public static int fragment_message_center = 2131492921;
        public static int fragment_mine = 2131492922;
        public static int fragment_register = 2131492923;
        public static int fragment_reset_password = 2131492924;
        public static int fragment_search_servers = 2131492925;
        public static int fragment_select_apps = 2131492926;
        public static int fragment_servers = 2131492927;
        public static int fragment_servers_level_one = 2131492928;
        public static int fragment_settings = 2131492929;
        public static int fragment_specify_apps = 2131492930;
        public static int fragment_tab = 2131492931;
        public static int item_flex_box_marks = 2131492932;
        /**
         * Spelled exactly as declared. Its position between item_flex_box_marks (2131492932) and
         * layout_all_servers_list (2131492934) follows from that spelling.
         */
        public static int item_popup_window_spinner_eidt_text = 2131492933;
        public static int layout_all_servers_list = 2131492934;
        public static int layout_appwidget = 2131492935;
        public static int layout_favorite_servers_list = 2131492936;
        public static int layout_message_card = 2131492937;
        public static int layout_specify_apps_list_header = 2131492938;
        public static int layout_splash = 2131492939;
        public static int view_app_web_view_layout = 2131493003;
        public static int view_app_webview = 2131493004;
        public static int view_apps_list_item = 2131493005;
        public static int view_auto_reconnect = 2131493006;
        public static int view_config_item = 2131493007;
        public static int view_dialog = 2131493008;
        public static int view_fv_connect_button = 2131493009;
        public static int view_home_route = 2131493010;
        public static int view_servers_group = 2131493011;
        public static int view_servers_header = 2131493012;
        public static int view_servers_level_one_item = 2131493013;
        public static int view_servers_level_one_title = 2131493014;
        public static int view_servers_level_two_item = 2131493015;
        public static int view_servers_row = 2131493016;
        public static int view_setting_route = 2131493017;
        public static int view_tablayout_tab_text = 2131493018;
        public static int view_third_party_sign_in = 2131493019;
        public static int view_third_party_sign_up = 2131493020;
        /**
         * Within the three view_tutorual_bottom_step_* entries, values follow alphabetical order:
         * one 2131493021, three 2131493022, two 2131493023. Value order therefore does not match
         * step order, and code that iterates over steps must name each field.
         */
        public static int view_tutorual_bottom_step_one = 2131493021;
        public static int view_tutorual_bottom_step_three = 2131493022;
        public static int view_tutorual_bottom_step_two = 2131493023;
        public static int view_vpn_protocol = 2131493024;

        private layout() {}
    }

    /**
     * Five menu ids in a contiguous run from 2131623936 to 2131623940. menu_share_black and
     * menu_share_white are separate entries, so a caller chooses one explicitly.
     */
    public static final class menu {
        public static int menu_bottom_nav = 2131623936;
        public static int menu_close = 2131623937;
        public static int menu_refresh = 2131623938;
        public static int menu_share_black = 2131623939;
        public static int menu_share_white = 2131623940;

        private menu() {}
    }

    /**
     * Two ids, 2131689472 and 2131689473, for ic_launcher and ic_launcher_round.
     */
    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {}
    }

    /**
     * Three navigation ids, 2131755008 to 2131755010. Their names match entries in the id holder
     * but their values differ, so the holder named in the reference decides which one a call
     * receives.
     */
    public static final class navigation {
        public static int nav_login_graph = 2131755008;
        public static int nav_main_graph = 2131755009;
        public static int nav_main_tab_graph = 2131755010;

        private navigation() {}
    }

    /**
     * Three raw ids, 2131886082 to 2131886084. Alphabetical order of the names sets the order.
     */
    public static final class raw {
        public static int isrg_root_x1 = 2131886082;
        public static int lets_encrypt_r10 = 2131886083;
        public static int lets_encrypt_r11 = 2131886084;

        private raw() {}
    }

    /**
     * String ids come in contiguous runs per prefix with small gaps between them. action_* runs
     * from 2131951643 to 2131951705, prompt_* from 2131951862 to 2131951982, ssdk_* from
     * 2131952006 to 2131952172, state_* from 2131952173 to 2131952182 and title_* from 2131952260
     * to 2131952285.
     */
    public static final class string {
        /**
         * The 63 action_* strings occupy 2131951643 through 2131951705 without a gap. 2131951705 -
         * 2131951643 = 62, one less than the count, as expected for a contiguous run.
         */
        public static int action_about_rating = 2131951643;
        public static int action_about_us = 2131951644;
        public static int action_account_and_security = 2131951645;
        public static int action_add_applications = 2131951646;
        public static int action_agree_and_sign_in = 2131951647;
        public static int action_agree_and_sign_up = 2131951648;
        public static int action_all_server_list = 2131951649;
        public static int action_allow_rating = 2131951650;
        /**
         * Each action_* entry with a matching _description variant is followed directly by that
         * variant. action_allow_rating is 2131951650 and its description 2131951651, and the same
         * holds for auto_reconnect and network_lock.
         */
        public static int action_allow_rating_description = 2131951651;
        public static int action_auth_kyc = 2131951652;
        public static int action_auto_reconnect = 2131951653;
        public static int action_auto_reconnect_description = 2131951654;
        public static int action_cancel = 2131951655;
        public static int action_check_for_updates = 2131951656;
        public static int action_choose_server = 2131951657;
        public static int action_close = 2131951658;
        public static int action_connect = 2131951659;
        public static int action_connection_management = 2131951660;
        public static int action_contact_support = 2131951661;
        public static int action_continue_connect = 2131951662;
        public static int action_customized_dns_servers = 2131951663;
        public static int action_disconnect = 2131951664;
        public static int action_do_not_remind = 2131951665;
        public static int action_favorites_server_list = 2131951666;
        public static int action_forgot_password = 2131951667;
        public static int action_get_verification_code = 2131951668;
        public static int action_go_rating = 2131951669;
        public static int action_go_sign_in = 2131951670;
        public static int action_go_sign_up = 2131951671;
        public static int action_go_to_settings = 2131951672;
        public static int action_got_it = 2131951673;
        public static int action_help = 2131951674;
        public static int action_network_lock = 2131951675;
        public static int action_network_lock_description = 2131951676;
        public static int action_next_time = 2131951677;
        public static int action_no = 2131951678;
        public static int action_ok = 2131951679;
        public static int action_open = 2131951680;
        public static int action_order_records = 2131951681;
        public static int action_payment_completed = 2131951682;
        public static int action_prevent_disconnect = 2131951683;
        public static int action_purchase = 2131951684;
        public static int action_purchase_now = 2131951685;
        public static int action_refresh = 2131951686;
        public static int action_renew_now = 2131951687;
        public static int action_reselect_server = 2131951688;
        public static int action_reset_password = 2131951689;
        public static int action_retry_purchase = 2131951690;
        public static int action_settings = 2131951691;
        public static int action_share = 2131951692;
        public static int action_sign_in = 2131951693;
        public static int action_sign_out = 2131951694;
        public static int action_sign_up_now = 2131951695;
        public static int action_skip = 2131951696;
        public static int action_skip_rating = 2131951697;
        public static int action_specify_apps = 2131951698;
        public static int action_submit = 2131951699;
        public static int action_try_again = 2131951700;
        public static int action_upgrade_now = 2131951701;
        public static int action_using_help = 2131951702;
        public static int action_vpn_mode = 2131951703;
        public static int action_widget_authorize_now = 2131951704;
        public static int action_yes = 2131951705;
        /**
         * app is 2131951707, one above the value left unused after action_yes at 2131951705.
         * 2131951706 is not a field here.
         */
        public static int app = 2131951707;
        /**
         * channel_id_vpn_state (2131951716) and channel_name_vpn_state (2131951717) are adjacent
         * but separate. Each must be read on its own.
         */
        public static int channel_id_vpn_state = 2131951716;
        public static int channel_name_vpn_state = 2131951717;
        /**
         * The six option_* strings run from 2131951850 to 2131951855. product_name follows at
         * 2131951861, five unused values later.
         */
        public static int option_issue = 2131951850;
        public static int option_other = 2131951851;
        public static int option_other_contact = 2131951852;
        public static int option_suggestion = 2131951853;
        public static int option_use_bound_email = 2131951854;
        public static int option_use_bound_phone_number = 2131951855;
        public static int product_name = 2131951861;
        /**
         * Starts the 121-entry prompt_* run at 2131951862, directly after product_name at
         * 2131951861.
         */
        public static int prompt_account_name = 2131951862;
        public static int prompt_account_name_invalid = 2131951863;
        public static int prompt_account_verification_failed = 2131951864;
        public static int prompt_advanced_routing_failed_to_load = 2131951865;
        public static int prompt_agree = 2131951866;
        public static int prompt_already_latest_version = 2131951867;
        public static int prompt_ask_choose_protocol_automatic = 2131951868;
        public static int prompt_auth_limit_test_user = 2131951869;
        /**
         * Each prompt_auto_reconnect_* title is directly followed by its _description. The pairs
         * are continuously at 2131951870/2131951871, off at 2131951872/2131951873, once at
         * 2131951874/2131951875 and same_city at 2131951876/2131951877.
         */
        public static int prompt_auto_reconnect_continuously = 2131951870;
        public static int prompt_auto_reconnect_continuously_description = 2131951871;
        public static int prompt_auto_reconnect_off = 2131951872;
        public static int prompt_auto_reconnect_off_description = 2131951873;
        public static int prompt_auto_reconnect_once = 2131951874;
        public static int prompt_auto_reconnect_once_description = 2131951875;
        public static int prompt_auto_reconnect_same_city = 2131951876;
        public static int prompt_auto_reconnect_same_city_description = 2131951877;
        public static int prompt_can_not_start_wechat = 2131951878;
        public static int prompt_changed_successfully = 2131951879;
        public static int prompt_click_to_refresh = 2131951880;
        public static int prompt_connect_cant_authorize = 2131951881;
        public static int prompt_delete = 2131951882;
        public static int prompt_disconnect_and_try_again = 2131951883;
        public static int prompt_disconnect_to_modify_settings = 2131951884;
        public static int prompt_dns_server_format_error = 2131951885;
        public static int prompt_email = 2131951886;
        public static int prompt_email_invalid = 2131951887;
        public static int prompt_enter_captcha = 2131951888;
        public static int prompt_enter_email_verification_code = 2131951889;
        public static int prompt_enter_sms_verification_code = 2131951890;
        public static int prompt_enter_verification_code = 2131951891;
        public static int prompt_favorite_failed_please_try_again = 2131951892;
        public static int prompt_get_again_with_count_down_time = 2131951893;
        public static int prompt_ignore_battery_optimizations_error_message = 2131951894;
        public static int prompt_ignore_battery_optimizations_error_message_huawei = 2131951895;
        public static int prompt_ignore_battery_optimizations_error_message_vivo = 2131951896;
        /**
         * prompt_impl_auto, prompt_impl_tcp and prompt_impl_udp each sit directly before their
         * _description entries, covering 2131951897 to 2131951902 in three pairs.
         */
        public static int prompt_impl_auto = 2131951897;
        public static int prompt_impl_auto_description = 2131951898;
        public static int prompt_impl_tcp = 2131951899;
        public static int prompt_impl_tcp_description = 2131951900;
        public static int prompt_impl_udp = 2131951901;
        public static int prompt_impl_udp_description = 2131951902;
        public static int prompt_match_server_no_free_server_available = 2131951903;
        public static int prompt_match_server_no_server_available = 2131951904;
        public static int prompt_matching = 2131951905;
        public static int prompt_message_cannot_receive_email_verification_code = 2131951906;
        public static int prompt_message_cannot_receive_phone_verification_code = 2131951907;
        public static int prompt_message_list_is_empty = 2131951908;
        public static int prompt_miui_smart_power_saving_failure = 2131951909;
        public static int prompt_network_lock_switch_off = 2131951910;
        public static int prompt_network_lock_switch_on = 2131951911;
        public static int prompt_no_space_left_on_device = 2131951912;
        public static int prompt_order_being_processed = 2131951913;
        public static int prompt_password = 2131951914;
        public static int prompt_payment_result_submit_failed = 2131951915;
        public static int prompt_payment_result_submitting = 2131951916;
        public static int prompt_payment_result_unsubmitted = 2131951917;
        public static int prompt_phone_number = 2131951918;
        public static int prompt_phone_number_invalid = 2131951919;
        public static int prompt_phone_number_or_email = 2131951920;
        public static int prompt_phone_number_or_email_invalid = 2131951921;
        public static int prompt_please_rating = 2131951922;
        public static int prompt_prevent_disconnect_message = 2131951923;
        public static int prompt_prevent_disconnect_title = 2131951924;
        public static int prompt_purchase_failure = 2131951925;
        public static int prompt_purchase_failure_no_other_ways = 2131951926;
        public static int prompt_purchase_success = 2131951927;
        public static int prompt_rating_failed = 2131951928;
        public static int prompt_reconnection_attempting_reconnect = 2131951929;
        public static int prompt_reconnection_failed = 2131951930;
        public static int prompt_reconnection_successful = 2131951931;
        public static int prompt_register_failed_network_error = 2131951932;
        public static int prompt_register_failed_protocol_error = 2131951933;
        public static int prompt_registering = 2131951934;
        public static int prompt_reset_failed_network_error = 2131951935;
        public static int prompt_reset_failed_protocol_error = 2131951936;
        public static int prompt_reset_successful = 2131951937;
        public static int prompt_resetting = 2131951938;
        public static int prompt_run_in_background_permission_failure = 2131951939;
        public static int prompt_run_in_background_permission_failure_huawei = 2131951940;
        public static int prompt_run_in_background_permission_failure_oppo = 2131951941;
        public static int prompt_run_in_background_permission_failure_vivo = 2131951942;
        public static int prompt_run_in_background_permission_failure_xiaomi = 2131951943;
        public static int prompt_send_verification_code_failed_network_error = 2131951944;
        public static int prompt_send_verification_code_failed_protocol_error = 2131951945;
        public static int prompt_sending = 2131951946;
        public static int prompt_server_full_load = 2131951947;
        public static int prompt_server_full_load_prompt_unpaid = 2131951948;
        public static int prompt_server_membership_only = 2131951949;
        public static int prompt_servers_refreshed = 2131951950;
        public static int prompt_servers_refreshed_countdown = 2131951951;
        public static int prompt_set_new_password = 2131951952;
        public static int prompt_set_password = 2131951953;
        public static int prompt_set_password_invalid = 2131951954;
        public static int prompt_share_cancel = 2131951955;
        public static int prompt_share_complete = 2131951956;
        public static int prompt_share_failed = 2131951957;
        public static int prompt_signing_in = 2131951958;
        public static int prompt_signing_in_failed_network_error = 2131951959;
        public static int prompt_signing_in_failed_protocol_error = 2131951960;
        public static int prompt_specify_apps_close = 2131951961;
        public static int prompt_specify_apps_open = 2131951962;
        public static int prompt_specify_apps_permission = 2131951963;
        public static int prompt_storage_permission = 2131951964;
        public static int prompt_storage_permission_denied = 2131951965;
        public static int prompt_submission_failed_network_error = 2131951966;
        public static int prompt_submission_failed_protocol_error = 2131951967;
        public static int prompt_submitted_successfully = 2131951968;
        public static int prompt_sure_sign_out = 2131951969;
        public static int prompt_sure_sign_out_connected = 2131951970;
        public static int prompt_tap_again_to_exit = 2131951971;
        public static int prompt_title_cannot_receive_verification_code = 2131951972;
        public static int prompt_toast_disconnect_to_change_server = 2131951973;
        public static int prompt_update = 2131951974;
        public static int prompt_update_downloading = 2131951975;
        public static int prompt_update_failed = 2131951976;
        public static int prompt_update_optional = 2131951977;
        public static int prompt_update_required = 2131951978;
        public static int prompt_vpn_configuration_failed = 2131951979;
        public static int prompt_vpn_module_missing = 2131951980;
        public static int prompt_vpn_route_lag = 2131951981;
        public static int prompt_wechat_sub_payment_wait = 2131951982;
        /**
         * Starts 167 consecutive ssdk_* strings ending at 2131952172. These are interleaved
         * alphabetically by the remainder of each name, not grouped by any other key.
         */
        public static int ssdk_accountkit = 2131952006;
        public static int ssdk_alipay = 2131952007;
        public static int ssdk_alipay_client_inavailable = 2131952008;
        public static int ssdk_alipaymoments = 2131952009;
        public static int ssdk_bluetooth = 2131952010;
        public static int ssdk_cmcc = 2131952011;
        public static int ssdk_cmcc_auth = 2131952012;
        public static int ssdk_cmcc_exchange_account = 2131952013;
        public static int ssdk_cmcc_get_vercode = 2131952014;
        public static int ssdk_cmcc_loading_text = 2131952015;
        public static int ssdk_cmcc_login_again = 2131952016;
        public static int ssdk_cmcc_login_argree = 2131952017;
        public static int ssdk_cmcc_login_grant = 2131952018;
        public static int ssdk_cmcc_login_one_key = 2131952019;
        public static int ssdk_cmcc_owner_number = 2131952020;
        public static int ssdk_cmcc_phone_number = 2131952021;
        public static int ssdk_cmcc_quick_login = 2131952022;
        public static int ssdk_cmcc_send_again = 2131952023;
        public static int ssdk_cmcc_send_sms_bar = 2131952024;
        public static int ssdk_cmcc_terms_of_service = 2131952025;
        public static int ssdk_cmcc_title_logon = 2131952026;
        public static int ssdk_cmcc_ver_code = 2131952027;
        public static int ssdk_dingding = 2131952028;
        public static int ssdk_dont_keep_activitys_client = 2131952029;
        public static int ssdk_douban = 2131952030;
        public static int ssdk_douyin = 2131952031;
        public static int ssdk_dropbox = 2131952032;
        public static int ssdk_email = 2131952033;
        public static int ssdk_evernote = 2131952034;
        public static int ssdk_facebook = 2131952035;
        public static int ssdk_facebookmessenger = 2131952036;
        public static int ssdk_facebookmessenger_client_inavailable = 2131952037;
        public static int ssdk_flickr = 2131952038;
        public static int ssdk_foursquare = 2131952039;
        public static int ssdk_gender_female = 2131952040;
        public static int ssdk_gender_male = 2131952041;
        public static int ssdk_google_plus_client_inavailable = 2131952042;
        public static int ssdk_googleplus = 2131952043;
        public static int ssdk_instagram = 2131952044;
        public static int ssdk_instagram_client_inavailable = 2131952045;
        public static int ssdk_instapager_email_or_password_incorrect = 2131952046;
        public static int ssdk_instapager_login_html = 2131952047;
        public static int ssdk_instapaper = 2131952048;
        public static int ssdk_instapaper_email = 2131952049;
        public static int ssdk_instapaper_login = 2131952050;
        public static int ssdk_instapaper_logining = 2131952051;
        public static int ssdk_instapaper_pwd = 2131952052;
        public static int ssdk_kaixin = 2131952053;
        public static int ssdk_kakaostory = 2131952054;
        public static int ssdk_kakaostory_client_inavailable = 2131952055;
        public static int ssdk_kakaotalk = 2131952056;
        public static int ssdk_kakaotalk_client_inavailable = 2131952057;
        public static int ssdk_laiwang = 2131952058;
        public static int ssdk_laiwang_client_inavailable = 2131952059;
        public static int ssdk_laiwangmoments = 2131952060;
        public static int ssdk_line = 2131952061;
        public static int ssdk_line_client_inavailable = 2131952062;
        public static int ssdk_linkedin = 2131952063;
        public static int ssdk_meipai = 2131952064;
        public static int ssdk_mingdao = 2131952065;
        public static int ssdk_mingdao_share_content = 2131952066;
        public static int ssdk_neteasemicroblog = 2131952067;
        public static int ssdk_oks_cancel = 2131952068;
        public static int ssdk_oks_confirm = 2131952069;
        public static int ssdk_oks_contacts = 2131952070;
        public static int ssdk_oks_multi_share = 2131952071;
        public static int ssdk_oks_pull_to_refresh = 2131952072;
        public static int ssdk_oks_refreshing = 2131952073;
        public static int ssdk_oks_release_to_refresh = 2131952074;
        public static int ssdk_oks_share = 2131952075;
        public static int ssdk_oks_share_canceled = 2131952076;
        public static int ssdk_oks_share_completed = 2131952077;
        public static int ssdk_oks_share_failed = 2131952078;
        public static int ssdk_oks_sharing = 2131952079;
        public static int ssdk_pinterest = 2131952080;
        public static int ssdk_pinterest_client_inavailable = 2131952081;
        public static int ssdk_plurk = 2131952082;
        public static int ssdk_pocket = 2131952083;
        public static int ssdk_qq = 2131952084;
        public static int ssdk_qq_client_inavailable = 2131952085;
        public static int ssdk_qzone = 2131952086;
        public static int ssdk_reddit = 2131952087;
        public static int ssdk_renren = 2131952088;
        public static int ssdk_share_to_facebook = 2131952089;
        public static int ssdk_share_to_googleplus = 2131952090;
        public static int ssdk_share_to_mingdao = 2131952091;
        public static int ssdk_share_to_qq = 2131952092;
        public static int ssdk_share_to_qzone = 2131952093;
        public static int ssdk_share_to_qzone_default = 2131952094;
        public static int ssdk_share_to_youtube = 2131952095;
        public static int ssdk_shortmessage = 2131952096;
        public static int ssdk_sina_web_close = 2131952097;
        public static int ssdk_sina_web_login_title = 2131952098;
        public static int ssdk_sina_web_net_error = 2131952099;
        public static int ssdk_sina_web_refresh = 2131952100;
        public static int ssdk_sina_web_title = 2131952101;
        public static int ssdk_sinaweibo = 2131952102;
        public static int ssdk_sms_btn_next = 2131952103;
        public static int ssdk_sms_btn_sende_voice = 2131952104;
        public static int ssdk_sms_btn_submit = 2131952105;
        public static int ssdk_sms_china = 2131952106;
        public static int ssdk_sms_choose_country = 2131952107;
        public static int ssdk_sms_code = 2131952108;
        public static int ssdk_sms_country_search = 2131952109;
        public static int ssdk_sms_dialog_btn_back = 2131952110;
        public static int ssdk_sms_dialog_btn_cancel = 2131952111;
        public static int ssdk_sms_dialog_btn_login = 2131952112;
        public static int ssdk_sms_dialog_btn_ok = 2131952113;
        public static int ssdk_sms_dialog_btn_sure = 2131952114;
        public static int ssdk_sms_dialog_btn_wait = 2131952115;
        public static int ssdk_sms_dialog_close_identify_page = 2131952116;
        public static int ssdk_sms_dialog_confirm_des = 2131952117;
        public static int ssdk_sms_dialog_confirm_title = 2131952118;
        public static int ssdk_sms_dialog_error_code = 2131952119;
        public static int ssdk_sms_dialog_error_des = 2131952120;
        /**
         * ssdk_sms_dialog_error_desc_100 to _109 are 2131952121 to 2131952130, so the suffix minus
         * 100 gives the offset; for example, desc_105 is 2131952121 + 5 = 2131952126. Nothing
         * checks that mapping, so a missing suffix would make any computed lookup wrong.
         */
        public static int ssdk_sms_dialog_error_desc_100 = 2131952121;
        public static int ssdk_sms_dialog_error_desc_101 = 2131952122;
        public static int ssdk_sms_dialog_error_desc_102 = 2131952123;
        public static int ssdk_sms_dialog_error_desc_103 = 2131952124;
        public static int ssdk_sms_dialog_error_desc_104 = 2131952125;
        public static int ssdk_sms_dialog_error_desc_105 = 2131952126;
        public static int ssdk_sms_dialog_error_desc_106 = 2131952127;
        public static int ssdk_sms_dialog_error_desc_107 = 2131952128;
        public static int ssdk_sms_dialog_error_desc_108 = 2131952129;
        public static int ssdk_sms_dialog_error_desc_109 = 2131952130;
        public static int ssdk_sms_dialog_error_title = 2131952131;
        public static int ssdk_sms_dialog_login_success = 2131952132;
        public static int ssdk_sms_dialog_net_error = 2131952133;
        public static int ssdk_sms_dialog_send_success = 2131952134;
        public static int ssdk_sms_dialog_smart_dec = 2131952135;
        public static int ssdk_sms_dialog_smart_title = 2131952136;
        public static int ssdk_sms_dialog_system_error = 2131952137;
        public static int ssdk_sms_dialog_voice_text = 2131952138;
        public static int ssdk_sms_input_code_hint = 2131952139;
        public static int ssdk_sms_input_phone_hint = 2131952140;
        public static int ssdk_sms_input_voice_code = 2131952141;
        public static int ssdk_sms_login = 2131952142;
        public static int ssdk_sms_phone = 2131952143;
        public static int ssdk_sms_send_again = 2131952144;
        public static int ssdk_sms_top_identify_text = 2131952145;
        public static int ssdk_sms_top_text = 2131952146;
        public static int ssdk_sms_zone = 2131952147;
        public static int ssdk_sohumicroblog = 2131952148;
        public static int ssdk_sohusuishenkan = 2131952149;
        public static int ssdk_symbol_ellipsis = 2131952150;
        public static int ssdk_telecom = 2131952151;
        public static int ssdk_telegram = 2131952152;
        public static int ssdk_telegram_client_inavailable = 2131952153;
        public static int ssdk_tencentweibo = 2131952154;
        public static int ssdk_tumblr = 2131952155;
        public static int ssdk_twitter = 2131952156;
        public static int ssdk_use_login_button = 2131952157;
        public static int ssdk_vkontakte = 2131952158;
        public static int ssdk_website = 2131952159;
        public static int ssdk_wechat = 2131952160;
        public static int ssdk_wechat_client_inavailable = 2131952161;
        public static int ssdk_wechatfavorite = 2131952162;
        public static int ssdk_wechatmoments = 2131952163;
        public static int ssdk_weibo_oauth_regiseter = 2131952164;
        public static int ssdk_weibo_upload_content = 2131952165;
        public static int ssdk_whatsapp = 2131952166;
        public static int ssdk_whatsapp_client_inavailable = 2131952167;
        public static int ssdk_yixin = 2131952168;
        public static int ssdk_yixin_client_inavailable = 2131952169;
        public static int ssdk_yixinmoments = 2131952170;
        public static int ssdk_youdao = 2131952171;
        public static int ssdk_youtube = 2131952172;
        /**
         * The ten state_* strings run from 2131952173 to 2131952182. The next string,
         * text_agreement, is 2131952184, leaving 2131952183 unused.
         */
        public static int state_auth_kyc = 2131952173;
        public static int state_auth_limit_another_connection = 2131952174;
        public static int state_auth_limit_disconnected_manually = 2131952175;
        public static int state_auth_limit_test_user = 2131952176;
        public static int state_connected = 2131952177;
        public static int state_connecting = 2131952178;
        public static int state_disconnected = 2131952179;
        public static int state_not_connected = 2131952180;
        public static int state_tap_to_connect = 2131952181;
        public static int state_timeout_change_server = 2131952182;
        public static int text_agreement = 2131952184;
        public static int text_and = 2131952185;
        public static int text_anti_fraud = 2131952186;
        public static int text_anti_fraud_tip = 2131952187;
        public static int text_button_cannot_receive_verification_code = 2131952188;
        public static int text_choose_a_server = 2131952189;
        public static int text_copyright = 2131952190;
        public static int text_current_server = 2131952191;
        public static int text_dns1 = 2131952192;
        public static int text_dns2 = 2131952193;
        /**
         * Three countdown strings: _days at 2131952194, _hour at 2131952195 and _hours at
         * 2131952196. The singular hour and plural hours are separate entries, so the choice
         * between them is made by whoever reads them.
         */
        public static int text_expiration_date_countdown_days = 2131952194;
        public static int text_expiration_date_countdown_hour = 2131952195;
        public static int text_expiration_date_countdown_hours = 2131952196;
        public static int text_expiration_date_mine = 2131952197;
        public static int text_expired = 2131952198;
        public static int text_feedback = 2131952199;
        public static int text_feedback_content_hint = 2131952200;
        public static int text_feedback_content_size = 2131952201;
        /**
         * _plural sorts before _singular, giving 2131952202 and 2131952203. The same order holds
         * for text_usage_allowed_left_plural (2131952253) and _singular (2131952254).
         */
        public static int text_free_usage_time_left_plural = 2131952202;
        public static int text_free_usage_time_left_singular = 2131952203;
        public static int text_home_tips = 2131952204;
        public static int text_keywords = 2131952205;
        public static int text_member_benefit = 2131952206;
        public static int text_member_benefit_client = 2131952207;
        public static int text_member_benefit_connect = 2131952208;
        public static int text_member_benefit_server = 2131952209;
        public static int text_member_benefit_time = 2131952210;
        public static int text_membership_status = 2131952211;
        public static int text_membership_status_about_to_expire = 2131952212;
        public static int text_membership_status_paid = 2131952213;
        public static int text_mine = 2131952214;
        public static int text_network_lock = 2131952215;
        public static int text_network_lock_in_force = 2131952216;
        public static int text_network_locked = 2131952217;
        public static int text_new_version = 2131952218;
        public static int text_not_signed_in = 2131952219;
        public static int text_number_of_devices_mine = 2131952220;
        public static int text_order_being_processed = 2131952221;
        public static int text_other_contact_hint = 2131952222;
        public static int text_popular_marks = 2131952223;
        public static int text_privacy_policy = 2131952224;
        public static int text_privacy_policy_dialog_message = 2131952225;
        public static int text_privacy_policy_dialog_negative_btn = 2131952226;
        public static int text_privacy_policy_dialog_positive_btn = 2131952227;
        public static int text_privacy_policy_dialog_title = 2131952228;
        public static int text_purchase = 2131952229;
        public static int text_record = 2131952230;
        public static int text_run_in_background_permission_description_huawei = 2131952231;
        public static int text_search = 2131952232;
        public static int text_search_history = 2131952233;
        public static int text_server_favorites_is_empty = 2131952234;
        public static int text_server_full = 2131952235;
        public static int text_server_group_title_recently_used = 2131952236;
        public static int text_server_list_group_title = 2131952237;
        public static int text_server_response_error = 2131952238;
        public static int text_server_response_millisecond = 2131952239;
        public static int text_server_response_speed_test = 2131952240;
        public static int text_server_response_speed_testing = 2131952241;
        public static int text_server_response_timeout = 2131952242;
        public static int text_server_response_unknown = 2131952243;
        public static int text_server_response_unusable = 2131952244;
        public static int text_server_search_is_empty = 2131952245;
        public static int text_submitting_agree = 2131952246;
        public static int text_terms_of_agreement = 2131952247;
        /**
         * As with the tutorial layouts, value order is one (2131952248), three (2131952249), two
         * (2131952250). Step order has to come from the field names, not from the numbers.
         */
        public static int text_tutorial_hint_step_one = 2131952248;
        public static int text_tutorial_hint_step_three = 2131952249;
        public static int text_tutorial_hint_step_two = 2131952250;
        public static int text_tutorial_next = 2131952251;
        public static int text_upgrade_to_premium = 2131952252;
        public static int text_usage_allowed_left_plural = 2131952253;
        public static int text_usage_allowed_left_singular = 2131952254;
        public static int text_version_name = 2131952255;
        public static int text_web_view_received_error = 2131952256;
        public static int text_widget_choose_a_server = 2131952257;
        public static int text_widget_server = 2131952258;
        public static int text_widget_unauthorized = 2131952259;
        /**
         * The 26 title_* strings are the last run, 2131952260 to 2131952285, the largest string
         * values.
         */
        public static int title_account_name = 2131952260;
        public static int title_applications = 2131952261;
        public static int title_auto_updater = 2131952262;
        public static int title_captcha = 2131952263;
        public static int title_email = 2131952264;
        public static int title_feedback_contact = 2131952265;
        public static int title_feedback_content = 2131952266;
        public static int title_feedback_type = 2131952267;
        public static int title_invitation = 2131952268;
        public static int title_login = 2131952269;
        public static int title_message_center = 2131952270;
        public static int title_modify_email = 2131952271;
        public static int title_modify_password = 2131952272;
        public static int title_modify_phone_number = 2131952273;
        public static int title_password = 2131952274;
        public static int title_phone_number = 2131952275;
        public static int title_phone_number_or_email = 2131952276;
        public static int title_prevent_disconnect = 2131952277;
        public static int title_register = 2131952278;
        public static int title_reset_password = 2131952279;
        public static int title_server_full_load_prompt_unpaid = 2131952280;
        public static int title_settings = 2131952281;
        public static int title_specify_apps = 2131952282;
        public static int title_tips = 2131952283;
        public static int title_verification_code = 2131952284;
        public static int title_vpn_configuration_failed = 2131952285;

        private string() {}
    }

    /**
     * Twelve style ids that are not contiguous. AnimationUpPopup and AppTheme are 2132017161 and
     * 2132017162, BaseAppTheme jumps to 2132017435, and ThemeActionBarTitle to ThemeDialog run
     * from 2132017774 to 2132017777.
     */
    public static final class style {
        public static int AnimationUpPopup = 2132017161;
        public static int AppTheme = 2132017162;
        public static int BaseAppTheme = 2132017435;
        public static int OverflowMenuStyle = 2132017459;
        public static int SplashTheme = 2132017550;
        public static int TabLayoutTextStyle = 2132017551;
        public static int ThemeActionBarTitle = 2132017774;
        public static int ThemeAppBarDark = 2132017775;
        public static int ThemeAppBarLight = 2132017776;
        public static int ThemeDialog = 2132017777;
        /**
         * ThemePopupOverlay (2132017889) and ThemeTransparent (2132017890) end the style run, 112
         * above ThemeDialog.
         */
        public static int ThemePopupOverlay = 2132017889;
        public static int ThemeTransparent = 2132017890;

        private style() {}
    }

    /**
     * Pairs each view's attribute list with index constants. Each int[] copies attr values in
     * ascending order, and each int field named Array_attr gives that attribute's position in its
     * array. The index fields are small counters from 0, not resource ids, so they never match any
     * scalar id in the other holders.
     */
    public static final class styleable {
        /**
         * The nine values are exactly attr.ci_animator through attr.ci_width, in that order.
         * Reordering or inserting an entry shifts every later position and must be matched by
         * renumbering the CircleIndicator_* index fields below.
         */
        public static int[] CircleIndicator = new int[] {
                2130968789,
                2130968790,
                2130968791,
                2130968792,
                2130968793,
                2130968794,
                2130968795,
                2130968796,
                2130968797
        };
        /**
         * Index constants 0 to 8 for the array above. Worked example:
         * CircleIndicator[CircleIndicator_ci_margin] is CircleIndicator[6], which is 2130968795,
         * the same value as attr.ci_margin.
         */
        public static int CircleIndicator_ci_animator = 0;
        public static int CircleIndicator_ci_animator_reverse = 1;
        public static int CircleIndicator_ci_drawable = 2;
        public static int CircleIndicator_ci_drawable_unselected = 3;
        public static int CircleIndicator_ci_gravity = 4;
        public static int CircleIndicator_ci_height = 5;
        public static int CircleIndicator_ci_margin = 6;
        public static int CircleIndicator_ci_orientation = 7;
        /**
         * Index 8 is the last valid position in CircleIndicator, whose length is 9. A larger index
         * would go past the end of the array.
         */
        public static int CircleIndicator_ci_width = 8;

        /**
         * Three consecutive attr values, progColor, progWidth and progress, from 2130969532 to
         * 2130969534. Because they are contiguous, value minus 2130969532 equals the index, but
         * that holds for this array alone.
         */
        public static int[] CircularProgressView = new int[] {
                2130969532,
                2130969533,
                2130969534
        };
        public static int CircularProgressView_progColor = 0;
        public static int CircularProgressView_progWidth = 1;
        /**
         * Index 2 selects 2130969534, which is attr.progress, the last entry of
         * CircularProgressView.
         */
        public static int CircularProgressView_progress = 2;

        /**
         * Six attr values that are not contiguous: 2130968653, 2130969185, 2130969194, 2130969609,
         * 2130969612 and 2130969613. The only link from an attribute to its position is the index
         * field, never the value difference.
         */
        public static int[] ConfigItemView = new int[] {
                2130968653,
                2130969185,
                2130969194,
                2130969609,
                2130969612,
                2130969613
        };
        /**
         * Index 0 selects 2130968653, attr.backgroundColor. It comes first because it is the
         * smallest of the six values, although the array mixes attributes from widely separated
         * attr ranges.
         */
        public static int ConfigItemView_backgroundColor = 0;
        public static int ConfigItemView_itemDescription = 1;
        public static int ConfigItemView_itemName = 2;
        public static int ConfigItemView_showHint = 3;
        public static int ConfigItemView_showRightIndicator = 4;
        /**
         * Index 5, attr.showSwitch (2130969613), is the final element of ConfigItemView.
         */
        public static int ConfigItemView_showSwitch = 5;

        /**
         * Two entries, Vertical_spacing (2130968578) and horizontal_spacing (2130969150). The
         * uppercase name comes first because its value is the lower one.
         */
        public static int[] FVFlowLayout = new int[] {
                2130968578,
                2130969150
        };
        /**
         * The index constant keeps the attr's mixed-case spelling: FVFlowLayout_Vertical_spacing
         * is 0 while FVFlowLayout_horizontal_spacing is 1. Both must be written exactly as
         * declared.
         */
        public static int FVFlowLayout_Vertical_spacing = 0;
        public static int FVFlowLayout_horizontal_spacing = 1;

        /**
         * The six seg_* values are contiguous, 2130969578 to 2130969583. SegmentView_seg_text_size
         * (5) selects 2130969583.
         */
        public static int[] SegmentView = new int[] {
                2130969578,
                2130969579,
                2130969580,
                2130969581,
                2130969582,
                2130969583
        };
        public static int SegmentView_seg_left_bg = 0;
        public static int SegmentView_seg_left_text = 1;
        public static int SegmentView_seg_right_bg = 2;
        public static int SegmentView_seg_right_text = 3;
        public static int SegmentView_seg_text_color_list = 4;
        public static int SegmentView_seg_text_size = 5;

        /**
         * popBackground (2130969512) is followed by popMoreWidth (2130969515), so from index 1 on
         * the index is value minus 2130969514, not minus the first value. Use the
         * SpinnerEditText_* constants instead of computing positions.
         */
        public static int[] SpinnerEditText = new int[] {
                2130969512,
                2130969515,
                2130969516,
                2130969517,
                2130969518
        };
        public static int SpinnerEditText_popBackground = 0;
        public static int SpinnerEditText_popMoreWidth = 1;
        public static int SpinnerEditText_popShowChildNum = 2;
        public static int SpinnerEditText_popTextColor = 3;
        /**
         * Index 4, attr.popTextSize (2130969518), is the last valid position in SpinnerEditText.
         */
        public static int SpinnerEditText_popTextSize = 4;

        private styleable() {}
    }

    /**
     * Two xml ids, appwidget_info at 2132148224 and file_paths at 2132148226. They are the largest
     * scalar values in the class, and 2132148225 belongs to no field here.
     */
    public static final class xml {
        public static int appwidget_info = 2132148224;
        public static int file_paths = 2132148226;

        private xml() {}
    }
}
