package gr.welrelin.evotion.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gr.welrelin.evotion.app.App;
import gr.welrelin.evotion.app.Config;
import gr.welrelin.evotion.app.enumeration.ErrorType;
import gr.welrelin.evotion.entity.BondedBluetoothDevice;
import gr.welrelin.evotion.entity.CurrentLocation;
import gr.welrelin.evotion.entity.CurrentLocationDao;
import gr.welrelin.evotion.entity.DaoMaster;
import gr.welrelin.evotion.entity.DaoSession;
import gr.welrelin.evotion.entity.EnvironmentalData;
import gr.welrelin.evotion.entity.EnvironmentalDataDao;
import gr.welrelin.evotion.entity.HAEnvironmentData;
import gr.welrelin.evotion.entity.HAEnvironmentDataDao;
import gr.welrelin.evotion.entity.HASoundVariables;
import gr.welrelin.evotion.entity.HASoundVariablesDao;
import gr.welrelin.evotion.entity.HAUserChange;
import gr.welrelin.evotion.entity.HAUserChangeDao;
import gr.welrelin.evotion.entity.KeyChain;
import gr.welrelin.evotion.entity.NotificationMessage;
import gr.welrelin.evotion.entity.ProblemReport;
import gr.welrelin.evotion.entity.ProblemReportDao;
import gr.welrelin.evotion.entity.SettingsData;
import gr.welrelin.evotion.entity.TTSNIHLEpisode;
import gr.welrelin.evotion.entity.TTSNIHLEpisodeDao;
import gr.welrelin.evotion.entity.WatchData;
import gr.welrelin.evotion.entity.WatchDataDao;
import gr.welrelin.evotion.security.Security;

import java.lang.reflect.Type;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.greenrobot.greendao.database.Database;

public class Storage {
    // class fields
    private static Storage instance = null;
    private DaoSession daoSession = null;

