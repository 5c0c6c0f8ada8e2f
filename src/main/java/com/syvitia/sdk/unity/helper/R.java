package com.syvitia.sdk.unity.helper;

public final class R {
    private R() {
    }
    public static final class drawable {
        public static final int ic_stat_gcm = 2131099699;
        public static final int notification_icon = 2131099718;



        public static final int notification_icon_em = 2131099720;
        public static final int notification_icon_fm = 2131099721;
        public static final int notification_small_icon_em = 2131099722;
        public static final int notification_small_icon_fm = 2131099723;

        private drawable() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131689472;

        private xml() {
        }
    }

    public static final class string {

        public static final int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 2131493071;
        public static final int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA = 2131493072;
        public static final int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 2131493073;
        public static final int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 2131493074;
        public static final int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 2131493075;
        public static final int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 2131493076;
        public static final int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 2131493077;
        public static final int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 2131493078;
        public static final int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC = 2131493079;
        public static final int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F = 2131493080;
        public static final int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767 = 2131493081;


        public static final int app_games_id = 2131493082;
        public static final int app_name = 2131493083;

        private string() {
        }
    }
}
