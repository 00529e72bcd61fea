/*
 * Holds the SDK start-up parameters and maps them to an "option" table through the Table and
 * Column annotations. getOption checks the asset name, fromJson reads and parses that asset into
 * an Option through the Builder, and checkOptionParams rejects an Option whose required values are
 * blank. Each step throws, so getOption never returns null. The ipAddress column is fixed by its
 * initializer rather than by any constructor or the JSON, and isDebug has no Column annotation, so
 * it is not mapped.
 */
package com.ixtalor.sdk.open.data;

import com.ixtalor.sdk.core.db.annotation.Column;
import com.ixtalor.sdk.core.db.annotation.Table;
import com.ixtalor.sdk.core.util.FileHelper;
import com.ixtalor.sdk.core.util.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于描述SDK初始化参数
 */
@Table(name = "option")
public class Option {
    /**
     * Primary key of the table; autoGen is false, so the value must be supplied rather than
     * generated.
     */
    @Column(isId = true, autoGen = false, name = "id")
    private final String gameId;
    @Column(name = "game_name")
    private final String gameName;
    @Column(name = "promote_id")
    private final String promoteId;
    @Column(name = "promote_account")
    private final String promoteAccount;
    @Column(name = "access_key")
    private final String accessKey;
    /**
     * Set only by this initializer; none of the constructors or the Builder assign it.
     */
    @Column(name = "ip_address")
    private final String ipAddress = "https://api.sdk-host.example";
    private final boolean isDebug;

    public Option(String gameId, String gameName, String promoteId, String promoteAccount, String accessKey, boolean isDebug) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.promoteId = promoteId;
        this.promoteAccount = promoteAccount;
        this.accessKey = accessKey;
        this.isDebug = isDebug;
    }

    public Option(Builder builder) {
        promoteId = builder.promoteId;
        promoteAccount = builder.promoteAccount;
        gameId = builder.gameId;
        gameName = builder.gameName;
        accessKey = builder.accessKey;
        isDebug = builder.isDebug;
    }

    /**
     * Every string defaults to "" and debug to true; passed to checkOptionParams, such an option
     * fails on gameId first.
     */
    public Option() {
        this("", "", "", "", "", true);
    }

    /**
     * Checks run in order. An empty name throws NullPointerException. A name not ending in ".json"
     * throws IllegalArgumentException; endsWith is case-sensitive, so "option.JSON" is rejected. A
     * null from fromJson (malformed JSON) throws, and the result must then pass checkOptionParams.
     */
    public static Option getOption(String assetOptionName) {
        if (TextHelper.isEmpty(assetOptionName)) {
            throw new NullPointerException("缺少配置文件!");
        }
        if (!assetOptionName.endsWith(".json")) {
            throw new IllegalArgumentException("配置文件格式不正确!");
        }
        Option option = fromJson(assetOptionName);
        if (option == null) {
            throw new NullPointerException("缺少配置参数，请完善配置文件!");
        }
        return checkOptionParams(option);
    }

    public static Option fromJson(String isOptionName) {
        Option option;
        // Missing or empty asset content throws here, so the null check in getOption only catches
        // JSON parse failures.
        String json = FileHelper.getAssetsFileContent(isOptionName);
        if (json == null || TextHelper.isEmpty(json)) {
            throw new NullPointerException("缺少配置参数，请完善配置文件!");
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString yields "" for absent keys. replaceAll removes every run of spaces,
            // including inner ones, so " my game " becomes "mygame"; trim then strips other edge
            // whitespace such as tabs or newlines.
            String promoteId = jsonObject.optString("promoteId").replaceAll(" +", "").trim();
            String promoteAccount = jsonObject.optString("promoteAccount").replaceAll(" +", "").trim();
            String gameId = jsonObject.optString("gameId").replaceAll(" +", "").trim();
            String gameName = jsonObject.optString("gameName").replaceAll(" +", "").trim();
            String accessKey = jsonObject.optString("accessKey").replaceAll(" +", "").trim();
            // An absent or non-boolean isDebug key gives false.
            boolean isDebug = jsonObject.optBoolean("isDebug");
            option = Option.newBuilder().setPromoteId(promoteId).setPromoteAccount(promoteAccount).setGameId(gameId)
                    .setGameName(gameName).setAccessKey(accessKey).setDebug(isDebug).build();
        } catch (JSONException e) {
            // A parse failure yields null instead of propagating JSONException.
            option = null;
        }
        return option;
    }

    /**
     * Only gameId, gameName, accessKey and ipAddress are required; promoteId and promoteAccount
     * may be blank. The getters map null to "", so isEmpty does not throw. The second test rejects
     * space-only values such as "   " from options built through a constructor or Builder rather
     * than fromJson.
     */
    public static Option checkOptionParams(Option option) {
        String tip = "初始化SDK时缺少";
        // 检查初始化必要参数
        if (option.getGameId().isEmpty() || option.getGameId().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException(tip + "gameId值!");
        }

        if (option.getGameName().isEmpty() || option.getGameName().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException(tip + "gameName值!");
        }

        if (option.getAccessKey().isEmpty() || option.getAccessKey().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException(tip + "accessKey值!");
        }

        if (option.getIpAddress().isEmpty() || option.getIpAddress().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException(tip + "ipAddress值!");
        }

        return option;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getGameId() {
        // Each string getter returns "" in place of null or whatever TextHelper treats as empty.
        return TextHelper.isNotEmpty(gameId) ? gameId : "";
    }

    public String getGameName() {
        return TextHelper.isNotEmpty(gameName) ? gameName : "";
    }

    public String getPromoteId() {
        return TextHelper.isNotEmpty(promoteId) ? promoteId : "";
    }

    public String getPromoteAccount() {
        return TextHelper.isNotEmpty(promoteAccount) ? promoteAccount : "";
    }

    public String getAccessKey() {
        return TextHelper.isNotEmpty(accessKey) ? accessKey : "";
    }

    public String getIpAddress() {
        return TextHelper.isNotEmpty(ipAddress) ? ipAddress : "";
    }

    public boolean isDebug() {
        return isDebug;
    }

    @Override
    public String toString() {
        return "{" + "gameId='" + gameId + '\'' + ", gameName='" + gameName + '\'' + ", promoteId='" + promoteId + '\'' + ", promoteAccount='" + promoteAccount + '\'' + ", accessKey='" + accessKey + '\'' + ", ipAddress='" + ipAddress + '\'' + ", isDebug=" + isDebug + '}';
    }


    /**
     * Fields left unset stay null and isDebug stays false; build hands this builder to
     * Option(Builder).
     */
    public static class Builder {
        private String gameId;
        private String gameName;
        private String promoteId;
        private String promoteAccount;
        private String accessKey;
        private boolean isDebug;

        public Builder setPromoteId(String promoteId) {
            this.promoteId = promoteId;
            return this;
        }

        public Builder setPromoteAccount(String promoteAccount) {
            this.promoteAccount = promoteAccount;
            return this;
        }

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public Builder setAccessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public Builder setDebug(boolean debug) {
            isDebug = debug;
            return this;
        }

        public Option build() {
            return new Option(this);
        }
    }

    /**
     * Callback with one method for a saved Option and one for an error message.
     */
    public interface OnOptionSaveCallback {
        void onSuccess(Option option);

        void onFailure(String error);
    }
}
