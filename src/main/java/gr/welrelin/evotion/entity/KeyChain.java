/*
 * Holds the server public key and the device key pair as key objects. KeyChainDao turns each key
 * into a TEXT column through Storage converters and back again, and a null key stays NULL.
 */
package gr.welrelin.evotion.entity;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Key chain entity: the server public key and the device key pair
 */
public class KeyChain {

    /**
     * Null until KeyChainDao inserts the row and writes back its row id.
     */
    private Long id;
    private PublicKey serverPublicKey;
    private PublicKey devicePublicKey;
    private PrivateKey devicePrivateKey;

    public KeyChain() {
    }

    /**
     * KeyChainDao.readEntity calls this with keys already converted from their text columns.
     */
    public KeyChain(Long id, PublicKey serverPublicKey, PublicKey devicePublicKey, PrivateKey devicePrivateKey) {
        this.id = id;
        this.serverPublicKey = serverPublicKey;
        this.devicePublicKey = devicePublicKey;
        this.devicePrivateKey = devicePrivateKey;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public PublicKey getServerPublicKey() {
        return serverPublicKey;
    }

    public void setServerPublicKey(PublicKey serverPublicKey) {
        this.serverPublicKey = serverPublicKey;
    }

    public PublicKey getDevicePublicKey() {
        return devicePublicKey;
    }

    public void setDevicePublicKey(PublicKey devicePublicKey) {
        this.devicePublicKey = devicePublicKey;
    }

    public PrivateKey getDevicePrivateKey() {
        return devicePrivateKey;
    }

    public void setDevicePrivateKey(PrivateKey devicePrivateKey) {
        this.devicePrivateKey = devicePrivateKey;
    }
}