    /**
     * Private constructor
     */
    private Storage() {
        Log.i("Security", "new Storage instance");
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(App.getContext(), Config.DB_NAME);
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    /**
     * Static method to retrieve an instance of the storage
     * @return an instance of the storage
     */
    public static Storage getInstance() {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }

    /**
     * Insert SettingsData data
     * @param data the data to be stored
     */
    public void insert(SettingsData data) {
        daoSession.getSettingsDataDao().insert(data);
    }

    /**
     * Update SettingsData data
     * @param data the data to be updated
     */
    public void update(SettingsData data) {
        if(data.getId() == null) return;
        daoSession.getSettingsDataDao().update(data);
    }

    /**
     * Insert HAEnvironmentData data
     * @param data the data to be stored
     */
    public void insert(HAEnvironmentData data) {
        HAEnvironmentData encryptedData = Security.getInstance().encrypt(HAEnvironmentData.class, data);
        daoSession.getHAEnvironmentDataDao().insert(encryptedData);
    }

    /**
     * Update HAEnvironmentData data
     * @param data the data to be updated
     */
    public void update(HAEnvironmentData data) {
        if(data.getId() == null) return;
        daoSession.getHAEnvironmentDataDao().update(data);
    }

    /**
     * Insert HAUserChange data
     * @param data the data to be stored
     */
    public void insert(HAUserChange data) {
        HAUserChange encryptedData = Security.getInstance().encrypt(HAUserChange.class, data);
        daoSession.getHAUserChangeDao().insert(encryptedData);
    }

    /**
     * Update HAUserChange data
     * @param data the data to be updated
     */
    public void update(HAUserChange data) {
        if(data.getId() == null) return;
        daoSession.getHAUserChangeDao().update(data);
    }

    /**
     * Update BondedBluetoothDevice data
     * @param data the data to be updated
     */
    public void update(BondedBluetoothDevice data) {
        if(data.getLabel() == null) return;
        daoSession.getBondedBluetoothDeviceDao().insertOrReplace(data);
    }

    /**
     * Insert CurrentLocation data
     * @param data the data to be stored
     */
    public void insert(CurrentLocation data) {
        CurrentLocation encryptedData = Security.getInstance().encrypt(CurrentLocation.class, data);
        daoSession.getCurrentLocationDao().insert(encryptedData);
    }

    /**
     * Update CurrentLocation data
     * @param data the data to be updated
     */
    public void update(CurrentLocation data) {
        if(data.getId() == null) return;
        daoSession.getCurrentLocationDao().update(data);
    }

    /**
     * Insert EnvironmentalData data
     * @param data the data to be stored
     */
    public void insert(EnvironmentalData data) {
        daoSession.getEnvironmentalDataDao().insert(data);
    }

    /**
     * Update EnvironmentalData data
     * @param data the data to be updated
     */
    public void update(EnvironmentalData data) {
        if(data.getId() == null) return;
        daoSession.getEnvironmentalDataDao().update(data);
    }

    /**
     * Insert TTSNIHLEpisode data
     * @param data the data to be stored
     */
    public void insert(TTSNIHLEpisode data) {
        TTSNIHLEpisode encryptedData = Security.getInstance().encrypt(TTSNIHLEpisode.class, data);
        daoSession.getTTSNIHLEpisodeDao().insert(encryptedData);
        Log.i("Storage", "insert: " + new Gson().toJson(data));
    }

    /**
     * Update TTSNIHLEpisode data
     * @param data the data to be updated
     */
    public void update(TTSNIHLEpisode data) {
        if(data.getId() == null) return;
        daoSession.getTTSNIHLEpisodeDao().update(data);
    }

    /**
     * Insert KeyChain data
     * @param data the data to be stored
     */
    public void insert(KeyChain data) {
        daoSession.getKeyChainDao().insertOrReplace(data);
    }

    /**
     * Insert WatchData data
     * @param data the data to be stored
     */
    public void insert(WatchData data) {
        WatchData encryptedData = Security.getInstance().encrypt(WatchData.class, data);
        daoSession.getWatchDataDao().insert(encryptedData);
    }

    /**
     * Update WatchData data
     * @param data the data to be updated
     */
    public void update(WatchData data) {
        if(data.getId() == null) return;
        daoSession.getWatchDataDao().update(data);
    }

    /**
     * Insert ProblemReport data
     * @param data the data to be stored
     */
    public void insert(ProblemReport data) {
        daoSession.getProblemReportDao().insert(data);
    }

    /**
     * Update ProblemReport data
     * @param data the data to be updated
     */
    public void update(ProblemReport data) {
        if(data.getId() == null) return;
        daoSession.getProblemReportDao().update(data);
    }

    /**
     * Insert data to the NotificationMessage table
     * @param data the data to be stored
     */
    public void insert(NotificationMessage data) {
        daoSession.getNotificationMessageDao().insert(data);
    }

    /**
     * Update data to the NotificationMessage table
     * @param data the updated data
     */
    public void update(NotificationMessage data) {
        if(data.getId() == null) return;
        daoSession.getNotificationMessageDao().update(data);
    }

    /**
     * Insert HASoundVariables data
     * @param data the data to be stored
     */
    public void insert(HASoundVariables data) {
        daoSession.getHASoundVariablesDao().insert(data);
    }

    /**
     * Update HASoundVariables data
     * @param data the data to be updated
     */
    public void update(HASoundVariables data) {
        if(data.getId() == null) return;
        daoSession.getHASoundVariablesDao().update(data);
    }

    /**
     * Load data from the database for the specified entity class
     * @param entityClass the class of the entity that data will be returned
     * @param <T> entity class type
     * @return the data loaded from the database
     */
    public <T> List<T> load(Class<T> entityClass) {
        return load(entityClass, Query.ALL, null, null);
    }

    /**
     * Load data from the database for the specified entity class
     * @param entityClass the class of the entity that data will be returned
     * @param <T> entity class type
     * @return the data loaded from the database
     */
    public <T> List<T> load(Class<T> entityClass, Query query) {
        return load(entityClass, query, null, null);
    }

    /**
     * Custom converter used by greenDao to convert the current location to its json
     * representation and the opposite in order to be stored in the database
     */
    public static class CurrentLocationConverter implements PropertyConverter<CurrentLocation, String> {
        @Override
        public CurrentLocation convertToEntityProperty(String json) {
            return new Gson().fromJson(json, CurrentLocation.class);
        }

        @Override
        public String convertToDatabaseValue(CurrentLocation entityProperty) {
            return new Gson().toJson(entityProperty);
        }
    }

    /**
     * Custom converter used by greenDao to convert the environmental data to its json
     * representation and the opposite in order to be stored in the database
     */
    public static class EnvironmentalDataConverter implements PropertyConverter<EnvironmentalData, String> {
        @Override
        public EnvironmentalData convertToEntityProperty(String json) {
            return new Gson().fromJson(json, EnvironmentalData.class);
        }

        @Override
        public String convertToDatabaseValue(EnvironmentalData entityProperty) {
            return new Gson().toJson(entityProperty);
        }
    }

    /**
     * A custom converter used to convert the error type to String and the opposite
     * in order to be stored in the database
     */
    public static class ErrorTypeConverter implements PropertyConverter<ErrorType, String> {
        @Override
        public ErrorType convertToEntityProperty(String databaseValue) {
            return new Gson().fromJson(databaseValue, ErrorType.class);
        }

        @Override
        public String convertToDatabaseValue(ErrorType entityProperty) {
            return new Gson().toJson(entityProperty);
        }
    }

    /**
     * Custom converter used by greenDao to convert the given public key to string
     * and the opposite in order to be able to store in the database
     */
    public static class PublicKeyConverter implements PropertyConverter<PublicKey, String> {
        @Override
        public PublicKey convertToEntityProperty(String databaseValue) {
            return Security.stringToPublicKey(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(PublicKey entityProperty) {
            return Security.keyToString(entityProperty);
        }
    }

    /**
     * Custom converter used by greenDao to convert the given private key to string
     * and the opposite in order to be able to store in the database
     */
    public static class PrivateKeyConverter implements PropertyConverter<PrivateKey, String> {
        @Override
        public PrivateKey convertToEntityProperty(String databaseValue) {
            return Security.stringToPrivateKey(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(PrivateKey entityProperty) {
            return Security.keyToString(entityProperty);
        }
    }

    /**
     * Load data from the database for the specified entity class
     * @param entityClass the class of the entity that data will be returned
     * @param <T> entity class type
     * @return the data loaded from the database
     */
    public <T> List<T> load(Class<T> entityClass, Query query, String startTime, String endTime) {
        List<T> list = new ArrayList<>();
        boolean uploaded = (query.equals(Query.UPLOADED));
        switch (entityClass.getSimpleName()) {
            case "SettingsData":
                List<SettingsData> settingsDataList = daoSession.getSettingsDataDao().loadAll();
                for (SettingsData data : settingsDataList) {
                    list.add(entityClass.cast(data));
                }
                break;
            case "HAEnvironmentData":
                int standalone = 2;
                List<HAEnvironmentData> haEnvironmentDataList;
                if (query.equals(Query.UPLOADED) || query.equals(Query.NOT_UPLOADED)) {
                    haEnvironmentDataList = daoSession.getHAEnvironmentDataDao().queryBuilder()
                            .where(HAEnvironmentDataDao.Properties.Uploaded.eq(uploaded), HAEnvironmentDataDao.Properties.Type.eq(standalone))
                            .list();
                } else if (query.equals(Query.EPISODE_DATA)) {
                    haEnvironmentDataList = daoSession.getHAEnvironmentDataDao().queryBuilder()
                            .where(HAEnvironmentDataDao.Properties.Record_DATE.between(startTime,endTime),HAEnvironmentDataDao.Properties.Type.eq(standalone))
                            .list();
                } else {
                    haEnvironmentDataList = daoSession.getHAEnvironmentDataDao().loadAll();
                }
                for (HAEnvironmentData data : haEnvironmentDataList) {
                    list.add(entityClass.cast(data));
                }
                break;
            case "HAUserChange":
                String volume = "volume";
                String program = "program";
                List<HAUserChange> haUserChanges;
                if (query.equals(Query.UPLOADED) || query.equals(Query.NOT_UPLOADED)) {
                    haUserChanges = daoSession.getHAUserChangeDao().queryBuilder()
                            .where(HAUserChangeDao.Properties.Uploaded.eq(uploaded))
                            .list();
                } else if (query.equals(Query.VOLUME)) {
                    haUserChanges = daoSession.getHAUserChangeDao().queryBuilder()
                            .where(HAUserChangeDao.Properties.Changed.eq(volume))
                            .list();
                } else if (query.equals(Query.PROGRAM)) {
                    haUserChanges = daoSession.getHAUserChangeDao().queryBuilder()
                            .where(HAUserChangeDao.Properties.Changed.eq(program))
                            .list();
                } else {
                    haUserChanges = daoSession.getHAUserChangeDao().loadAll();
                }
                for (HAUserChange data : haUserChanges) {
                    list.add(entityClass.cast(data));
                }
                break;
            case "BondedBluetoothDevice":
                List<BondedBluetoothDevice> devices = daoSession.getBondedBluetoothDeviceDao().loadAll();
                for (BondedBluetoothDevice data : devices) {
                    list.add(entityClass.cast(data));
                }
                break;
            case "CurrentLocation":
                List<CurrentLocation> locationList;
                if (query.equals(Query.UPLOADED) || query.equals(Query.NOT_UPLOADED)) {
                    locationList = daoSession.getCurrentLocationDao().queryBuilder().
                            where(CurrentLocationDao.Properties.Uploaded.eq(uploaded))
                            .list();
                } else if (startTime != null || endTime != null) {
                    locationList = daoSession.getCurrentLocationDao().queryBuilder()
                            .where(CurrentLocationDao.Properties.Location_RECORD_TIME.between(startTime, endTime))
                            .list();
                } else {
                    locationList = daoSession.getCurrentLocationDao().loadAll();
                }
                for (CurrentLocation data : locationList) {
                    list.add(entityClass.cast(data));
                }
                break;
            case "EnvironmentalData":
                List<EnvironmentalData> dataList;
                if (query.equals(Query.UPLOADED) || query.equals(Query.NOT_UPLOADED)) {
                    dataList = daoSession.getEnvironmentalDataDao().queryBuilder()
                            .where(EnvironmentalDataDao.Properties.Uploaded.eq(uploaded))
                            .orderDesc(EnvironmentalDataDao.Properties.Id)
                            .list();
                } else {
                    dataList = daoSession.getEnvironmentalDataDao().loadAll();
                }
                for (EnvironmentalData data : dataList) {
                    list.add(entityClass.cast(data));
                }
                break;
            case "TTSNIHLEpisode":
                List<TTSNIHLEpisode> episodes;
                if (query.equals(Query.UPLOADED) || query.equals(Query.NOT_UPLOADED)) {
                    episodes = daoSession.getTTSNIHLEpisodeDao().queryBuilder()
                            .where(TTSNIHLEpisodeDao.Properties.Uploaded.eq(uploaded))
                            .list();
                } else {
                    episodes = daoSession.getTTSNIHLEpisodeDao().loadAll();
                }
                for (TTSNIHLEpisode data : episodes) {
                    list.add(entityClass.cast(data));
                }
                break;
            case "KeyChain":
                List<KeyChain> keyChains = daoSession.getKeyChainDao().loadAll();
                for (KeyChain data : keyChains) {
                    list.add(entityClass.cast(data));
                }
                break;
            case "WatchData":
                List<WatchData> watchDataList;
                if (query.equals(Query.UPLOADED) || query.equals(Query.NOT_UPLOADED)) {
                    watchDataList = daoSession.getWatchDataDao().queryBuilder().
                            where(WatchDataDao.Properties.Uploaded.eq(uploaded))
                            .list();
                } else if (startTime != null || endTime != null) {
                    watchDataList = daoSession.getWatchDataDao().queryBuilder()
                            .where(WatchDataDao.Properties.Measurement_DATE.between(startTime, endTime))
                            .list();
                } else {
                    watchDataList = daoSession.getWatchDataDao().loadAll();
                }
                for (WatchData data : watchDataList) {
                    list.add(entityClass.cast(data));
                }
                break;
            case "ProblemReport":
                ErrorTypeConverter converter = new ErrorTypeConverter();
                List<ProblemReport> problemReports;
                if (query.equals(Query.UPLOADED) || query.equals(Query.NOT_UPLOADED)) {
                    problemReports = daoSession.getProblemReportDao().queryBuilder()
                            .where(ProblemReportDao.Properties.Uploaded.eq(uploaded))
                            .list();
                } else {
                    problemReports = daoSession.getProblemReportDao().queryBuilder()
                            .where(ProblemReportDao.Properties.Error_TYPE.eq(converter.convertToDatabaseValue(ErrorType.BLUETOOTH_DISCONNECTION)))
                            .orderDesc(ProblemReportDao.Properties.Id)
                            .list();
                }
                for (ProblemReport data : problemReports) {
                    list.add(entityClass.cast(data));
                }
                break;
            case "NotificationMessage":
                List<NotificationMessage> notificationMessages = daoSession.getNotificationMessageDao().loadAll();
                for (NotificationMessage data : notificationMessages) {
                    list.add(entityClass.cast(data));
                }
                break;
        }
        return list;
    }

    /**
     * Custom Converter used by greenDao to store a list into the database and retrieve
     * it again while it will be converted to its json representation.
     * @param <T> the type of the list
     */
    public static class ListConverter<T> implements PropertyConverter<List<T>, String> {
        @Override
        public List<T> convertToEntityProperty(String databaseValue) {
            Type listType = new TypeToken<ArrayList<T>>(){}.getType();
            return new Gson().fromJson(databaseValue, listType);
        }

        @Override
        public String convertToDatabaseValue(List<T> entityProperty) {
            return new Gson().toJson(entityProperty);
        }
    }

    /**
     * Delete all data from the database for the specified class
     * @param entityClass the entity class to specify which table will be used
     * @param <T> entity class type
     */
    public <T> void delete(Class<T> entityClass) {
        switch (entityClass.getSimpleName()) {
            case "HAEnvironmentData":
                daoSession.getHAEnvironmentDataDao().deleteAll();
                break;
            case "CurrentLocation":
                daoSession.getCurrentLocationDao().deleteAll();
                break;
            case "BondedBluetoothDevice":
                daoSession.getBondedBluetoothDeviceDao().deleteAll();
                break;
            case "HASoundVariables":
                daoSession.getHASoundVariablesDao().deleteAll();
                break;
        }
    }

    /**
     * Delete data from the database for the specified class
     * @param entityClass the entity class to specify which table will be used
     * @param query the query to specify which data will be deleted
     * @param <T> entity class type
     */
    public <T> void delete(Class<T> entityClass, Query query) {
        switch (entityClass.getSimpleName()) {
            case "HAEnvironmentData":
                if (query.equals(Query.UPLOADED)) {
                    List<HAEnvironmentData> haEnvironmentDataList =
                            daoSession.getHAEnvironmentDataDao()
                                    .queryBuilder().where(HAEnvironmentDataDao.Properties.Uploaded.eq(true)).list();
                    for (HAEnvironmentData data : haEnvironmentDataList) {
                        HASoundVariables haSoundVariable = daoSession.getHASoundVariablesDao().queryBuilder().where(HASoundVariablesDao.Properties.HAEnvironmentDataId.eq(data.getId())).unique();
                        daoSession.getHASoundVariablesDao().delete(haSoundVariable);
                        daoSession.getHAEnvironmentDataDao().delete(data);
                    }
                }
                break;
            case "CurrentLocation":
                if (query.equals(Query.UPLOADED)) {
                    List<CurrentLocation> locations = daoSession
                            .getCurrentLocationDao()
                            .queryBuilder().where(CurrentLocationDao.Properties.Uploaded.eq(true)).list();
                    for (CurrentLocation location : locations) {
                        daoSession.getCurrentLocationDao().delete(location);
                    }
                }
                break;
        }
    }

    /**
     * Count the rows of the specified entity class matching the given query
     * whose timestamp lies between endTime and startTime
     * @param entityClass the entity class to specify which table will be used
     * @param query the query to specify which rows will be counted
     * @param startTime the upper bound of the timestamp
     * @param endTime the lower bound of the timestamp
     * @param <T> entity class type
     * @return the number of matching rows
     */
    public <T> long getNumberOfRows(Class<T> entityClass, Query query, long startTime, long endTime) {
        long numberOfRows = 0;
        switch (entityClass.getSimpleName()) {
            case "HAUserChange":
                String program = "program";
                String volume = "volume";
                if (query.equals(Query.PROGRAM)) {
                    numberOfRows = daoSession.getHAUserChangeDao().queryBuilder()
                            .where(HAUserChangeDao.Properties.Timestamp.between(endTime, startTime), HAUserChangeDao.Properties.Changed.eq(program))
                            .count();
                }
                if (query.equals(Query.VOLUME)) {
                    numberOfRows = daoSession.getHAUserChangeDao().queryBuilder()
                            .where(HAUserChangeDao.Properties.Timestamp.between(endTime, startTime), HAUserChangeDao.Properties.Changed.eq(volume))
                            .count();
                }
                break;
        }
        return numberOfRows;
    }

    public int getSumOfTTS() {
        int sumOfFlags = 0;
        List<HASoundVariables> haSoundVariablesRows = daoSession.getHASoundVariablesDao().queryBuilder().orderDesc(HASoundVariablesDao.Properties.Id).limit(5).list();
        for (HASoundVariables haSoundVariables : haSoundVariablesRows) {
            sumOfFlags += haSoundVariables.getTTSflag();
        }
        return sumOfFlags;
    }

    public int getSumOfPTS() {
        int sumOfFlags = 0;
        List<HASoundVariables> haSoundVariablesRows = daoSession.getHASoundVariablesDao().queryBuilder().orderDesc(HASoundVariablesDao.Properties.Id).limit(5).list();
        for (HASoundVariables haSoundVariables : haSoundVariablesRows) {
            sumOfFlags += haSoundVariables.getPTSflag();
        }
        return sumOfFlags;
    }

    public enum Query {
        ALL,
        UPLOADED,
        NOT_UPLOADED,
        PROGRAM,
        VOLUME,
        EPISODE_DATA,
        STANDALONE,
        TTS,
        PTS
    }
}
