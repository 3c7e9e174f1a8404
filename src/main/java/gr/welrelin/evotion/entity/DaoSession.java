/*
 * Builds one greenDAO session over a database. For each of twelve entity types it clones the
 * shared DAO config, gives the clone an identity scope of the requested type, builds the DAO over
 * that clone and registers it under its entity class. The constructor needs an entry for every one
 * of these twelve DAO classes in the map. clear empties the identity scopes of all twelve configs
 * together, and the getters return the DAOs built here, each of which keeps this session as its
 * owner.
 */
package gr.welrelin.evotion.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO Session
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each DAO is kept beside its cloned config, because clear reaches the identity scopes through
     * the configs, not through the DAOs.
     */
    private final BondedBluetoothDeviceDao bondedBluetoothDeviceDao;
    private final DaoConfig bondedBluetoothDeviceDaoConfig;
    private final CurrentLocationDao currentLocationDao;
    private final DaoConfig currentLocationDaoConfig;
    private final EnvironmentalDataDao environmentalDataDao;
    private final DaoConfig environmentalDataDaoConfig;
    private final HAEnvironmentDataDao hAEnvironmentDataDao;
    private final DaoConfig hAEnvironmentDataDaoConfig;
    private final HASoundVariablesDao hASoundVariablesDao;
    private final DaoConfig hASoundVariablesDaoConfig;
    private final HAUserChangeDao hAUserChangeDao;
    private final DaoConfig hAUserChangeDaoConfig;
    private final KeyChainDao keyChainDao;
    private final DaoConfig keyChainDaoConfig;
    private final NotificationMessageDao notificationMessageDao;
    private final DaoConfig notificationMessageDaoConfig;
    private final ProblemReportDao problemReportDao;
    private final DaoConfig problemReportDaoConfig;
    private final SettingsDataDao settingsDataDao;
    private final DaoConfig settingsDataDaoConfig;
    private final TTSNIHLEpisodeDao tTSNIHLEpisodeDao;
    private final DaoConfig tTSNIHLEpisodeDaoConfig;
    private final WatchDataDao watchDataDao;
    private final DaoConfig watchDataDaoConfig;

    /**
     * daoConfigMap supplies one template config per DAO class; the templates are only read and
     * cloned, so several sessions can share them. IdentityScopeType decides how loaded entities
     * are cached in this session.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The template is cloned so this session gets its own identity scope, not one shared with
        // other sessions. If the map has no entry for the class, get returns null and the clone
        // call throws NullPointerException.
        bondedBluetoothDeviceDaoConfig = daoConfigMap.get(BondedBluetoothDeviceDao.class).clone();
        // The scope type passed in is applied to every config in the same way, so all twelve DAOs
        // cache entities under one policy.
        bondedBluetoothDeviceDaoConfig.initIdentityScope(type);

        currentLocationDaoConfig = daoConfigMap.get(CurrentLocationDao.class).clone();
        currentLocationDaoConfig.initIdentityScope(type);

        environmentalDataDaoConfig = daoConfigMap.get(EnvironmentalDataDao.class).clone();
        environmentalDataDaoConfig.initIdentityScope(type);

        hAEnvironmentDataDaoConfig = daoConfigMap.get(HAEnvironmentDataDao.class).clone();
        hAEnvironmentDataDaoConfig.initIdentityScope(type);

        hASoundVariablesDaoConfig = daoConfigMap.get(HASoundVariablesDao.class).clone();
        hASoundVariablesDaoConfig.initIdentityScope(type);

        hAUserChangeDaoConfig = daoConfigMap.get(HAUserChangeDao.class).clone();
        hAUserChangeDaoConfig.initIdentityScope(type);

        keyChainDaoConfig = daoConfigMap.get(KeyChainDao.class).clone();
        keyChainDaoConfig.initIdentityScope(type);

        notificationMessageDaoConfig = daoConfigMap.get(NotificationMessageDao.class).clone();
        notificationMessageDaoConfig.initIdentityScope(type);

        problemReportDaoConfig = daoConfigMap.get(ProblemReportDao.class).clone();
        problemReportDaoConfig.initIdentityScope(type);

        settingsDataDaoConfig = daoConfigMap.get(SettingsDataDao.class).clone();
        settingsDataDaoConfig.initIdentityScope(type);

        tTSNIHLEpisodeDaoConfig = daoConfigMap.get(TTSNIHLEpisodeDao.class).clone();
        tTSNIHLEpisodeDaoConfig.initIdentityScope(type);

        watchDataDaoConfig = daoConfigMap.get(WatchDataDao.class).clone();
        watchDataDaoConfig.initIdentityScope(type);

        // The DAOs are created only after all configs have their identity scopes, since each DAO
        // takes its config as it is at this point. Passing this makes the session the DAO's owner.
        bondedBluetoothDeviceDao = new BondedBluetoothDeviceDao(bondedBluetoothDeviceDaoConfig, this);
        currentLocationDao = new CurrentLocationDao(currentLocationDaoConfig, this);
        environmentalDataDao = new EnvironmentalDataDao(environmentalDataDaoConfig, this);
        hAEnvironmentDataDao = new HAEnvironmentDataDao(hAEnvironmentDataDaoConfig, this);
        hASoundVariablesDao = new HASoundVariablesDao(hASoundVariablesDaoConfig, this);
        hAUserChangeDao = new HAUserChangeDao(hAUserChangeDaoConfig, this);
        keyChainDao = new KeyChainDao(keyChainDaoConfig, this);
        notificationMessageDao = new NotificationMessageDao(notificationMessageDaoConfig, this);
        problemReportDao = new ProblemReportDao(problemReportDaoConfig, this);
        settingsDataDao = new SettingsDataDao(settingsDataDaoConfig, this);
        tTSNIHLEpisodeDao = new TTSNIHLEpisodeDao(tTSNIHLEpisodeDaoConfig, this);
        watchDataDao = new WatchDataDao(watchDataDaoConfig, this);

        // Registering maps each entity class to its DAO, so AbstractDaoSession's class-based
        // operations can find the right DAO for an entity. An entity class that is not registered
        // has no DAO in this session.
        registerDao(BondedBluetoothDevice.class, bondedBluetoothDeviceDao);
        registerDao(CurrentLocation.class, currentLocationDao);
        registerDao(EnvironmentalData.class, environmentalDataDao);
        registerDao(HAEnvironmentData.class, hAEnvironmentDataDao);
        registerDao(HASoundVariables.class, hASoundVariablesDao);
        registerDao(HAUserChange.class, hAUserChangeDao);
        registerDao(KeyChain.class, keyChainDao);
        registerDao(NotificationMessage.class, notificationMessageDao);
        registerDao(ProblemReport.class, problemReportDao);
        registerDao(SettingsData.class, settingsDataDao);
        registerDao(TTSNIHLEpisode.class, tTSNIHLEpisodeDao);
        registerDao(WatchData.class, watchDataDao);
    }
    
    /**
     * Empties every identity scope, so entities cached by earlier loads are dropped and later
     * reads go back to the database. It does not change stored rows.
     */
    public void clear() {
        bondedBluetoothDeviceDaoConfig.clearIdentityScope();
        currentLocationDaoConfig.clearIdentityScope();
        environmentalDataDaoConfig.clearIdentityScope();
        hAEnvironmentDataDaoConfig.clearIdentityScope();
        hASoundVariablesDaoConfig.clearIdentityScope();
        hAUserChangeDaoConfig.clearIdentityScope();
        keyChainDaoConfig.clearIdentityScope();
        notificationMessageDaoConfig.clearIdentityScope();
        problemReportDaoConfig.clearIdentityScope();
        settingsDataDaoConfig.clearIdentityScope();
        tTSNIHLEpisodeDaoConfig.clearIdentityScope();
        watchDataDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO made in the constructor, so every call gives the same instance for the life
     * of the session.
     */
    public BondedBluetoothDeviceDao getBondedBluetoothDeviceDao() {
        return bondedBluetoothDeviceDao;
    }

    public CurrentLocationDao getCurrentLocationDao() {
        return currentLocationDao;
    }

    public EnvironmentalDataDao getEnvironmentalDataDao() {
        return environmentalDataDao;
    }

    public HAEnvironmentDataDao getHAEnvironmentDataDao() {
        return hAEnvironmentDataDao;
    }

    public HASoundVariablesDao getHASoundVariablesDao() {
        return hASoundVariablesDao;
    }

    public HAUserChangeDao getHAUserChangeDao() {
        return hAUserChangeDao;
    }

    public KeyChainDao getKeyChainDao() {
        return keyChainDao;
    }

    public NotificationMessageDao getNotificationMessageDao() {
        return notificationMessageDao;
    }

    public ProblemReportDao getProblemReportDao() {
        return problemReportDao;
    }

    public SettingsDataDao getSettingsDataDao() {
        return settingsDataDao;
    }

    public TTSNIHLEpisodeDao getTTSNIHLEpisodeDao() {
        return tTSNIHLEpisodeDao;
    }

    public WatchDataDao getWatchDataDao() {
        return watchDataDao;
    }
}
