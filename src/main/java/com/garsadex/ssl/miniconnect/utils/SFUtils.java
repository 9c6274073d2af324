package com.garsadex.ssl.miniconnect.utils;

import com.garsadex.ssl.miniconnect.MiniConnectApplication;
import com.garsadex.ssl.miniconnect.R;

/**
 * The second-factor dialogs of a login, by the gateway's auth type (tfaType): 1 password, 2 SMS,
 * 6 challenge (radius), 7 dynamic token, 18 password change, 22 graphic code.
 */
public class SFUtils {

    /** The auth type's name, as shown after "Next step: ". */
    public static String getAuthTypeDescription(int tfaType) {
        int id;
        switch (tfaType) {
            case 1: id = R.string.auth_type_password; break;
            case 2: id = R.string.auth_type_sms; break;
            case 6: id = R.string.auth_type_radius; break;
            case 7: id = R.string.auth_type_token; break;
            case 18: id = R.string.auth_type_renew_password; break;
            case 22: id = R.string.auth_type_graph_code; break;
            default: id = R.string.auth_type_unknown; break;
        }
        return MiniConnectApplication.getContext().getString(id);
    }

    public static String getDialogTitle(int tfaType) {
        int id;
        switch (tfaType) {
            case 1: id = R.string.auth_title_password; break;
            case 2: id = R.string.auth_title_sms; break;
            case 6: id = R.string.auth_title_radius; break;
            case 7: id = R.string.auth_title_token; break;
            case 18: id = R.string.auth_title_renew_password; break;
            case 22: id = R.string.auth_title_graph_code; break;
            default: return getAuthTypeDescription(tfaType);
        }
        return MiniConnectApplication.getContext().getString(id);
    }

    /** The dialog's layout, with the views LoginActivity reads for that type. */
    public static int getAuthDialogViewId(int tfaType) {
        switch (tfaType) {
            case 2: return R.layout.dialog_auth_sms;
            case 6: return R.layout.dialog_auth_radius;
            case 7: return R.layout.dialog_auth_token;
            case 18: return R.layout.dialog_auth_renew_password;
            case 22: return R.layout.dialog_auth_graph_code;
            default: return R.layout.dialog_auth_password;
        }
    }
}
