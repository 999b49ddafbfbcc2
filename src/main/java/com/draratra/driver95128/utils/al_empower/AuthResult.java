/*
 * Parses the map an authorization call returns into status, memo, auth code and result code. The
 * constructor first copies the three top-level entries, then splits the result string on '&' into
 * name=value pairs and keeps only auth_code and result_code. The getters read these fields, and
 * each stays null when its source is absent.
 */
package com.draratra.driver95128.utils.al_empower;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result of Alipay's AuthTask.authV2: the map's resultStatus/result/memo, and from result
 * ("success=true&auth_code=...&result_code=200&...") the auth and result codes.
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null.
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            if (TextUtils.equals(entry.getKey(), "resultStatus")) {
                resultStatus = entry.getValue();
            } else if (TextUtils.equals(entry.getKey(), "result")) {
                result = entry.getValue();
            } else if (TextUtils.equals(entry.getKey(), "memo")) {
                memo = entry.getValue();
            }
        }
        if (result == null) {
            return;
        }
        for (String value : result.split("&")) {
            int eq = value.indexOf('=');
            // A pair without '=' is skipped; content is everything after the first '=', so "a=b=c"
            // gives name a and content "b=c".
            if (eq < 0) {
                continue;
            }
            String name = value.substring(0, eq);
            String content = value.substring(eq + 1);
            if (removeBrackets) {
                // Strips at most one leading and one trailing double quote, so a quoted "200"
                // becomes 200.
                content = removeBrackets(content);
            }
            if (name.equals("auth_code")) {
                authCode = content;
            } else if (name.equals("result_code")) {
                resultCode = content;
            }
        }
    }

    private String removeBrackets(String str) {
        if (str.startsWith("\"")) {
            str = str.substring(1);
        }
        if (str.endsWith("\"")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    @Override
    public String toString() {
        // The auth code stays out of logs.
        return "resultStatus={" + resultStatus + "};resultCode={" + resultCode + "};memo={" + memo + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
