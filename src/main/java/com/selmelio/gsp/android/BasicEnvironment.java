/*
 * Holds the process-wide singleton that owns the Application and the metadata, lifecycle and
 * data-collection objects built from it. create builds and initializes it once; a second call
 * fails, and getInstance throws until create has run. The static getInstance helpers of the other
 * classes go through this singleton. init assigns the Application before building the other
 * objects, because those constructors receive this environment and ApplicationLifeCycle and
 * GspMetaHive read the application from it.
 */
package com.selmelio.gsp.android;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.selmelio.gsp.android.dc.GspDcAgent;
import com.selmelio.gsp.android.dc.model.DcServerNode;
import com.selmelio.gsp.android.exception.GspException;

/**
 * Gsp框架的环境对象
 *
 */
public class BasicEnvironment {
    protected static final String TAG = "Environment";
    
    /**
     * Assigned only by create and never reset, so one environment lives for the whole process.
     */
    protected static BasicEnvironment instance;
    
    private GspMetaInfo metaInfo;
    private GspMetaHive metaHive;
    /**
     * Stays null below Ice Cream Sandwich, because init builds it only on newer SDKs.
     */
    private ApplicationLifeCycle applicationLifeCycle;
    private GspDcAgent dcAgent;

    private Application application;
    
    /**
     * 创建Gsp Environemnt 对象
     * @param app
     * @param dcServerNode
     * @param dcUniqKey
     * @param platform
     * @return
     * @throws GspException 当Environment已经创建过
     */
    public static BasicEnvironment create(Application app, DcServerNode dcServerNode, String dcUniqKey, String platform, String subPlatform) throws GspException {
        // Passes an empty gspAppId and null zone, server id and server name, so the meta hive
        // starts with no server info.
        return BasicEnvironment.create(app, "", dcServerNode, dcUniqKey, platform, subPlatform, null, null, null);
    }

    /**
     * 创建Gsp Environemnt 对象
     * @param app
     * @param gspAppId
     * @param dcServerNode
     * @param dcUniqKey
     * @param platform
     * @return
     * @throws GspException 当Environment已经创建过
     */
    public static BasicEnvironment create(Application app, String gspAppId, DcServerNode dcServerNode, String dcUniqKey,
                                   String platform, String subPlatform, String zoneId, String serverId, String serverName) throws GspException {
        // A second call fails before anything is replaced, so the first environment stays in use.
        if (BasicEnvironment.instance != null) {
            throw new GspException("Environment has been initialize twice");
        }
        // The instance is published before init runs.
        instance = new BasicEnvironment();
        instance.init(app, gspAppId, dcServerNode, dcUniqKey, platform, subPlatform, zoneId, serverId, serverName);
        return instance;
    }
    
    /**
     * 获取环境对象
     */
    public static BasicEnvironment getInstance() {
        // Throws an unchecked exception, unlike create, so callers need no throws clause.
        if (instance == null) {
            throw new RuntimeException("Environment has not been initialize yet");
        }
        return instance;
    }

    public GspMetaHive getMetaHive() {
        return this.metaHive;
    }
    
    public GspMetaInfo getMetaInfo() {
        return this.metaInfo;
    }
    
    public GspDcAgent getDcAgent() {
        return this.dcAgent;
    }
    
    public ApplicationLifeCycle getApplicationLifeCycle() {
        return applicationLifeCycle;
    }
    
    public Application getApplication() {
        return application;
    }

    /**
     * 修改游戏用户id
     * @param gameUserId
     * @param gameZoneId
     * @param gameServerId
     * @param serverName
     * @param gameRoleId
     * @param roleName
     */
    public void changeGameUserId(String gameUserId, String gameZoneId, String gameServerId, String serverName, String gameRoleId, String roleName) throws GspException{
        // Both null and empty ids are rejected. This overload throws the checked GspException,
        // while the two-argument one throws IllegalArgumentException.
        if (TextUtils.isEmpty(gameUserId)) {
            throw new GspException("the input param gameUserId is null");
        }
        Log.i(TAG, "game userId set to: " + gameUserId);
        this.metaHive.setGameUserId(gameUserId, gameZoneId, gameServerId, serverName, gameRoleId, roleName);
    }

    /**
     * 修改游戏用户id
     * @param gameUserId
     * @param roleName
     */
    public void changeGameUserId(String gameUserId, String roleName) {
        if (TextUtils.isEmpty(gameUserId)) {
            throw new IllegalArgumentException("the input param gameUserId is null");
        }
        Log.i(TAG, "game userId set to: " + gameUserId);
        this.metaHive.setGameUserId(gameUserId, roleName);
    }

    
    /**
     * Protected so that only create, or a subclass, can build an environment.
     */
    protected BasicEnvironment() {
    	// Do nothing
    }
    
    /**
     * Order matters: application must be set first, and metaHive must exist before setGameServer
     * is called on it.
     */
    protected void init(Application app, String gspAppId, DcServerNode dcServerNode, String dcUniqKey, String platform, String subPlatform, String zoneId, String serverId, String serverName) {
        Log.d(TAG, ">>>>> Begin init Gsp Service ");
        PerformanceCounter.getInstance().add("GspEnvironment start create");
        this.application = app;
        
        // 由applicationContext初始化GspMetaInfo
        this.metaInfo = new GspMetaInfo(this);
        PerformanceCounter.getInstance().add("GspMetaInfo created");
        //create ApplicationLifeCycle object ,listener Application onresume() & onbackgroud()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.applicationLifeCycle = new ApplicationLifeCycle(this);
        }

        // 填充 gspAppId
        this.metaHive = new GspMetaHive(this, gspAppId);
        // Seeds zone, server id and server name from the create arguments. Later they may be
        // overwritten by the six-argument changeGameUserId.
        this.metaHive.setGameServer(zoneId, serverId, serverName);
        //打点的唯一标识
        this.dcAgent = new GspDcAgent(this, dcServerNode, dcUniqKey, platform, subPlatform);
        PerformanceCounter.getInstance().add("GspDcAgent created");
    }

}
