package com.pribevan.mars.resources;

public final class R {
    private R() {
    }

    public static final class integer {
        private integer() {
        }

        public static final int EnableAskUserRule = 2131361792;
        public static final int EnableManifestPermission = 2131361793;
    }

    public static final class string {
        private string() {
        }

        public static final int AskUserRuleCheckOption = 2131755022;
        public static final int Company = 2131755040;
        public static final int FB_WebLoginReceiveURL = 2131755052;
        public static final int FB_WebLoginURL = 2131755053;
        public static final int MarsVersion = 2131755108;
        public static final int PrivacyPolicyCN = 2131755140;
        public static final int PrivacyPolicyEN = 2131755141;
        public static final int PrivacyPolicyHK = 2131755142;
        public static final int PrivacyPolicyJP = 2131755143;
        public static final int PrivacyPolicyKOR = 2131755144;
        public static final int PrivacyPolicyTW = 2131755145;
        public static final int UserRuleCN = 2131755185;
        public static final int UserRuleEN = 2131755186;
        public static final int UserRuleHK = 2131755187;
        public static final int UserRuleJP = 2131755188;
        public static final int UserRuleKOR = 2131755189;
        public static final int UserRuleTW = 2131755190;
        public static final int client_id = 2131755255;
        public static final int dmm_mobile_gameserver_url = 2131755318;
        public static final int dmm_mobile_mode = 2131755319;
        public static final int dmm_mobile_payment_callback_url = 2131755320;
        public static final int dmm_mobile_redirect_url = 2131755321;
        public static final int facebook_app_id_gameapp = 2131755349;
        public static final int facebook_app_name_gameapp = 2131755351;
        public static final int facebook_client_token_gameapp = 2131755352;
        public static final int gameid = 2131755356;
        public static final int googleIOSClientID = 2131755372;
        public static final int google_play_app_id = 2131755376;
        public static final int iOSMiniDeployments = 2131755383;
        public static final int server_client_id = 2131755543;
    }
}
