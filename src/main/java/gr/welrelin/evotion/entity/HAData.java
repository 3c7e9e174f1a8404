/*
 * Bundles the environment, usage and audiological lists and is marked @Encrypted. load fills the
 * first two lists from Storage with one query, and uploaded marks and stores their items. Neither
 * touches the audiological list, so after load it stays the empty list made by the constructor.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.Expose;

import gr.welrelin.evotion.security.Encrypted;
import gr.welrelin.evotion.util.Storage;

import java.util.LinkedList;
import java.util.List;

@Encrypted
public class HAData {
    @Expose public List<HAEnvironmentData> environmentData;
    @Expose public List<HAUserChange> usageData;
    @Expose public List<HAAudiologicalData> audiologicalData;

    public HAData() {
        environmentData = new LinkedList<>();
        usageData = new LinkedList<>();
        audiologicalData = new LinkedList<>();
    }

    /**
     * Stores the given lists as they are; isEmpty calls a method on each, so none may be null.
     */
    public HAData(List<HAEnvironmentData> environmentData, List<HAUserChange> usageData, List<HAAudiologicalData> audiologicalData) {
        this.environmentData = environmentData;
        this.usageData = usageData;
        this.audiologicalData = audiologicalData;
    }

    public static HAData load(Storage.Query query) {
        Storage storage = Storage.getInstance();

        HAData data = new HAData();
        data.environmentData = storage.load(HAEnvironmentData.class, query);
        data.usageData = storage.load(HAUserChange.class, query);
        return data;
    }

    public boolean isEmpty() {
        return environmentData.isEmpty() && usageData.isEmpty() && audiologicalData.isEmpty();
    }

    /**
     * Flags each environment and usage item and writes it back through Storage.update, one item at
     * a time.
     */
    public void uploaded() {
        Storage storage = Storage.getInstance();

        for (HAEnvironmentData data : environmentData) {
            data.uploaded();

            storage.update(data);
        }

        for (HAUserChange data : usageData) {
            data.uploaded();

            storage.update(data);
        }

    }
}
