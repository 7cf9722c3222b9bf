/*
 * Keeps the current game user, role and server fields in memory for the environment. Only the user
 * id is also written to local storage. After a restart getGameUserId returns null until it is set
 * again, while getGameUserIdInStorage falls back to the stored id. BasicEnvironment.init fills the
 * server fields first, and the six-argument setGameUserId overwrites them together with the role
 * info.
 */
package com.selmelio.gsp.android;

import android.app.Application;

/**
 * 存放GSP运行期间的各种信息
 *
 */
public class GspMetaHive {
    // 用于区分不同应用
    private String gspAppId;
    /**
     * The Application is used only as the Context for local storage reads and writes.
     */
    private Application context = null;
    private String gameUserId;
    private String gameRoleName;
    private String gameZoneId;
    private String gameServerId;
    private String gameServerName;
    private String gameRoleId;

    public GspMetaHive(BasicEnvironment environment, String gspAppId) {
        this.context = environment.getApplication();
        this.gspAppId = gspAppId;
    }

    /**
     * Throws the environment's RuntimeException if BasicEnvironment.create has not run yet.
     */
    public static GspMetaHive getInstance() {
        return BasicEnvironment.getInstance().getMetaHive();
    }
    
    public String getGspAppId() {
        return gspAppId;
    }
    
    /**
     * 填充Gsp Context中游戏用户id同时在存储中记录
     */
    public void setGameUserId(String gameUserId, String gameRoleName){
        this.gameUserId = gameUserId;
        this.gameRoleName = gameRoleName;
        // Each call rewrites storage, so the last id set survives a restart, while the role name
        // is kept in memory only.
        GspLocalStorage.setStringValueByKey(this.context, GspLocalStorage.KEY.metahive_game_userid, gameUserId);
    }

    /**
     * 获取游戏用户id
     */
    public String getGameUserId() {
        return this.gameUserId;
    }
    
    /**
     * 获取游戏用户id，未设置时从存储中读取
     */
    public String getGameUserIdInStorage() {
        // Falls back to storage with a null default, so it returns null when no id has ever been
        // stored.
        return this.gameUserId != null ? this.gameUserId :
                GspLocalStorage.getStringValueByKey(context, GspLocalStorage.KEY.metahive_game_userid, null);
    }


    /**
     * 设置游戏用户id及服务器、角色信息
     * @param gameUserId
     * @param gameZoneId
     * @param gameServerId
     * @param gameServerName
     * @param gameRoleId
     * @param gameRoleName
     */
    public void setGameUserId(String gameUserId, String gameZoneId, String gameServerId, String gameServerName, String gameRoleId, String gameRoleName) {
        // Runs first so that the user id is persisted before the server and role fields are
        // replaced.
        this.setGameUserId(gameUserId, gameRoleName);
        this.gameZoneId = gameZoneId;
        this.gameServerId = gameServerId;
        this.gameServerName = gameServerName;
        this.gameRoleId = gameRoleId;
        this.gameRoleName = gameRoleName;
    }

    /**
     * 设置游戏服务器信息
     * @param zoneId
     * @param serverId
     * @param serverName
     */
    public void setGameServer(String zoneId, String serverId , String serverName) {
        // Leaves the user and role fields as they are; only the three server fields change.
        this.gameServerName = serverName;
        this.gameServerId = serverId;
        this.gameZoneId = zoneId;
    }

    public String getGameZoneId() {
        return gameZoneId;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }
}
